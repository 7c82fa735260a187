/*
 * Answers the ZZ0006 update check by comparing the client's app, content and meta versions from
 * the request body with the latest version the updater reader returns for that app key, OS, OS
 * version, display type and tester flag. The license is read once into an instance field and must
 * contain the app key before any version lookup runs. Only parts that need replacing get file
 * names, and only app and content files also get S3 download URLs. Any exception in the main flow
 * becomes a failed RESULT carrying a system-exception code instead of propagating.
 */
package com.galvetia.smart.hybrid.adapter.impl.custom.coway;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.portal.auth.LicenseReader;
import com.galvetia.portal.auth.SmartUpdaterReader;
import com.galvetia.smart.hybrid.adapter.impl.model.SmartUpdaterVersion;
import com.galvetia.smart.common.config.SmartConfig;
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

@Adapter(trcode = "ZZ0006")
public class ZZ0006_ADT_Update implements IAdapterJob{
	/**
	 * INTERNAL DEFINITION
	 */	
	private static final String _ERROR_PREFIX = "IMPL";
	/**
	 * Error codes join transaction code, prefix and number, so an unlicensed key reports
	 * "ZZ0006IMPL1001" and a caught exception reports "ZZ0006IMPL0001".
	 */
	private static final String _TRCODE = "ZZ0006";
	
	private static final String _SYSTEM_EXCEPTION = "0001";
	private static final String _NO_APPKEY = "1001";
	
	private ILogger logger = LoggerService.getLogger(ZZ0006_ADT_Update.class);
	
	@Autowired SmartUpdaterReader smartUpdaterReader;
	@Autowired LicenseReader licenseReader;

	/**
	 * Shared by every call on this instance: loaded on the first call and tried again on each call
	 * while it stays null, but never reread once set.
	 */
	License license = null;

