/*
 * Loads the application list from a local publishing server before each test, then opens
 * GNApplicationListActivity for one bookmark reference. Tests tap entries in that list to start
 * SessionActivity from the intent each tap produces. The session draws the remote screen into the
 * ImageView's bitmap in the background, so tests poll with waitFor until a drawable appears. A
 * click that reaches the remote screen turns the pixel under it yellow, which is how the tests
 * check where clicks land.
 */
package com.welnenia.freerdpcore.presentation;

import static aldaza.rdp.aldaza.esl.TestSupport.startServer;
import static aldaza.rdp.aldaza.esl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanlero.Utils.GNAppUtil;
import com.lanlero.Utils.GNSharedPreferences;
import com.lanlero.adapter.GNApplicationListAdapter;
import com.lanlero.presentation.GNApplicationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import aldaza.rdp.aldaza.esl.R;
import publishing.PublishingServer;

/** Tapping an application in the list opens its remote session through the RDP engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	/**
	 * A new server is started for each test and stopped in stop(), and its port is read back for
	 * the list request.
	 */
	private PublishingServer server;
	private GNApplicationListActivity apps;

	@Before
	public void logIn() throws Exception {
		server = startServer(true);
		// Filling the GNAppUtil singleton's list before the activity is built gives the list
		// screen entries to show when it is created.
		GNAppUtil.getInstance(RuntimeEnvironment.getApplication())
				.requestApplist("http://127.0.0.1:" + server.getPort(), "bob", "bobpass");
		Intent list = new Intent().putExtra("itemName", "Lab").putExtra("conRef", "MBMID://1");
		apps = Robolectric.buildActivity(GNApplicationListActivity.class, list).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Taps the application's name and opens the session screen that it starts. */
	private SessionActivity open(int index) {
		// Each name view has the id APPLISTBASE + index, so index picks both the row and the view
		// inside it. The started intent must target SessionActivity before the session is built
		// from it.
		ListView list = (ListView) apps.findViewById(R.id.application_list_listView);
		shadowOf(list).populateItems();
		list.getChildAt(index).findViewById(GNApplicationListAdapter.APPLISTBASE + index).performClick();
		Intent start = shadowOf(apps).getNextStartedActivity();
		assertEquals(SessionActivity.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildActivity(SessionActivity.class, start).setup().get();
	}

	@Test
	public void showsTheSessionClicksInItAndBackEndsIt() {
		// The resolution is stored before opening, so the remote bitmap is 1024 by 768 pixels and
		// its centre is (512, 384).
		GNSharedPreferences.setResolutionData(apps, "Resolution", "1024x768");
		SessionActivity session = open(0);
		final ImageView view = (ImageView) session.findViewById(R.id.sessionView);
		waitFor(() -> view.getDrawable() != null);
		Bitmap screen = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(1024, screen.getWidth());
		assertEquals(768, screen.getHeight());
		assertNotEquals(Color.YELLOW, screen.getPixel(512, 384));

		long now = SystemClock.uptimeMillis();
		// The down and up events land on the view's centre. In the fitted view that is the
		// bitmap's centre, so that pixel must turn yellow.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		assertEquals(Color.YELLOW, screen.getPixel(512, 384));

		// Back asks for confirmation. The negative button keeps the session open; the second
		// dialog carries the exit message, and its positive button finishes the session.
		session.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(session.isFinishing());
		session.onBackPressed();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(session.getString(R.string.dlg_msg_exit), shadowOf(leave).getMessage().toString());
		leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(session.isFinishing());
		// When a SessionActivity intent comes back cancelled, the list screen finishes as well.
		Intent started = new Intent(apps, SessionActivity.class);
		shadowOf(apps).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertTrue(apps.isFinishing());
	}

	/**
	 * Sends a down and then an up 50 ms later at one point, which counts as a short tap.
	 */
	private static void tap(ImageView view, float[] at, long time) {
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
	}

	/** Where a remote point shows in the view. */
	private static float[] shown(ImageView view, float x, float y) {
		float[] point = { x, y };
		view.getImageMatrix().mapPoints(point);
		return point;
	}

	@Test
	public void doubleTapZoomsAroundThePointAndATapClicksTheRemotePointUnderIt() {
		GNSharedPreferences.setResolutionData(apps, "Resolution", "1024x768");
		// Turning double-click scaling on with a rate of 3 makes a double tap zoom the view
		// threefold.
		GNSharedPreferences.setConversationStatus(apps, "clickscale", "true");
		GNSharedPreferences.setConversationStatus(apps, "scalerate", "3");
		SessionActivity session = open(0);
		final ImageView view = (ImageView) session.findViewById(R.id.sessionView);
		waitFor(() -> view.getDrawable() != null);
		Bitmap screen = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// mapRadius(1) gives how many view pixels one bitmap pixel covers at the fitted scale.
		float fit = view.getImageMatrix().mapRadius(1);

		float[] finger = shown(view, 256, 192);
		long now = SystemClock.uptimeMillis();
		tap(view, finger, now);
		// Two taps 150 ms apart form a double tap. Idling 500 ms runs the zoom and any delayed
		// single-tap handling.
		tap(view, finger, now + 150);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The scale becomes 3 * fit, and the point under the finger stays within half a pixel. The
		// double tap must not also click, so the pixel stays non-yellow.
		assertEquals(3 * fit, view.getImageMatrix().mapRadius(1), 0.01f);
		float[] stays = shown(view, 256, 192);
		assertEquals(finger[0], stays[0], 0.5f);
		assertEquals(finger[1], stays[1], 0.5f);
		assertNotEquals(Color.YELLOW, screen.getPixel(256, 192));

		// At the zoomed scale, an offset of 60 and 30 bitmap pixels is 3 * fit * 60 and 3 * fit *
		// 30 view pixels. The tap therefore hits remote pixel (256 + 60, 192 + 30) = (316, 222),
		// which turns yellow.
		tap(view, new float[] { finger[0] + 3 * fit * 60, finger[1] + 3 * fit * 30 }, now + 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(Color.YELLOW, screen.getPixel(316, 222));

		// A second double tap, well after the first pair, returns the view to the fitted scale.
		tap(view, finger, now + 2000);
		tap(view, finger, now + 2150);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(fit, view.getImageMatrix().mapRadius(1), 0.01f);
	}

	@Test
	public void anApplicationWithoutAHostShowsTheFailureAndCloses() {
		// The application at index 2 has no host, so connecting fails. The failure dialog appears
		// in the background, and the session finishes only after its positive button is pressed,
		// so both waits poll.
		final SessionActivity session = open(2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(failure).getMessage().toString().startsWith(session.getString(R.string.error_connection_failure)));
		failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(session::isFinishing);
	}
}
