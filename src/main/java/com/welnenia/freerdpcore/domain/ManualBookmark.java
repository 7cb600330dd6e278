package com.welnenia.freerdpcore.domain;

/**
 * A bookmark entered by hand: a host name and a port.
 */
public class ManualBookmark extends BookmarkBase {
	private String hostname = "";
	/**
	 * The editor fills new entries from the default_port resource, not from this value.
	 */
	private int port = 80;

	public ManualBookmark() {
		type = TYPE_MANUAL;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