	/**
	 * INTERFACE IMPLEMENTATION
	 */	
	@Override
	public JsonAdaptorObject onProcess(JsonAdaptorObject obj) {
		
		// JSON RECEIVE
		JsonNode sessionReqNode = obj.get(JsonAdaptorObject.TYPE.META);
		
		// The transaction ID only tags log lines, so a missing or unreadable TRANSACTION_ID falls
		// back to 0 rather than failing the request.
		long tID = 0L;
		try {
			tID = JsonUtil.getValue(sessionReqNode, "TRANSACTION_ID");
		} catch ( Exception e ) {
			tID = 0L;
		}
	

		logger.debug(tID, "Start::onProcess()");
		logger.debug(tID, "  > obj : " + obj);


		/**
		 * VARIABLE DEFINITION
		 */
		JsonNodeFactory factory = JsonNodeFactory.instance;
		JsonAdaptorObject resObj = null;
		
		
		// A failed read is only logged, which leaves license null and makes the check below reject
		// every request with the no-appkey code until a later read succeeds.
		if ( license == null ) {
			try {
				license = licenseReader.getLicense();
			} catch ( Exception e) {
				logger.warn(tID, "Failed to read license!", e);
				license = null;
			}
		}
		
		try {
			// 요청구간 확인
			JsonNode reqRootNode = obj.get(JsonAdaptorObject.TYPE.REQUEST);

			// findPath returns the first "body" found anywhere under the request root, not only a
			// direct child.
			JsonNode reqBodyNode = reqRootNode.findPath("body");
			HWHeader resHeader = new HWHeader(reqRootNode.findPath("header"));
			
			String appKey = JsonUtil.getValue(reqBodyNode, "app_key");
			String osType = JsonUtil.getValue(reqBodyNode, "os_type");
			String osVersion = JsonUtil.getValue(reqBodyNode, "os_version");
			String displayType = JsonUtil.getValue(reqBodyNode, "display_type");
			// A value of another type throws here. The outer catch turns that into a
			// SYSTEM_EXCEPTION result.
			Boolean tester = JsonUtil.getValue(reqBodyNode, "app_tester");

			
			logger.debug(tID, "app key > " + appKey);
			logger.debug(tID, "OS Type > " + osType);
			logger.debug(tID, "OS Version > " + osVersion);
			
			// This early return puts only a RESULT entry in the reply, with no RESPONSE body or
			// header.
			if ( license == null || license.containsApp(appKey) == false ) {
				logger.error(tID, "[FATAL] LICENSE VIOLATION! Can't find appKey in your license!");
				
				resObj = new JsonAdaptorObject();
				resObj.put(JsonAdaptorObject.TYPE.RESULT, new SimpleJsonResponse(false, _TRCODE + _ERROR_PREFIX + _NO_APPKEY, "Can't find appKey in your license!", null)
								.toJson());
				return resObj;
			}
			
			
			SmartUpdaterVersion latestVersion = smartUpdaterReader.getLatestVersion(appKey, osType, osVersion, displayType, tester);
			
			// Version fields absent from the body read as 0, so a client sending none compares as
			// 0.0.0 against the latest version.
			SmartUpdaterVersion clientVersion = getVersion(reqRootNode.findPath("body"));
			
			logger.debug(tID, "Client > " + clientVersion.toString());
			logger.debug(tID, "Latest > " + latestVersion.toString());
			
			boolean appResult = clientVersion.isUpdateApp(latestVersion);
			boolean contentResult = clientVersion.isUpdateContent(latestVersion);
			boolean metaResult = clientVersion.isUpdateMeta(latestVersion);
			
			ObjectNode resRootNode = new ObjectNode(factory);
			ObjectNode resBodyNode = resRootNode.objectNode();
			
			String appFilename = "";
			String contentMajorFilename = "";
			String contentMinorFilename = "";
			String metaMajorFilename = "";
			String metaMinorFilename = "";
			
			logger.debug(tID, "appResult : " + appResult);
			logger.debug(tID, "contentResult : " + contentResult);
			logger.debug(tID, "metaResult : " + metaResult);
			
			String s3AppURL = "";
			String s3ContentsMajorURL = "";
			String s3ContentsMinorURL = "";
			
			// The three flags are also echoed in the body, so a client can see what changed even
			// where no file name is filled.
			if ( appResult ) {
				//App버전교체
				appFilename += latestVersion.getAppFilename();	
				
				s3AppURL = s3DownloadURL(osType, "app", displayType, appFilename);
			}
			
			// A major bump sends both major and minor files, since the new major needs its
			// matching minor. For example client 2.3 against latest 3.0 gets both names and URLs,
			// while 3.0 against 3.1 gets only the minor one. If the flag is set but neither branch
			// matches, both names stay empty.
			if ( contentResult ) {
				//ContentMajor버전교체
				if ( clientVersion.getContentMajorVersion() < latestVersion.getContentMajorVersion() ) {
					contentMajorFilename = latestVersion.getContentMajorFilename();
					contentMinorFilename = latestVersion.getContentMinorFilename();
					
					s3ContentsMajorURL = s3DownloadURL(osType, "content", displayType, contentMajorFilename);
					s3ContentsMinorURL = s3DownloadURL(osType, "content", displayType, contentMinorFilename);
				}

				//ContentMinor버전교체
				else if ( clientVersion.getContentMajorVersion() == latestVersion.getContentMajorVersion() &&  
						clientVersion.getContentMinorVersion() < latestVersion.getContentMinorVersion() ) {
					
					contentMinorFilename = latestVersion.getContentMinorFilename();
					s3ContentsMinorURL = s3DownloadURL(osType, "content", displayType, contentMinorFilename);
				}

			}
			
			// Meta follows the same major-then-minor rule as content, but only file names are
			// returned and no download URLs are built.
			if ( metaResult ) {
				// MetaMajor버전교체
				if ( clientVersion.getMetaMajorVersion() < latestVersion.getMetaMajorVersion() ) {
					metaMajorFilename = latestVersion.getMetaMajorFilename();
					metaMinorFilename = latestVersion.getMetaMinorFilename();
				}
				
				// MetaMinor버전교체
				else if ( clientVersion.getMetaMajorVersion() == latestVersion.getMetaMajorVersion() &&
						clientVersion.getMetaMinorVersion() < latestVersion.getMetaMinorVersion() ) {
					
					metaMinorFilename = latestVersion.getMetaMinorFilename();					
				}
			}
			
			
			// Every key is always written, with empty strings for parts that need no update, so
			// the client sees a fixed set of fields.
			resBodyNode.put("app_filename", appFilename);
			resBodyNode.put("content_major_filename", contentMajorFilename);
			resBodyNode.put("content_minor_filename", contentMinorFilename);
			resBodyNode.put("meta_major_filename", metaMajorFilename);
			resBodyNode.put("meta_minor_filename", metaMinorFilename);
			
			resBodyNode.put("app_result", appResult);
			resBodyNode.put("content_result", contentResult);
			resBodyNode.put("meta_result", metaResult);
			
			resBodyNode.put("appDownloadUrl", s3AppURL);
			resBodyNode.put("contentsMajorDownloadUrl", s3ContentsMajorURL);
			resBodyNode.put("contentsMinorDownloadUrl", s3ContentsMinorURL);
			
			latestVersion.setVersionToJson(resBodyNode);

			
			// The body is attached before the header is built into the same root node, and the
			// success RESULT goes alongside the RESPONSE.
			resHeader.setResult(true);
			
			resRootNode.put("body", resBodyNode);
			
			resObj = new JsonAdaptorObject();
			resHeader.buildJsonHeader(resRootNode);
			
			resObj.put(JsonAdaptorObject.TYPE.RESPONSE, resRootNode);
			resObj.put(JsonAdaptorObject.TYPE.RESULT, 
					SimpleJsonResponse.getSimpleSuccessResponse().toJson()
					);

			return resObj;
		} catch (Exception e) {
			logger.error(tID, "Exception to update : ", e); 

			// The failure message is the exception's localized message, which can be null.
			resObj = new JsonAdaptorObject();
			resObj.put(JsonAdaptorObject.TYPE.RESULT, 
					new SimpleJsonResponse(false, _TRCODE + _ERROR_PREFIX + _SYSTEM_EXCEPTION, e.getLocalizedMessage(), null).toJson()
					);

			return resObj;
		} finally {
			logger.debug(tID, "  > RV(resObj) : " + resObj);
			logger.debug(tID, "End::onProcess()");
		}
		
	}

