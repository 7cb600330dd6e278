package com.welnenia.freerdpcore.domain;

/**
 * Reference strings naming what a connection is made from: a saved manual bookmark (by id), a
 * host name, a list placeholder or a file. They travel as the "conRef" extra and as row tags.
 */
public class ConnectionReference {
	private static final String PREFIX_MANUAL_BOOKMARK_ID = "MBMID://";
	private static final String PREFIX_HOSTNAME = "HOST://";
	private static final String PREFIX_PLACEHOLDER = "PLCHLDR://";
	private static final String PREFIX_FILE = "FILE://";

	public static String getManualBookmarkReference(long bookmarkId) {
		return PREFIX_MANUAL_BOOKMARK_ID + bookmarkId;
	}

	public static String getPlaceholderReference(String name) {
		return PREFIX_PLACEHOLDER + name;
	}

	public static String getFileReference(String uri) {
		return PREFIX_FILE + uri;
	}

	/**
	 * Manual bookmarks are the only kind of bookmark reference.
	 */
	public static boolean isBookmarkReference(String refStr) {
		return isManualBookmarkReference(refStr);
	}

	public static boolean isManualBookmarkReference(String refStr) {
		return refStr != null && refStr.startsWith(PREFIX_MANUAL_BOOKMARK_ID);
	}

	public static boolean isHostnameReference(String refStr) {
		return refStr != null && refStr.startsWith(PREFIX_HOSTNAME);
	}

	public static boolean isPlaceholderReference(String refStr) {
		return refStr != null && refStr.startsWith(PREFIX_PLACEHOLDER);
	}

	/** The id of a manual bookmark reference, or -1 for any other string. */
	public static long getManualBookmarkId(String refStr) {
		if (!isManualBookmarkReference(refStr))
			return -1;
		try {
			return Long.parseLong(refStr.substring(PREFIX_MANUAL_BOOKMARK_ID.length()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Precondition: refStr is a hostname reference. The first seven characters are dropped
	 * whatever they are, and null throws.
	 */
	public static String getHostname(String refStr) {
		return refStr.substring(PREFIX_HOSTNAME.length());
	}

	public static String getPlaceholder(String refStr) {
		return refStr.substring(PREFIX_PLACEHOLDER.length());
	}
}
