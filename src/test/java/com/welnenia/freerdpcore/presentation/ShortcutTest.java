/*
 * Checks the desktop shortcuts made for published applications by reading the broadcasts the app
 * sends, filtered by action. One test has a single application's shortcut removed and added again
 * from the list screen, then starts a session from that shortcut's intent. The other two make
 * shortcuts for every application of a saved server from the home screen dropdown, then read the
 * outcome from the dialog message. Each test has its own publishing server, started before it and
 * stopped after.
 */
package com.welnenia.freerdpcore.presentation;

import static aldaza.rdp.aldaza.esl.TestSupport.saveServer;
import static aldaza.rdp.aldaza.esl.TestSupport.startServer;
import static aldaza.rdp.aldaza.esl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlero.Utils.GNAppUtil;
import com.lanlero.adapter.GNApplicationListAdapter;
import com.lanlero.presentation.GNApplicationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import aldaza.rdp.aldaza.esl.R;
import publishing.PublishingServer;

/** Desktop shortcuts for one application, for all of a server's, and a session started from one. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
	private static final String INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	private PublishingServer server;
	private Application app;

	@Before
	public void start() throws Exception {
		server = startServer(true);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Keeps only broadcasts with the given action, in the order sent, so get(0) is the earliest.
	 */
	private List<Intent> broadcasts(String action) {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
	}

	@Test
	public void oneApplicationsShortcutStartsItsSession() {
		final GNAppUtil appUtil = GNAppUtil.getInstance(app);
		appUtil.requestApplist("http://127.0.0.1:" + server.getPort(), "alice", "secret");
		Intent list = new Intent().putExtra("itemName", "Office").putExtra("conRef", "MBMID://1");
		GNApplicationListActivity apps = Robolectric.buildActivity(GNApplicationListActivity.class, list).setup().get();
		// The test waits until application 1 has its icon bitmap, which is loaded in the
		// background, before asking for its shortcut.
		waitFor(() -> appUtil.getObjApp(1).getBitmap() != null);

		ListView rows = (ListView) apps.findViewById(R.id.application_list_listView);
		shadowOf(rows).populateItems();
		// SHORTCUTLISTBASE + 1 is the shortcut button in row 1. The click first sends the
		// uninstall broadcast for that application; the install is not sent yet.
		rows.getChildAt(1).findViewById(GNApplicationListAdapter.SHORTCUTLISTBASE + 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Calculator", broadcasts("com.android.launcher.action.UNINSTALL_SHORTCUT").get(0)
				.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(broadcasts(INSTALL).isEmpty());
		// The install broadcast arrives only after two more seconds of main-looper time, so it is
		// posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// The installed shortcut's intent opens SessionActivity with ShortCut_Action and a link
		// extra in the app's own link form.
		Intent shortcut = broadcasts(INSTALL).get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SessionActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(GNAppUtil.ShortCut_Action, shortcut.getAction());
		assertTrue(shortcut.getStringExtra(GNAppUtil.ShortCut_GNLink).startsWith("gnesl://"));

		// Building the session straight from the shortcut intent opens it without the list screen.
		// getQuickLink then reports true, so the session knows it was started from a link.
		SessionActivity session = Robolectric.buildActivity(SessionActivity.class, shortcut).setup().get();
		final ImageView view = (ImageView) session.findViewById(R.id.sessionView);
		waitFor(() -> view.getDrawable() != null);
		assertTrue(appUtil.getQuickLink());
	}

	/**
	 * Saves a server at the test server's port with the given password, then picks shortcut from
	 * row 1's dropdown; row 0 is the header. The login and shortcut creation finish in the
	 * background, so the method polls until the dialog's message is non-empty and returns it.
	 */
	private String shortcutsOfServer(String password) {
		saveServer("Office", server.getPort(), "alice", password);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listViewBookmarks);
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.layout_right).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.shortcut).performClick();
		waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).length() > 0);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString();
	}

	@Test
	public void allApplicationsOfAServerGetShortcuts() {
		// With the right password the dialog reports success and two install broadcasts are sent,
		// the first named Notepad.
		assertEquals(app.getString(R.string.create_shortcut_success), shortcutsOfServer("secret"));
		List<Intent> installed = broadcasts(INSTALL);
		assertEquals(2, installed.size());
		assertEquals("Notepad", installed.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void aFailedLoginMakesNoShortcut() {
		// A wrong password gives the fail message and sends no install broadcast.
		assertEquals(app.getString(R.string.create_shortcut_fail), shortcutsOfServer("wrong"));
		assertTrue(broadcasts(INSTALL).isEmpty());
	}
}
