/*
 * Checks BaseJob.isRunningJob on yyyyMMddHHmmss stamps: only state RUN with the two stamps at most
 * five minutes apart counts. So 12:00:00 to 12:05:00 passes, 12:05:01 fails, and a null stamp
 * fails.
 */
package com.galvetia.smart.portal.admin.protocol.batch.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BaseJobTest {

	@Test
	public void aJobRunsOnlyInRunStateWithinFiveMinutesOfItsLastRun() {
		assertTrue(BaseJob.isRunningJob("RUN", "20260101120000", "20260101120500"));
		assertFalse(BaseJob.isRunningJob("RUN", "20260101120000", "20260101120501"));
		assertFalse(BaseJob.isRunningJob("SUCCESS", "20260101120000", "20260101120100"));
		assertFalse(BaseJob.isRunningJob("RUN", null, "20260101120100"));
	}
}
