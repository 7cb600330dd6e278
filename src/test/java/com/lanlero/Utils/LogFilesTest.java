/*
 * Checks GNFileLog's folder zipping and GNCrashHandler's crash-log report inside the log folder
 * that freshLog returns. Zipping a nested folder is checked by the sorted entry names. The report
 * test sets the log server URL in the GNLogSetting preferences and runs ReportCrashLog with no
 * logs, with an empty zip, and with a crash log whose post cannot connect.
 */
package com.lanlero.Utils;

import static aldaza.rdp.aldaza.esl.TestSupport.freshLog;
import static aldaza.rdp.aldaza.esl.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import aldaza.rdp.aldaza.esl.R;

/** Zipping log folders and the crash-log report's branches. */
@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private File logs;

	@Before
	public void openLog() {
		// freshLog returns the log folder that this test's files are written into.
		logs = freshLog();
	}

	@Test
	public void zipsANestedFolderUnderItsOwnName() throws Exception {
		File top = new File(logs, "top");
		write(new File(top, "a.log"), "a");
		write(new File(top, "sub/b.log"), "b");
		new File(top, "empty").mkdirs();
		File zip = new File(logs, "top.zip");
		assertTrue(GNFileLog.zipFolder(top.getPath(), zip.getPath()));
		try (ZipFile archive = new ZipFile(zip)) {
			List<String> names = Collections.list(archive.entries()).stream().map(ZipEntry::getName).sorted()
					.collect(Collectors.toList());
			// Entries are prefixed with the folder's own name, and the empty directory is kept as
			// an entry ending in a slash.
			assertEquals(List.of("top/a.log", "top/empty/", "top/sub/b.log"), names);
		}
	}

	/**
	 * Stores the URL as LogServerUrl and runs the report on the calling thread, returning its
	 * message text.
	 */
	private String reportTo(String url) {
		app.getSharedPreferences(GNSharedPreferences.GNLogSetting, GNSharedPreferences.MODEL).edit()
				.putString("LogServerUrl", url).commit();
		return new GNCrashHandler(app).ReportCrashLog();
	}

	@Test
	public void reportsNothingWithoutLogsKeepsAZipWhosePostFailedAndDropsAnEmptyZip() throws Exception {
		// With no log files there is nothing to send, so the report answers Crash_No_File.
		assertEquals(app.getString(R.string.Crash_No_File), reportTo("http://127.0.0.1:1/put_logfile.php"));

		String nothingSent = app.getString(R.string.Crash_Success) + "\n" + app.getString(R.string.Crash_Report_No);
		new File(logs, "logcat").mkdirs();
		File empty = write(new File(logs, "old.zip"), "");
		// An empty zip counts as nothing to send and is deleted.
		assertEquals(nothingSent, reportTo("http://127.0.0.1:1/put_logfile.php"));
		assertFalse(empty.exists());

		// A port is bound and released at once, so nothing listens on it when the post is made.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		write(new File(logs, "logcat/CrashDump_1.log"), "crash");
		assertEquals(nothingSent, reportTo("http://127.0.0.1:" + closedPort + "/put_logfile.php"));
		// The crash log is moved out of logcat into one CrashDump_ zip, and that zip is kept after
		// the failed post.
		assertEquals(0, new File(logs, "logcat").list().length);
		assertEquals(1, logs.list((dir, name) -> name.startsWith("CrashDump_") && name.endsWith(".zip")).length);
	}
}
