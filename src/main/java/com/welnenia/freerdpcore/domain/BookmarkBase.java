/*
 * A holder of a saved server's common fields. Id -1 marks a bookmark that is not yet stored, and
 * the type stays TYPE_INVALID unless a subclass sets it, as ManualBookmark does.
 */
package com.welnenia.freerdpcore.domain;

/**
 * A saved server: its id in the database, type, label and credentials.
 */
public class BookmarkBase {
	public static final int TYPE_INVALID = -1;
	public static final int TYPE_MANUAL = 1;

	protected int type = TYPE_INVALID;
	private long id = -1;
	private String label = "";
	private String username = "";
	private String password = "";

	/**
	 * Returns this same object; callers cast the result to ManualBookmark to reach the host and
	 * port.
	 */
	public BookmarkBase get() {
		return this;
	}

	public int getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
