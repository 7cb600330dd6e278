package com.lanlero.presentation;

import static aldaza.rdp.aldaza.esl.TestSupport.startServer;
import static aldaza.rdp.aldaza.esl.TestSupport.waitFor;
import static aldaza.rdp.aldaza.esl.TestSupport.freshLog;
import static aldaza.rdp.aldaza.esl.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.TextView;

import com.lanlero.Utils.GNCrashHandler;
import com.lanlero.Utils.GNFileLog;
import com.lanlero.Utils.GNSharedPreferences;
import com.welnenia.freerdpcore.application.GlobalApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import aldaza.rdp.aldaza.esl.R;
import publishing.PublishingServer;

/** The app log screen, the crash-log upload to the log server, and the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
	private File logs;

	@Before
	public void openLog() {
		logs = freshLog();
	}

	@Test
	public void uploadsCrashLogsToTheLogServer() throws Exception {
		PublishingServer server = startServer(true);
		try {
			SharedPreferences settings = GlobalApp.getContext().getSharedPreferences(GNSharedPreferences.GNLogSetting, GNSharedPreferences.MODEL);
			// A page the server does not have, so the first upload gets an error answer.
			settings.edit().putString("LogServerUrl", "http://127.0.0.1:" + server.getPort() + "/no_such_page.php").commit();
			write(new File(logs, "logcat/CrashDump_1.log"), "crash");
			Robolectric.buildActivity(GNAppLogActivity.class).setup().destroy();
			GNAppLogActivity screen = Robolectric.buildActivity(GNAppLogActivity.class).setup().get();
			String info = ((TextView) screen.findViewById(R.id.log_information)).getText().toString();
			// The text is passed as the failure message so a mismatch shows what the screen
			// actually said.
			assertTrue(info, info.contains("Crash files: 1\nRoutine files: 1\nNot uploaded: 0\nLog UUID: "));

			// the server answers with an error: the zip stays for a later upload
			screen.findViewById(R.id.log_upload).performClick();
			String notSent = screen.getString(R.string.Crash_Success) + "\n" + screen.getString(R.string.Crash_Report_No);
			waitFor(() -> notSent.equals(ShadowToast.getTextOfLatestToast()));
			// The upload's dialog is no longer showing once the result toast appears.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(1, logs.list((dir, name) -> name.endsWith(".zip")).length);

			// This page accepts the file, and the server stores uploads under target/uploads with
			// the log UUID in their names.
			settings.edit().putString("LogServerUrl", "http://127.0.0.1:" + server.getPort() + "/put_logfile.php").commit();
			screen.findViewById(R.id.log_upload).performClick();
			waitFor(() -> screen.getString(R.string.Crash_Success).equals(ShadowToast.getTextOfLatestToast()));
			String uuid = GNSharedPreferences.getGNLogUUID(screen);
			File[] received = new File("target/uploads").listFiles((dir, name) -> name.contains(uuid));
			assertTrue(received.length > 0);
			// After a successful upload, no zip is left in the log folder.
			assertEquals(0, logs.list((dir, name) -> name.endsWith(".zip")).length);

			// With the zip gone, a third press finds no file.
			screen.findViewById(R.id.log_upload).performClick();
			waitFor(() -> screen.getString(R.string.Crash_No_File).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void monthArrowsMoveToMonthsWithARoutineLog() throws Exception {
		// the host's clock for android.text.format.Time starts at 1970
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		// Calendar months are 0-based, hence the + 1. The label reads "YYYY.MM", and the routine
		// log's name drops the dot, as in "YYYYMM.log".
		String previous = String.format(Locale.US, "%04d.%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
		write(new File(logs, "routine/" + previous.replace(".", "") + ".log"), "last month");
		GNAppLogActivity screen = Robolectric.buildActivity(GNAppLogActivity.class).setup().get();
		TextView label = (TextView) screen.findViewById(R.id.log_data_text);
		String current = label.getText().toString();

		// Moving past the current month shows log_data_invalid and leaves the label unchanged.
		screen.findViewById(R.id.log_data_add).performClick();
		assertEquals(screen.getString(R.string.log_data_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals(current, label.getText().toString());
		screen.findViewById(R.id.log_data_minus).performClick();
		assertEquals(previous, label.getText().toString());

		// Tapping the label starts a view of that month's routine log file.
		label.performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertTrue(open.getData().getPath().endsWith(previous.replace(".", "") + ".log"));
	}

	@Test
	public void sixTitleTapsCrashOnPurpose() {
		GNAppLogActivity screen = Robolectric.buildActivity(GNAppLogActivity.class).setup().get();
		TextView title = (TextView) screen.findViewById(R.id.titleText);
		// Five taps show a toast with the count, and the sixth tap throws.
		for (int i = 0; i < 5; i++)
			title.performClick();
		assertEquals("Test and simulate a crash (5)...", ShadowToast.getTextOfLatestToast());
		assertThrows(NullPointerException.class, title::performClick);
	}

	@Test
	public void anUncaughtExceptionIsLoggedThenHandedOn() throws Exception {
		// The application has installed its crash handler as the default.
		assertSame(GlobalApp.getCrashHander(), Thread.getDefaultUncaughtExceptionHandler());
		AtomicReference<Throwable> handedOn = new AtomicReference<>();
		// The recorder is set before Init, so it is the handler that receives the exception after
		// logging.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.set(ex));
		new GNCrashHandler(GlobalApp.getContext()).Init();

		Thread failing = new Thread(() -> {
			throw new IllegalStateException("boom in a worker");
		});
		failing.start();
		// Joining makes sure the handler has finished before the checks.
		failing.join();

		assertEquals("boom in a worker", handedOn.get().getMessage());
		String log = new String(Files.readAllBytes(new File(GNFileLog.path).toPath()));
		assertTrue(log.contains("boom in a worker"));
		// The log gets a CrashDump section with device information, as well as the exception
		// message.
		assertTrue(log.contains("[CrashDump]:\nException Device Info:"));
	}
}
