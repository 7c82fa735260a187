/*
 * Contract for journal sinks: keep receives one JournalInfo entry to record.
 */
package com.galvetia.smart.journal;

public interface IJournalService {
	void keep(JournalInfo obj);
}
