package com.galvetia.smart.journal;

/**
 * Adds an explicit flush for services that hold journals in memory before storing them.
 */
public interface IQueuedJournalService extends IJournalService{
	
	/**
	 * Flushing internal queued data if it exists
	 * 
	 */
	void flush();
}
