package com.lanlero.Utils;

import static aldaza.rdp.aldaza.esl.TestSupport.startServer;
import static aldaza.rdp.aldaza.esl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import publishing.PublishingServer;

/** Logging in and reading a server's answers: the API, the login page's branches, GNR errors. */
@RunWith(RobolectricTestRunner.class)
public class GNAppUtilTest {
	private GNAppUtil util;
	private final List<Message> messages = new ArrayList<>();
	private Handler handler;

	@Before
	public void setUp() {
		util = GNAppUtil.getInstance(RuntimeEnvironment.getApplication());
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
	}

	/** The first message of a login. */
	private Message login(String url, String user, String password) {
		messages.clear();
		util.requestApplist(url, user, password, handler);
		waitFor(() -> !messages.isEmpty());
		return messages.get(0);
	}

	@Test
	public void listsThroughTheApiElseThroughTheLoginPage() throws Exception {
		PublishingServer withApi = startServer(true);
		PublishingServer older = startServer(false);
		try {
			String url = "http://127.0.0.1:" + withApi.getPort();
			assertEquals(GNAppUtil.Request_Success, login(url, "alice", "secret").what);
			assertEquals("Calculator", util.getObjApp(1).getAppName());
			assertTrue(util.getObjApp(1).getGnrUri().startsWith(url + "/GNRemote.dll?GNFunction=GetParams&app=Calculator"));
			assertEquals(url + "/icons/Calculator.png", util.getObjApp(1).getIconUri());

			url = "http://127.0.0.1:" + older.getPort();
			assertEquals(GNAppUtil.Request_Success, login(url, "bob", "bobpass").what);
			assertEquals(3, util.getListCount());
			assertEquals("Broken", util.getObjApp(2).getAppName());
			assertTrue(util.getObjApp(2).getGnrUri().startsWith(url + "/GNRemote.dll?GNFunction=GetParams&app=Broken&ticket="));
			assertEquals(url + "/icons/Broken.png", util.getObjApp(2).getIconUri());
			assertEquals("5.1", util.getVersion());
			assertEquals("Publishing stand-in demo service", util.getServinfo());

			assertEquals(GNAppUtil.Request_Invalid_Password, login(url, "bob", "wrong").what);
		} finally {
			withApi.stop();
			older.stop();
		}
	}

	@Test
	public void otherPagesAndAnswersGiveTheirMessages() throws Exception {
		final String[] page = new String[2];
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			byte[] body = page[1].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(Integer.parseInt(page[0]), body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		other.start();
		try {
			String url = "http://127.0.0.1:" + other.getAddress().getPort();
			page[0] = "200";
			page[1] = "just some text";
			assertEquals(GNAppUtil.Request_Invalid_Server, login(url, "alice", "secret").what);
			page[1] = "<html><body>Maintenance tonight</body></html>";
			Message alert = login(url, "alice", "secret");
			assertEquals(GNAppUtil.Request_Alert_Error, alert.what);
			assertEquals(page[1], alert.obj);
			page[0] = "500";
			assertEquals(GNAppUtil.Request_Connect_Fail, login(url, "alice", "secret").what);
		} finally {
			other.stop(0);
		}
	}

	@Test
	public void publicCallsServeTheirCallers() throws Exception {
		PublishingServer server = startServer(true);
		try {
			String url = "http://127.0.0.1:" + server.getPort();
			assertTrue(util.requestApplist(url, "bob", "bobpass"));
			File icon = File.createTempFile("icon", ".png");
			assertTrue(util.downloadToFile(url + "/icons/Notepad.png", icon.getPath()));
			assertEquals(0x89, Files.readAllBytes(icon.toPath())[0] & 0xFF);
			String login = "username=bob&password=bobpass";
			assertTrue(util.DoHttpBasePost(url + "/EslApi/Login", "", login, false).startsWith("{\"ProgramList\""));
			assertTrue(util.DoSocketPost(url + "/EslApi/Login", login).startsWith("{\"ProgramList\""));

			util.setCurrentAppIndex(0);
			util.cacheGnrContent();
			waitFor(() -> util.getObjApp(2).getGnrContent() != null);
			assertTrue(util.getObjApp(0).getGnrContent().contains("remoteapplicationname:s:Notepad"));
			assertTrue(util.getObjApp(2).getGnrContent().contains("remoteapplicationname:s:Broken"));
			assertEquals(0, util.getCurrentAppIndex());

			util.setQucikLink(true);
			util.requestGnrContent(util.getObjApp(1).getGnrUri(), "session-1");
			waitFor(() -> util.getGnrContent().contains("remoteapplicationname:s:Calculator"));
			util.setQucikLink(false);

			messages.clear();
			util.refreshAppList(handler);
			waitFor(() -> !messages.isEmpty());
			assertEquals(GNAppUtil.Request_Success, messages.get(0).what);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aGnrAnswerThatIsAnHtmlErrorBecomesTheErrorInfo() throws Exception {
		PublishingServer server = startServer(true);
		try {
			String content = util.getGnrFromUrl("http://127.0.0.1:" + server.getPort()
					+ "/GNRemote.dll?GNFunction=GetParams&app=Notepad&ticket=forged");
			assertEquals("The login has expired, please log in again", content);
			assertEquals(content, util.getErrorInfo());
		} finally {
			server.stop();
		}
	}
}
