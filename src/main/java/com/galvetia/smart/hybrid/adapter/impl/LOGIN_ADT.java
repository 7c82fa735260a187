/*
 * Handles the LOGIN transaction: reads device and user fields from the request body, checks the
 * request's app key against a license that is loaded once and kept in a field, then asks
 * UserService to authenticate and builds the reply. On success the reply carries a RESPONSE node
 * (header plus user flags in the body) and a META node echoing the device and user details. On
 * failure only a RESULT node is set. Every error code is TRCODE plus SUBSYSTEM plus a four-digit
 * suffix, so "LOGIN" + "IMPL" + "1001" gives "LOGINIMPL1001".
 */
package com.galvetia.smart.hybrid.adapter.impl;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.portal.auth.LicenseReader;
import com.galvetia.smart.hybrid.adapter.impl.model.UserInfo;
import com.galvetia.portal.auth.service.UserService;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.adapter.api.Adapter;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;
import com.galvetia.smart.hybrid.adapter.header.HWHeader;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;
import com.galvetia.support.license.model.License;

import java.io.FileNotFoundException;
import java.security.GeneralSecurityException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The trcode value is TRCODE, the same "LOGIN" string that starts every error code built below.
 */
@Adapter(trcode=LOGIN_ADT.TRCODE)
public class LOGIN_ADT implements IAdapterJob {
	private ILogger logger = LoggerService.getLogger(LOGIN_ADT.class);
	static final String TRCODE = "LOGIN";
	private static final String SUBSYSTEM = "IMPL";
	
	private static final String CODE_DEFAULT = "0001";
	private static final String CODE_LICENSE = "1001";
	
	private static final String CODE_NOT_FOUND = "0404";
	private static final String CODE_BAD_REQUEST = "0400";
	private static final String CODE_ILLEGAL_STATE = "0417";
	private static final String CODE_FORBIDDEN = "0403";
	private static final String CODE_SECURITY = "0401";

	@Autowired
	UserService userService;
	
	@Autowired
	LicenseReader licenseReader;
	/**
	 * Cached license shared by all calls on this instance; it is left null when loading fails, so
	 * a later call tries the read again.
	 */
	License license = null;
	
	@Override
	public JsonAdaptorObject onPreProcess(JsonAdaptorObject obj) {
		return null;
	}
	
	@Override
	public JsonAdaptorObject onProcess(JsonAdaptorObject obj) {
		JsonAdaptorObject retObject = null;
		JsonNode meta = obj.get(JsonAdaptorObject.TYPE.META);
		
		// Placeholder that is replaced by the license number whenever a license is present.
		String licenseNo = "null";
		
		long transactionID = 0;
		// A missing or unreadable TRANSACTION_ID falls back to 0, which is used only to tag log
		// lines.
		try {
			transactionID = JsonUtil.getValue(meta, "TRANSACTION_ID");
		} catch (Exception e) {
			transactionID = 0;
		}
		logger.debug(transactionID, "Start::onProcess()");	
		logger.debug(transactionID, "  > obj : " + obj);
		JsonNodeFactory factory = JsonNodeFactory.instance;
		
		String appKey = null, deviceId = null, userId = null, phoneNumber = null, osType = null;
		boolean emulFlag = false, manualFlag = false;
		
		SimpleJsonResponse jsonResponse = null;
		
		// Reads the license only while the field is null; a failed read nulls the field, so the
		// license check below rejects this request and the next call retries.
		if (this.license == null) {
			try {
				this.license = licenseReader.getLicense();
				licenseNo = this.license.getLicenseNo();
			} catch (Exception e) {
				logger.warn(transactionID, "Failed to read license!", e);
				this.license = null;
			}
		} else {
			licenseNo = this.license.getLicenseNo();
		}
		
		try {
			String staticHeader = LOGIN_ADT.TRCODE + LOGIN_ADT.SUBSYSTEM;
			
			JsonNode jsonNode = obj.get(JsonAdaptorObject.TYPE.REQUEST);
			JsonNode body = jsonNode.path("body");
			HWHeader headerInfo = new HWHeader(jsonNode.path("header"));
			
			// get() on an absent key returns null, so a request missing any of these seven fields
			// throws NullPointerException, which the outer catch reports as LOGINIMPL0001.
			osType = body.get("os_type").getTextValue();
			deviceId = body.get("device_id").getTextValue();
			appKey = body.get("app_key").getTextValue();
			userId = body.get("user_id").getTextValue();
			phoneNumber = body.get("phone_number").getTextValue();
			emulFlag = body.get("emulator_flag").getBooleanValue();
			manualFlag = body.get("manual_phone_number").getBooleanValue();
			
			logger.debug(transactionID, "app key > " + appKey);
			logger.debug(transactionID, "OS Type > " + osType);
			logger.debug(transactionID, "device ID > " + deviceId);
			logger.debug(transactionID, "user ID > " + userId);
			logger.debug(transactionID, "phone number > " + phoneNumber);
			logger.debug(transactionID, "emulator_flag > " + emulFlag);
			
			// A missing license and an app key not in the license both give LOGINIMPL1001, with no
			// RESPONSE or META node.
			if (this.license == null || this.license.containsApp(appKey) == false) {
				logger.error(transactionID, "[FATAL] LICENSE VIOLATION! Can't find appKey in your license!");
				retObject = new JsonAdaptorObject();
				jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_LICENSE), "Can't find appKey in your license!", null);
				retObject.put(JsonAdaptorObject.TYPE.RESULT, jsonResponse.toJson());
				return retObject;
			}
			
