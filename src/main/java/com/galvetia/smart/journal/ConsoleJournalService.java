/*
 * Journal service that prints each entry's toString line to standard output.
 */
package com.galvetia.smart.journal;

public class ConsoleJournalService implements IJournalService{


	@Override
	public void keep(JournalInfo obj) {
		System.out.println("[Console Journal]" + obj.toString());
	}
	
}
