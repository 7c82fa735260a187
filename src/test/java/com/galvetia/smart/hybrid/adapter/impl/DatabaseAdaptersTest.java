/*
 * Sends the ZZ0001, ZZ0003 and ZZ0004 trcodes through the full server context from
 * ServerContextTest and checks their effects by querying the named databases directly with sql.
 * ZZ0001 answers from UPDATE_VERSION rows seeded here. ZZ0003 writes a DEVICE row the first time
 * it sees a device. The ZZ0004 journal entry is looked for in JOURNAL while the queued journal
 * service is flushed repeatedly.
 */
package com.galvetia.smart.hybrid.adapter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvetia.smart.ServerContextTest;
import com.galvetia.smart.journal.IQueuedJournalService;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/**
 * ZZ0001 and ZZ0003 on UpdateDB, and the journal reaching JournalDB.
 */
public class DatabaseAdaptersTest extends ServerContextTest {

	/**
	 * Sends a ZZ0001 request for the given app and client content version, with app major version
	 * fixed at 1, and returns only the response body.
	 */
	private JsonNode update(String appName, int contentMajor, int contentMinor) throws Exception {
		return transact("ZZ0001", request("ZZ0001", "{\"client_version\":\"" + appName + "\",\"os_type\":\"iOS\",\"os_version\":\"17\","
				+ "\"user_id\":\"u1\",\"app_major_version\":1,\"content_major_version\":" + contentMajor
				+ ",\"content_minor_version\":" + contentMinor + "}")).path("body");
	}

	@Test
	public void zz0001AnswersFromTheNewestVersionRowOrTheDefault() throws Exception {
		// Clearing APP1's rows first makes the default answer observable: with no version row,
		// app_result is false and app_major_version is 0.
		sql("update", "DELETE FROM UPDATE_VERSION WHERE APP_NAME = ?", "APP1");
		JsonNode none = update("APP1", 1, 3);
		assertFalse(none.path("app_result").getBooleanValue());
		assertEquals(0, none.path("app_major_version").getIntValue());

		sql("update", "INSERT INTO UPDATE_VERSION (APP_NAME, APP_MAJOR_VERSION, CONTENT_MAJOR_VERSION, CONTENT_MINOR_VERSION,"
				+ " APP_FILENAME, CONTENT_MAJOR_FILENAME, CONTENT_MINOR_FILENAME) VALUES (?, 1, 2, 0, ?, ?, ?)",
				"APP1", "app_1.zip", "content_2.0.zip", "content_2.0m.zip");
		// The second row is OS-specific and carries minor versions; the assertions below expect
		// its filenames and its app_minor_version of 1, not the first row's.
		sql("update", "INSERT INTO UPDATE_VERSION (APP_NAME, OS_NAME, APP_MAJOR_VERSION, APP_MINOR_VERSION, CONTENT_MAJOR_VERSION,"
				+ " CONTENT_MINOR_VERSION, APP_FILENAME, CONTENT_MAJOR_FILENAME, CONTENT_MINOR_FILENAME) VALUES (?, ?, 1, 1, 2, 1, ?, ?, ?)",
				"APP1", "iOS", "app_1.1.zip", "content_2.zip", "content_2.1.zip");

		JsonNode fromMajor = update("APP1", 1, 3);
		assertTrue(fromMajor.path("app_result").getBooleanValue());
		assertEquals("app_1.1.zip", fromMajor.path("app_filename").getTextValue());
		assertEquals("content_2.zip", fromMajor.path("content_major_filename").getTextValue());
		assertEquals("content_2.1.zip", fromMajor.path("content_minor_filename").getTextValue());
		assertEquals(1, fromMajor.path("app_minor_version").getIntValue());

		// A client already at content 2.0 gets empty text for the major content file but still the
		// 2.1 minor file, and meta_result comes back false.
		JsonNode fromMinor = update("APP1", 2, 0);
		assertEquals("", fromMinor.path("content_major_filename").getTextValue());
		assertEquals("content_2.1.zip", fromMinor.path("content_minor_filename").getTextValue());
		assertFalse(fromMinor.path("meta_result").getBooleanValue());
	}

	@Test
	public void zz0003RegistersAnUnknownDeviceThenAnswersItsFlags() throws Exception {
		// System.nanoTime makes the device id differ on each run, so the first ZZ0003 call meets a
		// device not yet in DEVICE.
		String device = "{\"os_type\":\"Android\",\"device_id\":\"DEV-" + System.nanoTime() + "\"}";
		JsonNode registered = transact("ZZ0003", request("ZZ0003", device)).path("body");
		assertFalse(registered.path("remote_wipe").getBooleanValue());

		// Pulls the DEV-<digits> id back out of the JSON text for use as a SQL parameter.
		String deviceId = device.replaceAll(".*\"(DEV-\\d+)\".*", "$1");
		// The registered USER_ID begins with the os_type, an underscore and the device id; its
		// first 11 characters are "Android_DEV".
		assertEquals("Android_DEV", ((String) sql("update", "SELECT USER_ID FROM DEVICE WHERE DEVICE_ID = ?", deviceId)).substring(0, 11));

		// Setting REMOTE_WIPE directly in the table shows the second call answers from the stored
		// row.
		sql("update", "UPDATE DEVICE SET REMOTE_WIPE = TRUE WHERE DEVICE_ID = ?", deviceId);
		JsonNode known = transact("ZZ0003", request("ZZ0003", device)).path("body");
		assertTrue(known.path("remote_wipe").getBooleanValue());
		assertFalse(known.path("access_limit").getBooleanValue());
	}

	@Test
	public void journalReachesJournalDbWhenFlushed() throws Exception {
		// Runs one transaction so a journal entry is queued; the JOURNAL count taken next is the
		// baseline.
		transact("ZZ0004", request("ZZ0004", "{\"file_count\":1}"));
		long before = ((Number) sql("journal", "SELECT COUNT(*) FROM JOURNAL")).longValue();

		IQueuedJournalService journal = context.getBean(IQueuedJournalService.class);
		long after = before;
		// Polls for up to 50 rounds of 100 ms, about 5 seconds, flushing each round, and stops as
		// soon as the count changes.
		for (int i = 0; i < 50 && after == before; i++) {
			Thread.sleep(100);
			journal.flush();
			after = ((Number) sql("journal", "SELECT COUNT(*) FROM JOURNAL")).longValue();
		}
		assertTrue(after > before);
		// The newest JOURNAL row by ID must carry the ZZ0004 trcode.
		assertEquals("ZZ0004", sql("journal", "SELECT TRCODE FROM JOURNAL ORDER BY ID DESC LIMIT 1"));
	}
}
