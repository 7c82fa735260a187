/*
 * Deprecated IJournalService implementation whose keep method has an empty body.
 */
package com.galvetia.smart.journal;

@Deprecated
public class DBJournalService implements IJournalService {

	@Override
	public void keep(JournalInfo obj) {
	}
}
