/*
 * Checks GNSharedPreferences' defaults, stored values, orientation rules and log UUID against the
 * Robolectric application's preferences. It also checks the text size GNTitleBar picks for several
 * screen sizes. The orientation state is static, so it is reset after each test.
 */
package com.lanlero.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;

import com.lanlero.presentation.GNTitleBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import aldaza.rdp.aldaza.esl.R;

/** The stored settings' defaults and rules, and the title bar's size buckets. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * orientationMap and cfgOrientation are static, so a test that changes them would otherwise
	 * affect the next one.
	 */
	@After
	public void resetOrientation() {
		GNSharedPreferences.orientationMap = null;
		GNSharedPreferences.cfgOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	}

	@Test
	public void defaultsApplyUntilAValueIsStored() {
		// These are the values read before anything has been stored.
		Map<String, String> status = GNSharedPreferences.getConversationStatus(app);
		assertEquals("true", status.get("exit_before"));
		assertEquals("3", status.get("scalerate"));
		assertEquals("false", GNSharedPreferences.getConversationStatusByKey(app, "audio"));
		assertEquals("auto", GNSharedPreferences.getResolutionData(app));
		assertEquals("/", GNSharedPreferences.getExpandComponentData(app).get("disk_path"));
		assertEquals("10000", GNSharedPreferences.getUpdateData(app).get("CheckUpdate"));
		assertEquals(0, GNSharedPreferences.getGNLogLevel(app));

		// A stored value replaces the default on the next read.
		GNSharedPreferences.setConversationStatus(app, "scalerate", "5");
		assertEquals("5", GNSharedPreferences.getConversationStatus(app).get("scalerate"));
		// The path is built under a GNESL folder, and the alias for null is "SD card/GNESL".
		assertTrue(GNSharedPreferences.getGNESLPath(app, "SyncFile").endsWith("/GNESL/SyncFile"));
		assertEquals("SD card/GNESL", GNSharedPreferences.getGNESLPathAlias(app, null));
	}

	@Test
	public void orientationRules() {
		// Setting an orientation before getOrientationData has loaded the map throws a
		// NullPointerException.
		assertThrows(NullPointerException.class, () -> GNSharedPreferences.setOrientationData(app, "portrait", true));
		GNSharedPreferences.getOrientationData(app);
		GNSharedPreferences.setOrientationData(app, "landscape", true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, GNSharedPreferences.getOrientation());

		// Clearing the static state makes the next read load the map back from the stored
		// preferences, where both orientations are enabled.
		GNSharedPreferences.orientationMap = null;
		GNSharedPreferences.cfgOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		Map<String, Boolean> stored = GNSharedPreferences.getOrientationData(app);
		assertTrue(stored.get("portrait") && stored.get("landscape"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, GNSharedPreferences.getOrientation());
	}

	@Test
	public void theLogUuidIsKept() {
		String uuid = GNSharedPreferences.getGNLogUUID(app);
		// 36 is the length of a UUID string in its hyphenated form.
		assertEquals(36, uuid.length());
		assertEquals(uuid, GNSharedPreferences.getGNLogUUID(app));
	}

	/**
	 * Sets the static resolution before building a new title bar, then reads its left button's
	 * text size in pixels.
	 */
	private float titleButtonSize(int width, int height) {
		DisplayMetrics dm = new DisplayMetrics();
		dm.widthPixels = width;
		dm.heightPixels = height;
		GNTitleBar.SetResolution(dm);
		return ((Button) new GNTitleBar(app).findViewById(R.id.left_button)).getTextSize();
	}

	@Test
	public void titleBarTextFollowsTheScreenBucket() {
		// 720x1280 gives 26 and 960x480 gives 22. At 480x320 the size stays at 14sp as converted
		// for the display metrics.
		assertEquals(26f, titleButtonSize(720, 1280), 0.01f);
		assertEquals(22f, titleButtonSize(960, 480), 0.01f);
		float layoutSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, app.getResources().getDisplayMetrics());
		assertEquals(layoutSize, titleButtonSize(480, 320), 0.01f);
	}
}
