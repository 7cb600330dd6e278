/*
 * Drives each settings screen under Robolectric. Every test builds real activities through the
 * full lifecycle and checks three things: what the screens show, which screens they start, and
 * what they store through GNSharedPreferences. The display test links the resolution and
 * orientation pickers back to the display screen by building each picker from the intent that
 * screen started, then sending the display screen a result. Orientation lives in static fields on
 * GNSharedPreferences, so the @After method puts them back and a landscape choice from one test
 * cannot carry into the next.
 */
package com.lanlero.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanlero.Utils.GNSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import aldaza.rdp.aldaza.esl.R;

/** The settings hub and its screens: display, resolution, orientation, conversation, cache, help, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs after every test because orientationMap and cfgOrientation are static and outlive any
	 * activity. Without this reset, later tests in the same run would open their screens in the
	 * landscape chosen by the display test.
	 */
	@After
	public void resetOrientation() {
		GNSharedPreferences.orientationMap = null;
		GNSharedPreferences.cfgOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	}

	/**
	 * setup() runs create, start, resume and visible, so the returned activity has its views laid
	 * out. Each call makes a new instance, so a second open reads values back from storage, not
	 * from the first instance's views.
	 */
	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * The cast is unchecked: the id must name a TextView in that activity's layout, or the test
	 * fails with a ClassCastException.
	 */
	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The two arrays are paired by index: clicking rows[i] must start screens[i].
	 * getNextStartedActivity removes the oldest unread intent, so each pass reads only the intent
	 * its own click started.
	 */
	@Test
	public void hubShowsTheSyncFolderAndOpensEachScreen() {
		GNSetActivity hub = open(GNSetActivity.class);
		assertEquals("SD card/GNESL/SyncFile", text(hub, R.id.cache_value_textview));
		int[] rows = { R.id.set_display, R.id.set_conversation, R.id.set_cache, R.id.set_app_log, R.id.set_help, R.id.set_about };
		Class<?>[] screens = { GNDisplayActivity.class, GNConversationActivity.class, GNExplorerActivity.class,
				GNAppLogActivity.class, GNHelpActivity.class, GNAboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Building the start activity first runs its startup work before the display screen reads its
	 * options. A fresh display screen then shows the autosize string as its resolution label.
	 */
	@Test
	public void resolutionAndOrientationAreStoredShownAndApplied() {
		Robolectric.buildActivity(GNStartActivity.class).setup();
		GNDisplayActivity display = open(GNDisplayActivity.class);
		assertEquals(display.getString(R.string.autosize), text(display, R.id.display_resolution_optionText));

		// The started intent is handed to buildActivity so the picker runs with the extras the
		// display screen gave it.
		display.findViewById(R.id.display_resolution).performClick();
		GNResolutionActivity resolution = Robolectric.buildActivity(GNResolutionActivity.class,
				shadowOf(display).getNextStartedActivity()).setup().get();
		((RadioButton) resolution.findViewById(R.id.R1024x768)).setChecked(true);
		// No save button is pressed, so checking the radio button must itself store the value.
		assertEquals("1024x768", GNSharedPreferences.getResolutionData(resolution));
		display.findViewById(R.id.display_direction).performClick();
		Intent pick = shadowOf(display).getNextStartedActivity();
		GNOrientationActivity orientation = Robolectric.buildActivity(GNOrientationActivity.class, pick).setup().get();
		((RadioButton) orientation.findViewById(R.id.orientation_radioBtn_horizontal)).setChecked(true);
		// The picker applies the chosen orientation to itself at once, before it returns anything
		// to the display screen.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientation.getRequestedOrientation());

		// The result is RESULT_CANCELED with no data, yet both labels update afterwards, so the
		// display screen rereads the stored values whatever the result code is.
		shadowOf(display).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("1024x768", text(display, R.id.display_resolution_optionText));
		assertEquals(display.getString(R.string.landscape), text(display, R.id.display_direction_optionText));
		// A newly opened hub already requests landscape, which shows the stored orientation is
		// applied to other screens when they are created. This is the state resetOrientation
		// clears.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open(GNSetActivity.class).getRequestedOrientation());
		// A new resolution picker opens with the stored choice already checked.
		assertTrue(((RadioButton) open(GNResolutionActivity.class).findViewById(R.id.R1024x768)).isChecked());
	}

	@Test
	public void conversationOptionsAreSavedOnLeavingAndShownAgain() {
		GNConversationActivity options = open(GNConversationActivity.class);
		View rates = options.findViewById(R.id.con_scalerate);
		// The scale-rate group stays hidden until the double-click-scale box is checked. Checking
		// it shows the group at once, with no save in between.
		assertEquals(View.GONE, rates.getVisibility());
		((CheckBox) options.findViewById(R.id.con_checkBox_exit)).setChecked(false);
		((CheckBox) options.findViewById(R.id.con_checkBox_Dclickscale)).setChecked(true);
		assertEquals(View.VISIBLE, rates.getVisibility());
		((RadioButton) options.findViewById(R.id.con_scalerate_five)).setChecked(true);
		// The left button saves and finishes the screen. The options are written only on leaving,
		// which is why the second instance is opened after this click.
		options.findViewById(R.id.left_button).performClick();
		assertTrue(options.isFinishing());

		GNConversationActivity again = open(GNConversationActivity.class);
		assertTrue(!((CheckBox) again.findViewById(R.id.con_checkBox_exit)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.con_checkBox_Dclickscale)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.con_scalerate_five)).isChecked());
	}

	@Test
	public void cacheExplorerListsOpensAndDeletesSelectedFiles() throws Exception {
		// The test writes three files straight into the folder the explorer lists. The path comes
		// from GNSharedPreferences, so the test and the screen agree on the location; three files
		// give three rows.
		File sync = new File(GNSharedPreferences.getSyncFilePath(RuntimeEnvironment.getApplication()));
		for (String name : Arrays.asList("a.txt", "b.pdf", "c.png"))
			try (FileWriter w = new FileWriter(new File(sync, name))) {
				w.write(name);
			}
		GNExplorerActivity explorer = open(GNExplorerActivity.class);
		ListView list = (ListView) explorer.findViewById(R.id.explorer_listFile);
		// Under Robolectric a ListView has no child rows until populateItems lays them out;
		// without it getChildAt would return null.
		shadowOf(list).populateItems();
		assertEquals(3, list.getCount());
		// The first row's name is read from its view rather than assumed, since the test does not
		// fix the listing order.
		View first = list.getChildAt(0);
		String firstName = ((TextView) first.findViewById(R.id.file_item_txtview)).getText().toString();
		// Outside selection mode, a row click opens its file with an ACTION_VIEW intent whose data
		// path ends with that file's name.
		first.performClick();
		Intent view = shadowOf(explorer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith(firstName));

		// The right button enters selection mode. Pressing delete with nothing selected only shows
		// a toast and removes nothing.
		explorer.findViewById(R.id.right_button).performClick();
		explorer.findViewById(R.id.explorer_operation_delete).performClick();
		assertEquals(explorer.getString(R.string.explorer_delete_no_select), ShadowToast.getTextOfLatestToast());

		// Rows are laid out again so the clicks land on the current children. Clicking rows 0 and
		// 2 selects two of the three files.
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		list.getChildAt(2).performClick();
		explorer.findViewById(R.id.explorer_operation_delete).performClick();
		// After confirming, idling the main looper runs any work the delete posted before the
		// checks. Three files minus two selected leaves one, both on disk and in the adapter.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sync.list().length);
		assertEquals(1, list.getAdapter().getCount());

		// The adapter's getItem returns a row's selection flag, not its file, so after select all
		// row 0 reports Boolean.TRUE.
		explorer.findViewById(R.id.explorer_operation_select_all).performClick();
		assertEquals(Boolean.TRUE, list.getAdapter().getItem(0));
	}

	@Test
	public void helpOpensItsAddressesAndAboutShowsTheContact() {
		GNHelpActivity help = open(GNHelpActivity.class);
		// Each help row starts an intent whose data string equals the matching string resource:
		// homepage for the website row, opinionpage for feedback.
		help.findViewById(R.id.help_website).performClick();
		assertEquals(help.getString(R.string.homepage), shadowOf(help).getNextStartedActivity().getDataString());
		help.findViewById(R.id.help_feedback).performClick();
		assertEquals(help.getString(R.string.opinionpage), shadowOf(help).getNextStartedActivity().getDataString());

		GNAboutActivity about = open(GNAboutActivity.class);
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_contack_layout).getVisibility());
	}
}
