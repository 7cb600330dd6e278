/*
 * An Application subclass that, in onCreate, builds one BookmarkDB shared by both gateways and
 * installs the crash handler, then hands these out through static getters. The getters return null
 * until onCreate has run, so callers rely on Android creating the Application before any activity.
 */
package com.welnenia.freerdpcore.application;

import android.app.Application;
import android.content.Context;

import com.lanlero.Utils.GNCrashHandler;
import com.welnenia.freerdpcore.services.BookmarkBaseGateway;
import com.welnenia.freerdpcore.services.BookmarkDB;
import com.welnenia.freerdpcore.services.QuickConnectHistoryGateway;

/**
 * The application: keeps the context, the bookmark database and the crash handler.
 */
public class GlobalApp extends Application {
	private static Context context;
	private static BookmarkBaseGateway manualBookmarkGateway;
	private static QuickConnectHistoryGateway quickConnectHistoryGateway;
	private static GNCrashHandler crashHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		// A single helper backs both gateways, so they share one database file and one open-helper
		// instance.
		BookmarkDB bookmarkDB = new BookmarkDB(this);
		manualBookmarkGateway = new BookmarkBaseGateway(bookmarkDB);
		quickConnectHistoryGateway = new QuickConnectHistoryGateway(bookmarkDB);

		// The handler is given the application context, which outlives every activity.
		crashHandler = new GNCrashHandler(context);
		crashHandler.Init();
	}

	public static Context getContext() {
		return context;
	}

	public static BookmarkBaseGateway getManualBookmarkGateway() {
		return manualBookmarkGateway;
	}

	public static QuickConnectHistoryGateway getQuickConnectHistoryGateway() {
		return quickConnectHistoryGateway;
	}

	public static GNCrashHandler getCrashHander() {
		return crashHandler;
	}
}
