/*
 * Handles transaction ZZ0006, the update check. It first applies the same lazily loaded license
 * check as the login adapter. It then looks up the latest published version for the app key, OS,
 * OS version, display type and tester flag, compares it with the version numbers the client sent,
 * and names the files the client should fetch. App, content and meta are judged separately. For
 * content and meta, a newer major version sends both the major and minor files, while a newer
 * minor version alone sends just the minor file. The reply body holds the filenames (empty when
 * nothing is needed), the three booleans and the latest version fields.
 */
package com.galvetia.smart.hybrid.adapter.impl;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.portal.auth.LicenseReader;
import com.galvetia.portal.auth.SmartUpdaterReader;
import com.galvetia.smart.hybrid.adapter.impl.model.SmartUpdaterVersion;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.adapter.api.Adapter;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;
import com.galvetia.smart.hybrid.adapter.header.HWHeader;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;
import com.galvetia.support.license.model.License;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.beans.factory.annotation.Autowired;

@Adapter(trcode=ZZ0006_ADT_Update.TRCODE)
public class ZZ0006_ADT_Update implements IAdapterJob {
	private static final String SUBSYSTEM = "IMPL";
	static final String TRCODE = "ZZ0006";
		
	private static final String CODE_DEFAULT = "0001";
	private static final String CODE_LICENSE = "1001";
	
	private ILogger logger = LoggerService.getLogger(ZZ0006_ADT_Update.class);
	@Autowired
	SmartUpdaterReader smartUpdaterReader;
	
	@Autowired
	LicenseReader licenseReader;
	/**
	 * Cached across calls; it stays null after a failed read, so the next request retries the
	 * read.
	 */
	License license = null;
	