			retObject = new JsonAdaptorObject();
			
			try {
				// The last argument is the inverse of manual_phone_number: it is true when the
				// client did not enter the number by hand.
				UserInfo user = userService.authenticate(userId, deviceId, phoneNumber, appKey, osType, emulFlag, (manualFlag == false));
				// A null user is reported as LOGINIMPL0001; headerInfo is updated, but no RESPONSE
				// node is added in this branch.
				if (user == null) {
					headerInfo.setResult(false);
					headerInfo.setErrorCode(staticHeader + CODE_DEFAULT);
					
					jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_DEFAULT), "No Response!", null);
					logger.warn(transactionID, "Failed to get a user info!");
				} else {					
					ObjectNode resNode = factory.objectNode();
					ObjectNode resBody = resNode.putObject("body");
					
					ObjectNode resMetaNode = factory.objectNode();
					
					headerInfo.setResult(true);
					// setResult(true) runs before the header is written, so the header in the
					// reply reports success.
					headerInfo.buildJsonHeader(resNode);
					
					JsonUtil.putValue(resBody, "user_type", user.getUserType());
					JsonUtil.putValue(resBody, "company_id", user.getCompanyId());
					JsonUtil.putValue(resBody, "license_no", licenseNo);
					JsonUtil.putValue(resBody, "remote_wipe", user.isRemoteWipe());
					// The client-facing key access_limit carries the user's isLoss() flag.
					JsonUtil.putValue(resBody, "access_limit", user.isLoss());
					JsonUtil.putValue(resBody, "attachment_download", user.isDownload());
					JsonUtil.putValue(resBody, "app_tester", user.isTester());
					
					// The META node repeats the attachment flag and the request's identifiers,
					// with phone_number renamed to mobile_number.
					JsonUtil.putValue(resMetaNode, "attachment_download", user.isDownload());
					JsonUtil.putValue(resMetaNode, "device_id", deviceId);
					JsonUtil.putValue(resMetaNode, "user_id", userId);
					JsonUtil.putValue(resMetaNode, "os_type", osType);
					JsonUtil.putValue(resMetaNode, "mobile_number", phoneNumber);
					
					retObject.put(JsonAdaptorObject.TYPE.RESPONSE, resNode);
					retObject.put(JsonAdaptorObject.TYPE.META, resMetaNode);
					jsonResponse = SimpleJsonResponse.getSimpleSuccessResponse();
					logger.debug(transactionID, "Success to get a user info : " + user.getUserId());
				}
			} catch (FileNotFoundException e) {
				jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_NOT_FOUND), e.getLocalizedMessage(), null);
			} catch (IllegalArgumentException e) {
				jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_BAD_REQUEST), e.getLocalizedMessage(), null);
			} catch (IllegalStateException e) {
				jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_ILLEGAL_STATE), e.getLocalizedMessage(), null);
			} catch (SecurityException e) {
				jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_FORBIDDEN), e.getLocalizedMessage(), null);
			} catch (GeneralSecurityException e) {
				jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_SECURITY), e.getLocalizedMessage(), null);
			}
			
			retObject.put(JsonAdaptorObject.TYPE.RESULT, jsonResponse.toJson());
			return retObject;
		} catch (Exception e) {
			logger.error(transactionID, "Exception to login : ", e);
			
			retObject = new JsonAdaptorObject();
			jsonResponse = new SimpleJsonResponse(false, (LOGIN_ADT.TRCODE + LOGIN_ADT.SUBSYSTEM + LOGIN_ADT.CODE_DEFAULT), e.getLocalizedMessage(), null);
			retObject.put(JsonAdaptorObject.TYPE.RESULT, jsonResponse.toJson());
			return retObject;
		} finally {
			logger.debug(transactionID, "  > RV(resObj) : " + retObject);		
			logger.debug(transactionID, "End::onProcess()");
		}
	}

	@Override
	public JsonAdaptorObject onPostProcess(JsonAdaptorObject obj) {
		return null;
	}
}
