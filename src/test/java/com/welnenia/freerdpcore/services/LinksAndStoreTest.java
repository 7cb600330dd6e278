package com.welnenia.freerdpcore.services;

import static aldaza.rdp.aldaza.esl.TestSupport.saveServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlero.Utils.GNAppUtil;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welnenia.freerdpcore.domain.ConnectionReference;
import com.welnenia.freerdpcore.domain.ManualBookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Connection references, gnesl: links, GNR settings, and the saved servers' database. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndStoreTest {

	@Test
	public void referencesAreMadeAndReadBack() {
		String ref = ConnectionReference.getManualBookmarkReference(42);
		assertTrue(ConnectionReference.isBookmarkReference(ref));
		assertEquals(42, ConnectionReference.getManualBookmarkId(ref));
		assertFalse(ConnectionReference.isHostnameReference(ref));
		String placeholder = ConnectionReference.getPlaceholderReference("add_bookmark");
		assertEquals("add_bookmark", ConnectionReference.getPlaceholder(placeholder));
		assertFalse(ConnectionReference.isManualBookmarkReference(placeholder));

		for (String foreign : new String[] { null, "", "42", "MBMID://x" }) {
			assertEquals(-1, ConnectionReference.getManualBookmarkId(foreign));
			assertFalse(ConnectionReference.isPlaceholderReference(foreign));
		}
	}

	@Test
	public void linksLeadBackToTheGnrAddress() {
		String address = "https://apps.example:8443/GNRemote.dll?GNFunction=GetParams&app=Notepad&ticket=abc";
		String link = LibWelneNia.getGNLink(address, "device-7");
		assertTrue(link.length() > 32);
		String[] fields = LibWelneNia.processUrl(link).split(";;;");
		assertEquals(4, fields.length);
		assertEquals("device-7", fields[0]);
		assertEquals("apps.example:8443", fields[1]);
		assertEquals("1", fields[2]);
		assertTrue(link.replaceFirst("gnesl", "https").startsWith(address + "#"));
		assertEquals("0", LibWelneNia.processUrl(LibWelneNia.getGNLink("http://h/x", "d")).split(";;;")[2]);

		assertEquals("", LibWelneNia.getGNLink("no scheme", "d"));
		assertEquals("", LibWelneNia.processUrl(address));
		assertEquals("", LibWelneNia.processUrl("gnesl://h/x"));
		assertEquals("", GNAppUtil.getInstance(RuntimeEnvironment.getApplication()).getGnrFromUrl("gnesl://h/x"));

		assertTrue(LibWelneNia.getDemo("Publishing stand-in DEMO service"));
		assertFalse(LibWelneNia.getDemo("Publishing server"));
		assertFalse(LibWelneNia.getDemo(null));
	}

	@Test
	public void gnrContentIsReadIntoSettings() {
		Map<String, String> settings = LibWelneNia.parseGnr(
				"full address:s:10.0.0.5:3389\r\nUserName:s:alice\nremoteapplicationmode:i:1\nno setting here\n");
		assertEquals("10.0.0.5:3389", settings.get("full address"));
		assertEquals("alice", settings.get("username"));
		assertEquals("1", settings.get("remoteapplicationmode"));
		assertEquals(3, settings.size());
	}

	@Test
	public void updatesAndDeletesReachTheDatabase() {
		ManualBookmark office = saveServer("Office", 8080, "alice", "secret");
		ManualBookmark lab = saveServer("Lab", 8081, "bob", "bobpass");
		BookmarkBaseGateway reopened = new BookmarkBaseGateway(new BookmarkDB(RuntimeEnvironment.getApplication()));

		office.setHostname("office.example");
		office.setPassword("changed");
		GlobalApp.getManualBookmarkGateway().update(office);
		ManualBookmark read = (ManualBookmark) reopened.findById(office.getId());
		assertEquals("office.example", read.getHostname());
		assertEquals("changed", read.getPassword());
		assertEquals("Lab", reopened.findById(lab.getId()).getLabel());

		GlobalApp.getManualBookmarkGateway().delete(office.getId());
		assertNull(reopened.findById(office.getId()));
		assertEquals(1, reopened.findAll().size());
	}

	@Test
	public void removesAHostFromTheQuickConnectHistory() {
		SQLiteDatabase db = new BookmarkDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (String host : new String[] { "a.example", "b.example" }) {
			ContentValues values = new ContentValues();
			values.put(BookmarkDB.DB_KEY_QC_HISTORY_ITEM, host);
			db.insert(BookmarkDB.DB_TABLE_QC_HISTORY, null, values);
		}
		GlobalApp.getQuickConnectHistoryGateway().removeHistoryItem("a.example");
		try (Cursor left = db.query(BookmarkDB.DB_TABLE_QC_HISTORY, null, null, null, null, null, null)) {
			assertEquals(1, left.getCount());
		}
		db.close();
	}
}