	@Override
	public JsonAdaptorObject onPostProcess(JsonAdaptorObject obj) {
		// Neither hook does any work here; both return null.
		return null;
	}

	@Override
	public JsonAdaptorObject onPreProcess(JsonAdaptorObject obj) {
		return null;
	}
	
	/**
	 * Each value is found with findPath anywhere under the given node, and getValueAsInt(0) yields
	 * 0 when the field is absent.
	 */
	SmartUpdaterVersion getVersion(JsonNode node) {
		return new SmartUpdaterVersion(
				node.findPath("app_major_version").getValueAsInt(0), 
				node.findPath("app_minor_version").getValueAsInt(0), 
				node.findPath("app_build_version").getValueAsInt(0),
				node.findPath("content_major_version").getValueAsInt(0),
				node.findPath("content_minor_version").getValueAsInt(0), 
				node.findPath("meta_major_version").getValueAsInt(0), 
				node.findPath("meta_minor_version").getValueAsInt(0));
	}
	/**
	 * S3에 저장 되어 있는 파일들의 download url을 생성한다
	 * @param osType
	 * @param type
	 * @param displayType
	 * @param fileName
	 * @return
	 */
	public String s3DownloadURL (String osType, String type, String displayType, String fileName) throws Exception {
		String s3DownloadURL = "";
		
		// A null or empty file name yields an empty URL, which is what the body carries for parts
		// with nothing to download.
		if (!(fileName==null||"".equals(fileName))) {// 해당파일이 있을때에만 URL을 내려준다
						
			String s3DownloadRootUrl = SmartConfig.getString("cloud.aws.s3.url");
			String s3RootDir = SmartConfig.getString("cloud.aws.s3.root.dir");
			String s3Path = s3RootDir + "/Download/" + osType;
			// Content files are grouped by display type, while other types use the type name as
			// the folder. With root dir "r", OS "ios", display "tab" and file "c.zip", content
			// gives "<url>/r/Download/ios/appcontents/tab/c.zip" and app gives
			// "<url>/r/Download/ios/app/c.zip".
			if ("content".equalsIgnoreCase(type)) {// Content 와 Meta/APP 은 다르게 디자인한다
				s3Path = s3Path + "/appcontents/" + displayType;	
			}
			else {
				s3Path = s3Path + "/" + type ; // meta와 app은 그래도 둔다
			}
			// The root URL and root dir come from SmartConfig on each call and are joined with
			// "/", so neither should end in a slash or an extra one appears.
			s3DownloadURL = s3DownloadRootUrl + "/" + s3Path + "/" + fileName;
		} 
			
		return s3DownloadURL;
	}
}
