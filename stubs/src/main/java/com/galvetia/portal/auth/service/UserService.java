/*
 * Plain stand-in for the portal's sign-in service, which is not part of this product. It signs
 * nobody against a directory: it answers a user with the given id and no rights set.
 */
package com.galvetia.portal.auth.service;

import com.galvetia.smart.hybrid.adapter.impl.model.UserInfo;

import java.io.FileNotFoundException;
import java.security.GeneralSecurityException;

public class UserService {

	public UserInfo authenticate(String userId, String deviceId, String phoneNumber, String appKey, String osType,
			boolean emulator, boolean checkPhoneNumber) throws FileNotFoundException, GeneralSecurityException {
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setPhoneNumber(phoneNumber);
		return user;
	}
}
