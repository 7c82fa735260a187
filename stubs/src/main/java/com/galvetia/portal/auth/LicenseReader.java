/*
 * Stand-in for the licence server's reader. There is no licence server here, so it always refuses:
 * LOGIN and ZZ0006 answer with their licence error.
 */
package com.galvetia.portal.auth;

import com.galvetia.support.license.model.License;

import java.security.GeneralSecurityException;

public class LicenseReader {

	public License getLicense() throws GeneralSecurityException {
		throw new GeneralSecurityException("No licence server: the licence is refused.");
	}
}
