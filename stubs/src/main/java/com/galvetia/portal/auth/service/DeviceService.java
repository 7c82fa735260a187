/*
 * Plain stand-in for the portal's device activation, which is not part of this product. Every
 * device is activated as a device of the one type it knows.
 */
package com.galvetia.portal.auth.service;

import java.io.FileNotFoundException;

public class DeviceService {
	public static final String DEVICE_TYPE = "MOBILE";

	public String activate(String deviceId, String authNo, String phoneNumber) throws FileNotFoundException {
		return DEVICE_TYPE;
	}
}
