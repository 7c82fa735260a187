/*
 * Answers a client's update check. It reads the client's current app, content and meta versions
 * from the request body and looks up the latest version for the client's app, OS and user in the
 * database. It then reports what the client should download. For each of content and meta, it
 * decides whether to send both the major and minor files or only the minor file. It also echoes
 * the request header back with result set to true. Any failure becomes a failure result with no
 * response body.
 */
package com.galvetia.smart.hybrid.adapter.impl;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.db.dao.DBDao;
import com.galvetia.smart.db.type.DBMap;
import com.galvetia.smart.db.type.DBSqlParameter;
import com.galvetia.smart.hybrid.adapter.api.Adapter;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;
import com.galvetia.smart.hybrid.adapter.header.HWHeader;
import com.galvetia.smart.hybrid.adapter.impl.model.SmartUpdaterVersion;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered for trcode ZZ0001; the Adapter annotation is itself a Spring component, so the
 * instance is container-managed and gDBDao is injected.
 */
@Adapter(trcode = "ZZ0001")
public class ZZ0001_ADT_SmartUpdate implements IAdapterJob {

	private ILogger logger = LoggerService.getLogger(ZZ0001_ADT_SmartUpdate.class);

	private static final String TRCODE = "ZZ0001";
	private static final String TYPE_CODE = "IMPL";
	/**
	 * TRCODE, TYPE_CODE and ERROR_SEQ join to form the error code ZZ0001IMPL0001 used in the
	 * failure result.
	 */
	private static final String ERROR_SEQ = "0001";

	@Autowired
	DBDao gDBDao;

	public ZZ0001_ADT_SmartUpdate() {
	}

	@Override
	public JsonAdaptorObject onPreProcess(JsonAdaptorObject obj) {
		return null;
	}

	@Override
	public JsonAdaptorObject onProcess(JsonAdaptorObject obj) {
		JsonNode metaNode = obj.get(JsonAdaptorObject.TYPE.META);
		long tranId = 0;
		try {
			// The transaction id only tags log lines; a missing or unreadable value falls back to
			// 0.
			tranId = JsonUtil.getValue(metaNode, "TRANSACTION_ID");
		} catch (Exception e) {
			tranId = 0;
		}
		logger.debug(tranId, "Start::onProcess()");
		logger.debug(tranId, "  > obj : " + obj);

		JsonNodeFactory factory = JsonNodeFactory.instance;
		JsonAdaptorObject resObj = null;

		try {
			JsonNode node = obj.get(JsonAdaptorObject.TYPE.REQUEST);
			HWHeader header = new HWHeader(node.findPath("header"));

			String osName = node.findPath("body").findPath("os_type").getValueAsText();
			String osVersion = node.findPath("body").findPath("os_version").getValueAsText();
			// client_version is read into appName and used as the app criterion of the version
			// query.
			String appName = node.findPath("body").findPath("client_version").getValueAsText();

			// 업데이트 대상 버전 정보 가져오기
			SmartUpdaterVersion updaterVersion = selectLatestVersion(appName, osName, osVersion,
					node.findPath("body").findPath("user_id").getValueAsText());
			// Fields absent from the body count as version 0.
			SmartUpdaterVersion currVersion = fromJson(node.findPath("body"));

			logger.debug(tranId, "app name > " + appName);
			logger.debug(tranId, "OS Type > " + osName);
			logger.debug(tranId, "OS Version > " + osVersion);

			logger.debug(tranId, "Client > " + currVersion.toString());
			logger.debug(tranId, "Latest > " + updaterVersion.toString());

			// Whether each part needs an update is decided by SmartUpdaterVersion; the code below
			// only chooses which files to send.
			boolean appResult = currVersion.isUpdateApp(updaterVersion);
			boolean contentResult = currVersion.isUpdateContent(updaterVersion);
			boolean metaResult = currVersion.isUpdateMeta(updaterVersion);

			ObjectNode responseNode = new ObjectNode(factory);
			ObjectNode body = responseNode.objectNode();

			String appSrc = "";
			String contentMajorSrc = "";
			String contentMinorSrc = "";
			String metaMajorSrc = "";
			String metaMinorSrc = "";

			logger.debug(tranId, "appResult : " + appResult);
			logger.debug(tranId, "contentResult : " + contentResult);
			logger.debug(tranId, "metaResult : " + metaResult);

			// 버전 경로 셋팅
			if (appResult) {
				appSrc += updaterVersion.getAppFilename();
			}

			// Example: client content 2.5 against latest 3.1 sends both major and minor filenames,
			// and 3.0 against 3.1 sends only the minor one. If the client's major is higher, both
			// stay empty even when contentResult is true.
			if (contentResult) {
				if (currVersion.getContentMajorVersion() < updaterVersion.getContentMajorVersion()) {
					contentMajorSrc = updaterVersion.getContentMajorFilename();
					contentMinorSrc = updaterVersion.getContentMinorFilename();
				} else if (currVersion.getContentMajorVersion() == updaterVersion.getContentMajorVersion()) {
					if (currVersion.getContentMinorVersion() < updaterVersion.getContentMinorVersion()) {
						contentMinorSrc = updaterVersion.getContentMinorFilename();
					}
				}
			}

			// Same major/minor rule as for content.
			if (metaResult) {
				if (currVersion.getMetaMajorVersion() < updaterVersion.getMetaMajorVersion()) {
					metaMajorSrc = updaterVersion.getMetaMajorFilename();
					metaMinorSrc = updaterVersion.getMetaMinorFilename();
				} else if (currVersion.getMetaMajorVersion() == updaterVersion.getMetaMajorVersion()) {
					if (currVersion.getMetaMinorVersion() < updaterVersion.getMetaMinorVersion()) {
						metaMinorSrc = updaterVersion.getMetaMinorFilename();
					}
				}
			}

			// Every filename key is present in the success response; an empty string means that
			// part needs no download.
			body.put("app_filename", appSrc);
			body.put("content_major_filename", contentMajorSrc);
			body.put("content_minor_filename", contentMinorSrc);
			body.put("meta_major_filename", metaMajorSrc);
			body.put("meta_minor_filename", metaMinorSrc);

			body.put("app_result", appResult);
			body.put("content_result", contentResult);
			body.put("meta_result", metaResult);

			// The latest version object writes into the same body after the flags.
			updaterVersion.setVersionToJson(body);

			header.setResult(true);
			responseNode.put("body", body);

			resObj = new JsonAdaptorObject();
			// The header node is added to responseNode beside body, and both go under the RESPONSE
			// entry.
			header.buildJsonHeader(responseNode);
			resObj.put(JsonAdaptorObject.TYPE.RESPONSE, responseNode);
			resObj.put(JsonAdaptorObject.TYPE.RESULT, SimpleJsonResponse.getSimpleSuccessResponse().toJson());
		} catch (Exception e) {
			logger.error(tranId, "Exception to update : ", e);

			resObj = new JsonAdaptorObject();
			// The failure result carries only RESULT; no RESPONSE entry is set.
			resObj.put(JsonAdaptorObject.TYPE.RESULT,
					new SimpleJsonResponse(false, TRCODE + TYPE_CODE + ERROR_SEQ, e.getLocalizedMessage(), null)
							.toJson());
		} finally {
			logger.debug(tranId, "  > RV(resObj) : " + resObj);
			logger.debug(tranId, "End::onProcess()");
		}

		return resObj;
	}