	@Override
	public JsonAdaptorObject onProcess(JsonAdaptorObject obj) {
		JsonNode meta = obj.get(JsonAdaptorObject.TYPE.META);
		long transactionID = 0;
		
		try {
			transactionID = JsonUtil.getValue(meta, "TRANSACTION_ID");
		} catch (Exception ex) {
			transactionID = 0;
		}
		logger.debug(transactionID, "Start::onProcess()");	
		logger.debug(transactionID, "  > obj : " + obj);
		
		JsonNodeFactory factory = JsonNodeFactory.instance;
		JsonAdaptorObject retObject = null;
		
		// Only the license's presence and its app list matter here; the license number is not
		// read.
		if (this.license == null) {
			try {
				this.license = licenseReader.getLicense();
			} catch (Exception e) {
				logger.warn(transactionID, "Failed to read license!", e);
				this.license = null;
			}
		}
		
		try {
			JsonNode jsonNode = obj.get(JsonAdaptorObject.TYPE.REQUEST);
			JsonNode body = jsonNode.findPath("body");
			HWHeader headerInfo = new HWHeader(jsonNode.findPath("header"));
			
			String appKey = JsonUtil.getValue(body, "app_key");
			String osType = JsonUtil.getValue(body, "os_type");
			String osVersion = JsonUtil.getValue(body, "os_version");
			String displayType = JsonUtil.getValue(body, "display_type");
			// app_tester is read as a Boolean and passed unchanged to the version lookup.
			Boolean appTester = JsonUtil.getValue(body, "app_tester");
			
			logger.debug(transactionID, "app key > " + appKey);
			logger.debug(transactionID, "OS Type > " + osType);
			logger.debug(transactionID, "OS Version > " + osVersion);
			
			// A missing license or an unknown app key returns only a ZZ0006IMPL1001 result.
			if (this.license == null || this.license.containsApp(appKey) == false) {
				logger.error(transactionID, "[FATAL] LICENSE VIOLATION! Can't find appKey in your license!");
				retObject = new JsonAdaptorObject();
				retObject.put(JsonAdaptorObject.TYPE.RESULT, new SimpleJsonResponse(false, (ZZ0006_ADT_Update.TRCODE + ZZ0006_ADT_Update.SUBSYSTEM + ZZ0006_ADT_Update.CODE_LICENSE), "Can't find appKey in your license!", null).toJson());
				return retObject;
			}
			
			SmartUpdaterVersion updaterVersion = smartUpdaterReader.getLatestVersion(appKey, osType, osVersion, displayType, appTester);
			
			// Parses the client's version numbers from the same body node located above.
			SmartUpdaterVersion updaterClientVersion = toVersion(jsonNode.findPath("body"));
			
			logger.debug(transactionID, "Client > " + updaterClientVersion.toString());
			logger.debug(transactionID, "Latest > " + updaterVersion.toString());
			
			// The three checks are independent, so a reply may name the app file alone, or content
			// and meta files without an app file.
			boolean appResult = updaterClientVersion.isUpdateApp(updaterVersion);
			boolean contentResult = updaterClientVersion.isUpdateContent(updaterVersion);
			boolean metaResult = updaterClientVersion.isUpdateMeta(updaterVersion);
			
			ObjectNode resNode = new ObjectNode(factory);
			// objectNode() creates a detached node from the factory; it becomes the body only when
			// it is put under "body" below.
			ObjectNode resBody = resNode.objectNode();
			
			String app_filename = "";
			String content_major_filename = "";
			String content_minor_filename = "";
			String meta_major_filename = "";
			String meta_minor_filename = "";
			
			logger.debug(transactionID, "appResult : " + appResult);
			logger.debug(transactionID, "contentResult : " + contentResult);
			logger.debug(transactionID, "metaResult : " + metaResult);
			
			if (appResult == true) {
				app_filename += updaterVersion.getAppFilename();
			}
			if (contentResult == true) {
				// For example, client content 2.5 against latest 3.0 sends both files, and client
				// 3.1 against latest 3.4 sends only the minor file. A client major version above
				// the latest sends nothing, even when contentResult is true.
				if (updaterClientVersion.getContentMajorVersion() < updaterVersion.getContentMajorVersion()) {
					content_major_filename = updaterVersion.getContentMajorFilename();
					content_minor_filename = updaterVersion.getContentMinorFilename();
				} else if (updaterClientVersion.getContentMajorVersion() == updaterVersion.getContentMajorVersion()) {
					if (updaterClientVersion.getContentMinorVersion() < updaterVersion.getContentMinorVersion()) {
						content_minor_filename = updaterVersion.getContentMinorFilename();
					}
				}
			}
			if (metaResult == true) {
				// Applies the same major-then-minor rule as the content check, using the meta
				// version numbers.
				if (updaterClientVersion.getMetaMajorVersion() < updaterVersion.getMetaMajorVersion()) {
					meta_major_filename = updaterVersion.getMetaMajorFilename();
					meta_minor_filename = updaterVersion.getMetaMinorFilename();
				} else if (updaterClientVersion.getMetaMajorVersion() == updaterVersion.getMetaMajorVersion()) {
					if (updaterClientVersion.getMetaMinorVersion() < updaterVersion.getMetaMinorVersion()) {
						meta_minor_filename = updaterVersion.getMetaMinorFilename();
					}	
				}
			}

			resBody.put("app_filename", app_filename);
			resBody.put("content_major_filename", content_major_filename);
			resBody.put("content_minor_filename", content_minor_filename);
			resBody.put("meta_major_filename", meta_major_filename);
			resBody.put("meta_minor_filename", meta_minor_filename);
			
			resBody.put("app_result", appResult);
			resBody.put("content_result", contentResult);
			resBody.put("meta_result", metaResult);
			
			// Writes the latest version's fields into the same body, next to the filenames and
			// flags.
			updaterVersion.setVersionToJson(resBody);

			headerInfo.setResult(true);
			resNode.put("body", resBody);
			
			retObject = new JsonAdaptorObject();
			// The header is added to resNode after setResult(true), so it reports success.
			headerInfo.buildJsonHeader(resNode);
			
			retObject.put(JsonAdaptorObject.TYPE.RESPONSE, resNode);
			retObject.put(JsonAdaptorObject.TYPE.RESULT, SimpleJsonResponse.getSimpleSuccessResponse().toJson());
		} catch (Exception e) {
			logger.error(transactionID, "Exception to update : ", e);
			retObject = new JsonAdaptorObject();
			retObject.put(JsonAdaptorObject.TYPE.RESULT, 
					new SimpleJsonResponse(false, (ZZ0006_ADT_Update.TRCODE + ZZ0006_ADT_Update.SUBSYSTEM + ZZ0006_ADT_Update.CODE_DEFAULT), e.getLocalizedMessage(), null).toJson());
		} finally {
			logger.debug(transactionID, "  > RV(resObj) : " + retObject);		
			logger.debug(transactionID, "End::onProcess()");
		}
		
		return retObject;
	}

	@Override
	public JsonAdaptorObject onPostProcess(JsonAdaptorObject arg0) {
		return null;
	}

	@Override
	public JsonAdaptorObject onPreProcess(JsonAdaptorObject arg0) {
		return null;
	}
	
	/**
	 * A field that is missing or can't be read as an int becomes 0. For example, a body holding
	 * only app_major_version 2 gives app 2.0.0 and zero for every content and meta number.
	 */
	SmartUpdaterVersion toVersion(JsonNode body)
	{
		return new SmartUpdaterVersion(  body.findPath("app_major_version").getValueAsInt(0)
										,body.findPath("app_minor_version").getValueAsInt(0)
										,body.findPath("app_build_version").getValueAsInt(0)
										,body.findPath("content_major_version").getValueAsInt(0)
										,body.findPath("content_minor_version").getValueAsInt(0)
										,body.findPath("meta_major_version").getValueAsInt(0)
										,body.findPath("meta_minor_version").getValueAsInt(0));		
	}
	
}
