package com.welnenia.freerdpcore.services;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rdpengine.RdpEngine;

/**
 * The Java side of the connection library: shortcut links to an application's GNR address, and
 * the remote sessions opened from GNR content through the RDP engine.
 */
public class LibWelneNia {
	private static final String LINK_SCHEME = "gnesl";
	private static final String FIELD_SEPARATOR = ";;;";

	private static final Map<Long, RdpEngine> sessions = new HashMap<Long, RdpEngine>();
	private static long nextInstance = 1;

	/**
	 * A gnesl: link to the GNR address: the address with its scheme replaced by gnesl, followed by
	 * a fragment holding the https flag and the device's id. An address without a scheme gives "".
	 */
	public static String getGNLink(String gnrUri, String mobileId) {
		int index = (gnrUri == null) ? -1 : gnrUri.indexOf("://");
		if (index <= 0)
			return "";
		boolean https = gnrUri.substring(0, index).equalsIgnoreCase("https");
		return LINK_SCHEME + gnrUri.substring(index) + "#" + (https ? "1" : "0") + mobileId;
	}

	/**
	 * Splits a gnesl: link into session id (the device id), address, https flag ("1" or "0") and
	 * path, joined by ";;;"; any other string gives "".
	 */
	public static String processUrl(String link) {
		if (link == null || !link.startsWith(LINK_SCHEME + "://"))
			return "";
		int fragment = link.lastIndexOf('#');
		// At least the flag character has to follow the last '#'.
		if (fragment < 0 || fragment + 1 >= link.length())
			return "";
		String address = link.substring(LINK_SCHEME.length() + 3, fragment);
		int slash = address.indexOf('/');
		String path = (slash < 0) ? "/" : address.substring(slash);
		if (slash >= 0)
			address = address.substring(0, slash);
		return link.substring(fragment + 2) + FIELD_SEPARATOR + address + FIELD_SEPARATOR
				+ link.charAt(fragment + 1) + FIELD_SEPARATOR + path;
	}

	/** Whether the server information of a login page names a demo service. */
	public static boolean getDemo(String serverInfo) {
		return serverInfo != null && serverInfo.toLowerCase(Locale.US).contains("demo");
	}

	/** The settings of GNR content, one "name:type:value" line each. */
	public static Map<String, String> parseGnr(String gnrContent) {
		Map<String, String> settings = new HashMap<String, String>();
		for (String line : gnrContent.split("\r?\n")) {
			// The limit of 3 keeps colons in the value: "Full Address:s:host:3389" maps "full
			// address" to "host:3389".
			String[] fields = line.trim().split(":", 3);
			if (fields.length == 3)
				settings.put(fields[0].toLowerCase(Locale.US), fields[2]);
		}
		return settings;
	}

	/**
	 * Opens a session of the given size; the listener hears whether it connected. Returns the
	 * session's instance, or -1 when it failed.
	 */
	public static synchronized long newSession(String gnrContent, int width, int height,
			RdpEngine.Listener listener) {
		RdpEngine engine = new RdpEngine(listener);
		if (!engine.connect(parseGnr(gnrContent), width, height))
			return -1;
		// Instances start at 1 and are never reused in a process, so -1 cannot name a session.
		long instance = nextInstance++;
		sessions.put(instance, engine);
		return instance;
	}

	/** A left click at a point of the session's screen. */
	public static synchronized void sendClick(long instance, int x, int y) {
		RdpEngine engine = sessions.get(instance);
		if (engine != null)
			engine.sendClick(x, y);
	}

	public static synchronized void closeSession(long instance) {
		RdpEngine engine = sessions.remove(instance);
		if (engine != null)
			engine.close();
	}
}