	@Override
	public JsonAdaptorObject onPostProcess(JsonAdaptorObject obj) {
		return null;
	}

	SmartUpdaterVersion fromJson(JsonNode body) {
		// Each missing or non-numeric version field becomes 0, so an empty body reads as app 0.0.0
		// with content 0.0 and meta 0.0.
		return new SmartUpdaterVersion(body.findPath("app_major_version").getValueAsInt(0),
				body.findPath("app_minor_version").getValueAsInt(0), body.findPath("app_build_version").getValueAsInt(
						0), body.findPath("content_major_version").getValueAsInt(0), body.findPath(
						"content_minor_version").getValueAsInt(0),
				body.findPath("meta_major_version").getValueAsInt(0), body.findPath("meta_minor_version")
						.getValueAsInt(0));
	}

	SmartUpdaterVersion defaultVersion() throws IOException {
		// Runs the same query with all four criteria as empty strings.
		return selectLatestVersion("", "", "", "");
	}

	/**
	 * 기본 버전 정보를 <br>
	 * DB에서 설정한 업데이터 버전을 기준으로 가져옴
	 */
	SmartUpdaterVersion selectLatestVersion(String appName, String osName, String osVersion, String userId)
			throws IOException {

		// 지정한 버전정보 가져옴
		DBMap param = new DBMap();
		DBSqlParameter dbParam = new DBSqlParameter("update.LatestVersion", "UpdateDB", param);
		param.put("userId", userId);
		param.put("appName", appName);
		param.put("osName", osName);
		param.put("osVersion", osVersion);

		try {
			// A NullPointerException on this chain is logged as a warning and any other exception
			// as an error; both fall through to a default-constructed version.
			return (SmartUpdaterVersion) gDBDao.select(dbParam).get().get("SmartUpdaterVersion");
		} catch (NullPointerException e) {
			logger.warn("No select! ");
		} catch (Exception e) {
			logger.error("SmartVersion SQL Error ", e);
		}

		// return default value;
		return new SmartUpdaterVersion();
	}
}
