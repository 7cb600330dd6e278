package aldaza.rdp.aldaza.esl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlero.Utils.GNFileLog;
import com.lanlero.Utils.GNSharedPreferences;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welnenia.freerdpcore.domain.ManualBookmark;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import publishing.PublishingServer;

/** Waiting for the app's background work, the stand-in server and saved servers. */
public class TestSupport {
	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		// 500 rounds of 20 ms give the 10 second limit.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs work posted after the final check in the loop, before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited in vain", condition.getAsBoolean());
	}

	/** Opens this test's routine log (the log keeps its path across tests); returns the Logs folder. */
	public static File freshLog() {
		GNFileLog.reset();
		GNFileLog.path = null;
		GNFileLog.log("test", "started");
		return new File(GNSharedPreferences.getLogFilePath(GlobalApp.getContext()));
	}

	public static File write(File file, String text) throws IOException {
		// Creates missing parent folders, and the file is overwritten.
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file)) {
			w.write(text);
		}
		return file;
	}

	public static PublishingServer startServer(boolean withApi) throws Exception {
		return new PublishingServer(0, withApi, "stubs/publishing.txt", "target/uploads");
	}

	public static ManualBookmark saveServer(String label, int port, String user, String password) {
		ManualBookmark bookmark = new ManualBookmark();
		bookmark.setLabel(label);
		bookmark.setHostname("127.0.0.1");
		bookmark.setPort(port);
		bookmark.setUsername(user);
		bookmark.setPassword(password);
		// insert stores the new row id in the bookmark that is returned.
		GlobalApp.getManualBookmarkGateway().insert(bookmark);
		return bookmark;
	}
}
