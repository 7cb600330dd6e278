/*
 * Exercises the start screen and the home screen's saved servers against the bookmark store
 * reached through GlobalApp.getManualBookmarkGateway(). Tests seed the store with
 * TestSupport.saveServer and read it back after each action. The bookmark list starts with a
 * section header row, so saved servers appear from position 1. Context-menu actions are sent by
 * calling onContextItemSelected with an item from contextItem, and dropdown actions go through the
 * latest PopupWindow. Screens that a click starts are taken from the started-intent queue and
 * built from that intent so they receive its extras.
 */
package com.welnenia.freerdpcore.presentation;

import static aldaza.rdp.aldaza.esl.TestSupport.saveServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlero.presentation.GNAboutActivity;
import com.lanlero.presentation.GNHelpActivity;
import com.lanlero.presentation.GNSetActivity;
import com.lanlero.presentation.GNStartActivity;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welnenia.freerdpcore.domain.BookmarkBase;
import com.welnenia.freerdpcore.domain.ConnectionReference;
import com.welnenia.freerdpcore.domain.ManualBookmark;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import aldaza.rdp.aldaza.esl.R;

/** The start and the home screen's saved servers: list, add, edit, delete, scan, options menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Each call creates a new home screen, so it shows whatever the store holds at that moment,
	 * including anything saved since an earlier call.
	 */
	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * Lays out the list's rows before fetching, since getChildAt returns nothing until then.
	 * Position 0 is the header, so the first saved server is at 1.
	 */
	private View row(HomeActivity home, int position) {
		ListView list = (ListView) home.findViewById(R.id.listViewBookmarks);
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	/** A context menu item as the list hands it for a long-pressed row. */
	static MenuItem contextItem(int id, View row, int position) {
		// The info carries the row view, its adapter position and id 0. The activity finds the
		// bookmark from this position, so it must be the row's real position; for example, 1 is
		// the first server below the header.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, 0);
		// RoboMenuItem is subclassed only so getMenuInfo returns the info built above, as a list
		// does for a long-pressed row.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/**
	 * Removes and returns the oldest started intent not yet read, or null if there is none.
	 */
	private Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void splashOpensHome() {
		Activity splash = Robolectric.buildActivity(GNStartActivity.class).setup().get();
		// Idling two seconds of main-looper time lets the splash screen's delayed start of
		// HomeActivity run; the splash then finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void listsSavedServersUnderTheBookmarksSection() {
		// Two servers give three rows: the header plus two. Lab sits in row 1 although it was
		// saved second, so the list does not follow the order of saving.
		saveServer("Office", 8080, "alice", "secret");
		saveServer("Lab", 8081, "bob", "bobpass");
		HomeActivity home = home();
		// The header row is a plain TextView, not a bookmark row with its own child views.
		assertEquals("Bookmarks", ((TextView) row(home, 0)).getText().toString());
		assertEquals("Lab", ((TextView) row(home, 1).findViewById(R.id.bookmark_text1)).getText().toString());
		// Row 2's second text line shows the host name that saveServer stores.
		assertEquals("127.0.0.1", ((TextView) row(home, 2).findViewById(R.id.bookmark_text2)).getText().toString());
		assertEquals(3, ((ListView) home.findViewById(R.id.listViewBookmarks)).getCount());
	}

	@Test
	public void addsAServerAndRefusesAnEmptyField() {
		HomeActivity home = home();
		home.findViewById(R.id.serverList_add_button).performClick();
		Intent add = next(home);
		assertEquals(BookmarkActivity.class.getName(), add.getComponent().getClassName());

		// The editor is built from the add button's intent, so it opens in the mode that intent
		// asks for.
		BookmarkActivity editor = Robolectric.buildActivity(BookmarkActivity.class, add).setup().get();
		((EditText) editor.findViewById(R.id.account_name)).setText("Office");
		((EditText) editor.findViewById(R.id.account_server)).setText("10.1.2.3");
		((EditText) editor.findViewById(R.id.account_port)).setText("");
		((EditText) editor.findViewById(R.id.user_name)).setText("alice");
		((EditText) editor.findViewById(R.id.user_passWord)).setText("secret");
		// An empty port is refused with the serverport_empty toast, the editor stays open, and the
		// store stays empty.
		editor.findViewById(R.id.right_button).performClick();
		assertEquals(editor.getString(R.string.serverport_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(GlobalApp.getManualBookmarkGateway().findAll().isEmpty());

		((EditText) editor.findViewById(R.id.account_port)).setText("8080");
		// With a port filled in, saving finishes the editor and stores one bookmark, with the port
		// parsed from "8080" to the number 8080.
		editor.findViewById(R.id.right_button).performClick();
		assertTrue(editor.isFinishing());
		List<BookmarkBase> saved = GlobalApp.getManualBookmarkGateway().findAll();
		assertEquals(1, saved.size());
		assertEquals("10.1.2.3", ((ManualBookmark) saved.get(0)).getHostname());
		assertEquals(8080, ((ManualBookmark) saved.get(0)).getPort());

		// A new home screen shows the saved server in row 1, just below the header.
		HomeActivity again = home();
		assertEquals("Office", ((TextView) row(again, 1).findViewById(R.id.bookmark_text1)).getText().toString());
	}

	/**
	 * Changes only the label and saves; every other field keeps the value the editor loaded for
	 * the bookmark named in the intent.
	 */
	private void editLabel(Intent edit, String label) {
		BookmarkActivity editor = Robolectric.buildActivity(BookmarkActivity.class, edit).setup().get();
		EditText name = (EditText) editor.findViewById(R.id.account_name);
		name.setText(label);
		editor.findViewById(R.id.right_button).performClick();
	}

	@Test
	public void editsThroughTheContextMenuAndTheDropdown() {
		ManualBookmark office = saveServer("Office", 8080, "alice", "secret");
		HomeActivity home = home();
		View row = row(home, 1);
		ListView list = (ListView) home.findViewById(R.id.listViewBookmarks);
		// Returns true only if the list was registered for a context menu and one was created for
		// this row.
		assertTrue(list.showContextMenuForChild(row));

		assertTrue(home.onContextItemSelected(contextItem(R.id.bookmark_edit, row, 1)));
		Intent byMenu = next(home);
		// The editor is told which bookmark to edit through the conRef extra, which holds the
		// manual-bookmark reference built from its id.
		assertEquals(ConnectionReference.getManualBookmarkReference(office.getId()), byMenu.getStringExtra("conRef"));
		editLabel(byMenu, "Head office");

		// The row's right-hand area opens a dropdown popup. Its edit entry starts the same editor
		// and closes the popup.
		row.findViewById(R.id.layout_right).performClick();
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.edit).performClick();
		Intent byDropdown = next(home);
		assertEquals(BookmarkActivity.class.getName(), byDropdown.getComponent().getClassName());
		editLabel(byDropdown, "Branch");
		assertFalse(popup.isShowing());

		// After two edits there is still one bookmark, carrying the last label, so editing updates
		// the bookmark in place rather than adding one.
		assertEquals("Branch", GlobalApp.getManualBookmarkGateway().findById(office.getId()).getLabel());
		assertEquals(1, GlobalApp.getManualBookmarkGateway().findAll().size());
	}

	@Test
	public void deletesAfterConfirming() {
		ManualBookmark office = saveServer("Office", 8080, "alice", "secret");
		saveServer("Lab", 8081, "bob", "bobpass");
		HomeActivity home = home();
		// Row 2 is Office, because Lab sorts above it in row 1.
		View row = row(home, 2);
		home.onContextItemSelected(contextItem(R.id.bookmark_delete, row, 2));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper runs any work posted by the confirm button before the store and the
		// list are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(GlobalApp.getManualBookmarkGateway().findById(office.getId()));
		ListView list = (ListView) home.findViewById(R.id.listViewBookmarks);
		// Two rows remain: the header and Lab, which stays in row 1.
		assertEquals(2, list.getCount());
		assertEquals("Lab", ((TextView) row(home, 1).findViewById(R.id.bookmark_text1)).getText().toString());

		row(home, 1).findViewById(R.id.layout_right).performClick();
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		// Deleting from the dropdown also asks for confirmation. Once confirmed, the store is
		// empty and only the header row is left, so the count is 1.
		popup.getContentView().findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		assertTrue(GlobalApp.getManualBookmarkGateway().findAll().isEmpty());
		assertEquals(1, list.getCount());
	}

	@Test
	public void savesAScannedServerAndRefusesAnIncompleteCode() {
		HomeActivity home = home();
		home.findViewById(R.id.scan).performClick();
		Intent scan = next(home);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		// This first result has no pwd extra, so it must be refused as invalid.
		Intent result = new Intent().putExtra("server", "192.0.2.7").putExtra("port", "8443")
				.putExtra("user", "alice").putExtra("CustomLabel", "Scanned");
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals(home.getString(R.string.scan_QR_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(GlobalApp.getManualBookmarkGateway().findAll().isEmpty());
		// Clearing the toasts makes the next check see only a toast shown by the second result.
		ShadowToast.reset();
		// new Intent(result) copies the extras, so the added pwd and the non-numeric port "https"
		// change only the copy. The result is refused because its port is not a number.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent(result).putExtra("pwd", "secret").putExtra("port", "https"));
		assertEquals(home.getString(R.string.scan_QR_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(GlobalApp.getManualBookmarkGateway().findAll().isEmpty());

		// putExtra here changes result itself, adding the password to the original port "8443".
		// This complete code is saved, with the label from CustomLabel and the port parsed to
		// 8443.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, result.putExtra("pwd", "secret"));
		ManualBookmark saved = (ManualBookmark) GlobalApp.getManualBookmarkGateway().findAll().get(0);
		assertEquals("Scanned", saved.getLabel());
		assertEquals(8443, saved.getPort());
	}

	@Test
	public void optionsMenuOpensEachScreenAndExits() {
		HomeActivity home = home();
		// The arrays are paired by index. clickMenuItem returns true when the activity handled the
		// item, and each item must start its paired screen.
		int[] items = { R.id.newBookmark, R.id.appSettings, R.id.help, R.id.about };
		Class<?>[] screens = { BookmarkActivity.class, GNSetActivity.class, GNHelpActivity.class, GNAboutActivity.class };
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(home).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
		// The exit item finishes the home screen.
		shadowOf(home).clickMenuItem(R.id.exit);
		assertTrue(home.isFinishing());
	}
}
