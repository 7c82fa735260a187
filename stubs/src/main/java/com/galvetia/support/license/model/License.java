/*
 * Stand-in for the licence model of the licence server, which is not part of this product.
 * Nothing in the server builds one: LicenseReader always refuses. Only a test builds a License.
 */
package com.galvetia.support.license.model;

import java.util.Arrays;
import java.util.List;

public class License {
	private final String licenseNo;
	private final List<String> appKeys;

	public License(String licenseNo, String... appKeys) {
		this.licenseNo = licenseNo;
		this.appKeys = Arrays.asList(appKeys);
	}

	public String getLicenseNo() {
		return licenseNo;
	}

	public boolean containsApp(String appKey) {
		return appKeys.contains(appKey);
	}
}
