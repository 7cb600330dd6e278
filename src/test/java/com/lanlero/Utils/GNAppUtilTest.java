package com.lanlero.Utils;

import static aldaza.rdp.aldaza.esl.TestSupport.startServer;
import static aldaza.rdp.aldaza.esl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import publishing.PublishingServer;

/** Logging in and reading a server's answers: the API, the login page's branches, GNR errors. */
@RunWith(RobolectricTestRunner.class)
public class GNAppUtilTest {
	/**
	 * Obtained through getInstance, so every test works on the same instance and its app list.
	 */
	private GNAppUtil util;
	/**
	 * Copies are stored because the looper recycles a Message after handleMessage returns.
	 */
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
		// The login runs asynchronously, so the first message posted to the handler is its result.
		util.requestApplist(url, user, password, handler);
		waitFor(() -> !messages.isEmpty());
		return messages.get(0);
	}

	@Test
	public void listsThroughTheApiElseThroughTheLoginPage() throws Exception {
		// true starts the server with its JSON login API, and false starts one that only has the
		// HTML login page.
		PublishingServer withApi = startServer(true);
		PublishingServer older = startServer(false);
		try {
			String url = "http://127.0.0.1:" + withApi.getPort();
			assertEquals(GNAppUtil.Request_Success, login(url, "alice", "secret").what);
			assertEquals("Calculator", util.getObjApp(1).getAppName());
			assertTrue(util.getObjApp(1).getGnrUri().startsWith(url + "/GNRemote.dll?GNFunction=GetParams&app=Calculator"));
			// The icon URI is the server base plus "/icons/" plus the application name.
			assertEquals(url + "/icons/Calculator.png", util.getObjApp(1).getIconUri());

			url = "http://127.0.0.1:" + older.getPort();
			assertEquals(GNAppUtil.Request_Success, login(url, "bob", "bobpass").what);
			// The login-page path lists three applications, with "Broken" at index 2.
			assertEquals(3, util.getListCount());
			assertEquals("Broken", util.getObjApp(2).getAppName());
			assertTrue(util.getObjApp(2).getGnrUri().startsWith(url + "/GNRemote.dll?GNFunction=GetParams&app=Broken&ticket="));
			assertEquals(url + "/icons/Broken.png", util.getObjApp(2).getIconUri());
			// The version and service info come from the login page.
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
		// Index 0 holds the status code and index 1 holds the body, so the handler serves whatever
		// the test last stored.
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
			// A 200 answer with plain text gives Request_Invalid_Server. An HTML answer gives
			// Request_Alert_Error with the page itself as obj, and a 500 status gives
			// Request_Connect_Fail.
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
			// The overload without a handler returns its result directly.
			assertTrue(util.requestApplist(url, "bob", "bobpass"));
			File icon = File.createTempFile("icon", ".png");
			assertTrue(util.downloadToFile(url + "/icons/Notepad.png", icon.getPath()));
			// 0x89 is the first byte of the PNG signature, showing the binary icon was written
			// unchanged.
			assertEquals(0x89, Files.readAllBytes(icon.toPath())[0] & 0xFF);
			String login = "username=bob&password=bobpass";
			assertTrue(util.DoHttpBasePost(url + "/EslApi/Login", "", login, false).startsWith("{\"ProgramList\""));
			assertTrue(util.DoSocketPost(url + "/EslApi/Login", login).startsWith("{\"ProgramList\""));

			// cacheGnrContent fetches each application's GNR in the background. The wait is on
			// index 2, the last one, and the current index stays at 0 throughout.
			util.setCurrentAppIndex(0);
			util.cacheGnrContent();
			waitFor(() -> util.getObjApp(2).getGnrContent() != null);
			assertTrue(util.getObjApp(0).getGnrContent().contains("remoteapplicationname:s:Notepad"));
			assertTrue(util.getObjApp(2).getGnrContent().contains("remoteapplicationname:s:Broken"));
			assertEquals(0, util.getCurrentAppIndex());

			// Quick-link mode is switched off again after the request, because the singleton
			// carries it into later calls.
			util.setQuickLink(true);
			util.requestGnrContent(util.getObjApp(1).getGnrUri(), "session-1");
			waitFor(() -> util.getGnrContent().contains("remoteapplicationname:s:Calculator"));
			util.setQuickLink(false);

			messages.clear();
			// The refresh reuses the last login's server and credentials and reports through the
			// handler.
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
			// A forged ticket makes the server answer with an HTML error page. Its text becomes
			// both the returned content and the error info.
			String content = util.getGnrFromUrl("http://127.0.0.1:" + server.getPort()
					+ "/GNRemote.dll?GNFunction=GetParams&app=Notepad&ticket=forged");
			assertEquals("The login has expired, please log in again", content);
			assertEquals(content, util.getErrorInfo());
		} finally {
			server.stop();
		}
	}

	/**
	 * Sends a 200 answer with an exact Content-Length and closes the body.
	 */
	private static void answer(HttpExchange ex, byte[] body) throws java.io.IOException {
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	@Test
	public void answersAreReadWholeUnpackedAndDecoded() throws Exception {
		Charset gb = Charset.forName("GB2312");
		// a GNR answer whose Chinese text starts at byte 1023, across the first 1024-byte read
		char[] pad = new char[1023];
		Arrays.fill(pad, 'x');
		// There are 1023 'x' bytes and then three characters of two bytes each in GB2312. The
		// first character therefore spans bytes 1023 and 1024, across the read boundary, and a
		// per-chunk decode would split it.
		String gnr = new String(pad) + "\u8BB0\u4E8B\u672C";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// the login API packs its answer when the request allows it
		server.createContext("/EslApi/Login", ex -> {
			// The answer is gzipped and marked with Content-Encoding only when the request's
			// Accept-Encoding mentions gzip.
			String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
			byte[] json = "{\"ProgramList\":[{\"Name\":\"Notepad\",\"Url\":\"/gnr\",\"Image\":\"/n.png\"}]}".getBytes(gb);
			if (accept != null && accept.contains("gzip")) {
				ByteArrayOutputStream packed = new ByteArrayOutputStream();
				try (GZIPOutputStream zip = new GZIPOutputStream(packed)) {
					zip.write(json);
				}
				json = packed.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			answer(ex, json);
		});
		// an older server whose long login page arrives in two parts, the applications in the second
		server.createContext("/old/EslApi/Login", ex -> answer(ex, new byte[0]));
		// The page is about 200 KiB. The first 100 * 1024 - 100 = 102300 bytes are flushed, and
		// after a 300 ms pause the rest follows with the application div, so stopping at the first
		// part would find no applications.
		server.createContext("/old/Web_sc/login_check.gn", ex -> {
			char[] comment = new char[200 * 1024];
			Arrays.fill(comment, '-');
			byte[] page = ("<html><body><!--" + new String(comment) + "--><div class=\"application\">"
					+ "<a href=\"/GNRemote.dll?GNFunction=GetParams&app=Notepad\"><img src=\"/n.png\"></a>"
					+ "<a href=\"/GNRemote.dll?GNFunction=GetParams&app=Notepad\">Notepad</a></div></body></html>").getBytes(gb);
			ex.sendResponseHeaders(200, page.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(page, 0, 100 * 1024 - 100);
				out.flush();
				Thread.sleep(300);
				out.write(page, 100 * 1024 - 100, page.length - (100 * 1024 - 100));
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
		});
		server.createContext("/gnr", ex -> answer(ex, gnr.getBytes(gb)));
		server.createContext("/echo", ex -> answer(ex, ex.getRequestBody().readAllBytes()));
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals(GNAppUtil.Request_Success, login(url, "alice", "secret").what);
			assertEquals("Notepad", util.getObjApp(0).getAppName());
			// Under "/old" the JSON API answers with an empty body, and the login goes on to the
			// login page, which lists one application.
			assertEquals(GNAppUtil.Request_Success, login(url + "/old", "alice", "secret").what);
			assertEquals(1, util.getListCount());
			assertEquals(gnr, util.getGnrFromUrl(url + "/gnr"));
			// the server keeps a connection open unless the request asks it to close
			FutureTask<String> post = new FutureTask<>(() -> util.DoSocketPost(url + "/echo", "a=\u8BB0"));
			// The post runs on its own thread with a 5-second limit, so a post that waits for the
			// connection to close fails the test instead of hanging it.
			new Thread(post).start();
			assertEquals("a=\u8BB0", post.get(5, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aSocketPostToAnHttpsAddressSpeaksTls() throws Exception {
		// a certificate made for this run, trusted as the default while the test runs
		File store = new File("target/https-test.p12");
		store.delete();
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		assertEquals(0, new ProcessBuilder(keytool, "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
				"-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start().waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same keystore is the trust store, so the self-signed certificate is trusted by this
		// context.
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/echo", ex -> answer(ex, ex.getRequestBody().readAllBytes()));
		server.start();
		// The previous default context is kept and restored in finally, so later tests see the
		// usual default.
		SSLContext previous = SSLContext.getDefault();
		SSLContext.setDefault(tls);
		try {
			assertEquals("a=b", util.DoSocketPost("https://127.0.0.1:" + server.getAddress().getPort() + "/echo", "a=b"));
		} finally {
			SSLContext.setDefault(previous);
			server.stop(0);
		}
	}
}
