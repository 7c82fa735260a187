/*
 * Checks SmartUpdaterVersion comparisons between a client version and a server version, each built
 * from seven ints: three app parts, content major and minor, then meta major and minor.
 */
package com.galvetia.smart.hybrid.adapter.impl.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmartUpdaterVersionTest {

	@Test
	public void appUpdatesOnlyToANewerPackedVersion() {
		// Client app version 1.2.3, with content and meta all zero.
		SmartUpdaterVersion client = new SmartUpdaterVersion(1, 2, 3, 0, 0, 0, 0);

		assertTrue(client.isUpdateApp(new SmartUpdaterVersion(1, 3, 0, 0, 0, 0, 0)));
		assertTrue(client.isUpdateApp(new SmartUpdaterVersion(2, 0, 0, 0, 0, 0, 0)));
		assertFalse(client.isUpdateApp(new SmartUpdaterVersion(1, 2, 3, 0, 0, 0, 0)));
		// 1.1.999 is older than 1.2.3: the middle part decides before the last, whatever its size.
		assertFalse(client.isUpdateApp(new SmartUpdaterVersion(1, 1, 999, 0, 0, 0, 0)));
		// isSameApp looks only at the first three values; the differing content and meta parts are
		// ignored.
		assertTrue(client.isSameApp(new SmartUpdaterVersion(1, 2, 3, 9, 9, 9, 9)));
		assertFalse(client.isSameApp(new SmartUpdaterVersion(1, 2, 4, 0, 0, 0, 0)));
	}

	@Test
	public void contentAndMetaUpdateOnMajorThenMinor() {
		SmartUpdaterVersion client = new SmartUpdaterVersion(0, 0, 0, 3, 10, 2, 5);

		assertTrue(client.isUpdateContent(new SmartUpdaterVersion(0, 0, 0, 4, 0, 0, 0)));
		assertTrue(client.isUpdateContent(new SmartUpdaterVersion(0, 0, 0, 3, 11, 0, 0)));
		assertFalse(client.isUpdateContent(new SmartUpdaterVersion(0, 0, 0, 3, 10, 0, 0)));
		// Content 2.99 is older than 3.10: the major decides first, and the minor only breaks a
		// tie.
		assertFalse(client.isUpdateContent(new SmartUpdaterVersion(0, 0, 0, 2, 99, 0, 0)));

		assertTrue(client.isUpdateMeta(new SmartUpdaterVersion(0, 0, 0, 0, 0, 2, 6)));
		// Meta 1.999 is below 2.5 for the same reason.
		assertFalse(client.isUpdateMeta(new SmartUpdaterVersion(0, 0, 0, 0, 0, 1, 999)));
		assertTrue(client.isSameMeta(new SmartUpdaterVersion(0, 0, 0, 0, 0, 2, 5)));
		assertTrue(client.isSameContent(new SmartUpdaterVersion(0, 0, 0, 3, 10, 0, 0)));
		assertFalse(client.isSameContent(new SmartUpdaterVersion(0, 0, 0, 3, 11, 0, 0)));
	}
}
