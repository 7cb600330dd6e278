package com.lanlero.presentation;

import static aldaza.rdp.aldaza.esl.TestSupport.saveServer;
import static aldaza.rdp.aldaza.esl.TestSupport.startServer;
import static aldaza.rdp.aldaza.esl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlero.Utils.GNAppUtil;
import com.lanlero.Utils.GNSharedPreferences;
import com.lanlero.Utils.MD5;
import com.lanlero.adapter.GNApplicationListAdapter;
import com.welnenia.freerdpcore.presentation.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import aldaza.rdp.aldaza.esl.R;
import publishing.PublishingServer;

/** Tapping a saved server logs into the stand-in publishing server and lists its applications. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private PublishingServer server;

	@Before
	public void start() throws Exception {
		// Each test gets its own server, and stop closes it afterwards.
		server = startServer(true);
	}

	@After
	public void stop() {
		server.stop();
	}

	private HomeActivity tapServer(String user, String password) {
		return tapServer(server.getPort(), user, password);
	}

	private HomeActivity tapServer(int port, String user, String password) {
		// The bookmark is named after the user, so the intent's itemName is that user.
		saveServer(user, port, user, password);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listViewBookmarks);
		// The rows are populated so the child views exist to click and read.
		shadowOf(list).populateItems();
		// The bookmark just saved is taken as the last row.
		int row = list.getCount() - 1;
		list.performItemClick(list.getChildAt(row), row, 0);
		return home;
	}

	private String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Reads the message view of the most recently shown dialog.
		return ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString();
	}

	@Test
	public void listsTheServersApplicationsWithTheirIcons() {
		final HomeActivity home = tapServer("alice", "secret");
		// The login runs off the main thread, so the test waits until an activity start has been
		// recorded.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(GNApplicationListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("alice", next.getStringExtra("itemName"));

		GNApplicationListActivity apps = Robolectric.buildActivity(GNApplicationListActivity.class, next).setup().get();
		final ListView list = (ListView) apps.findViewById(R.id.application_list_listView);
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		assertEquals("Notepad", ((TextView) list.getChildAt(0).findViewById(GNApplicationListAdapter.APPLISTBASE)).getText().toString());
		final String iconUri = GNAppUtil.getInstance(apps).getObjApp(1).getIconUri();
		// The icon is cached in the Icon folder, named by the MD5 of its URI plus ".png". The wait
		// ends once the file has content.
		final File icon = new File(GNSharedPreferences.getGNESLPath(apps, "Icon"), MD5.getMD5(iconUri) + ".png");
		waitFor(() -> icon.length() > 0);

		apps.findViewById(R.id.left_button).performClick();
		assertTrue(apps.isFinishing());
	}

	@Test
	public void failuresGiveTheirDialogAndCancelClosesIt() throws Exception {
		tapServer("alice", "wrong");
		// The dialog can appear before its message is filled in, so the wait is also on the text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().length() > 0);
		assertEquals("Wrong user name or password", dialogMessage());

		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());

		// The reset keeps getLatestDialog from returning the previous test step's dialog.
		ShadowDialog.reset();
		tapServer("carol", "carolpass");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().length() > 0);
		assertEquals("Login refused: This account is locked", dialogMessage());

		// With the server stopped, the login fails to connect and shows the NetworkFail text.
		server.stop();
		ShadowDialog.reset();
		HomeActivity home = tapServer("carol", "carolpass");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().length() > 0);
		assertEquals(home.getString(R.string.NetworkFail), dialogMessage());

		// a server's alert text without the script and font markup is shown as it is
		String page = "<html><body>Security alert: closed for maintenance</body></html>";
		HttpServer alerting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		alerting.createContext("/Web_sc/login_check.gn", ex -> {
			// The page is ASCII, so its character count equals the byte count sent.
			ex.sendResponseHeaders(200, page.length());
			try (OutputStream out = ex.getResponseBody()) {
				out.write(page.getBytes());
			}
		});
		alerting.start();
		ShadowDialog.reset();
		tapServer(alerting.getAddress().getPort(), "zoe", "secret");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().length() > 0);
		alerting.stop(0);
		assertEquals(page, dialogMessage());
	}
}
