/*
 * Handles the ZZ0003 transaction, which checks whether a device is known. It reads os_type and
 * device_id from the request body and looks the device up with the "device.lookup" SQL id. If no
 * row comes back, it registers the device under a generated user id through "device.registerUser".
 * Otherwise it reads the REMOTE_WIPE and ACCESS_LIMIT flags from the row found. On success it
 * answers a header marked true, the two flags in the body and a success RESULT. A failed insert,
 * or any exception inside the main try block, answers only a failure RESULT. The pre- and
 * post-process hooks return null, so all work happens in onProcess.
 */
package com.galvetia.smart.hybrid.adapter.impl;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.db.dao.DBDao;
import com.galvetia.smart.db.type.DBMap;
import com.galvetia.smart.db.type.DBSqlParameter;
import com.galvetia.smart.db.type.DBSqlResult;
import com.galvetia.smart.hybrid.adapter.api.Adapter;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;
import com.galvetia.smart.hybrid.adapter.header.HWHeader;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject.TYPE;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.beans.factory.annotation.Autowired;

@Adapter(trcode = "ZZ0003")
public class ZZ0003_ADT_DeviceAuth implements IAdapterJob {
	private ILogger logger = LoggerService.getLogger(ZZ0003_ADT_DeviceAuth.class);
	private static final String IMPL_CODE = "IMPL";
	private static final String TRCODE = "ZZ0003";

	public static final String _NEW_DEVICE_FAIL = "2001"; // 등록실패

	private static final String ERROR_CODE_GENERAL = "0001";

	@Autowired DBDao gDBDao;
	
	@Override
	public JsonAdaptorObject onPreProcess(JsonAdaptorObject obj) {
		return null;
	}

	@Override
	public JsonAdaptorObject onProcess(JsonAdaptorObject obj) {
		JsonNode meta = obj.get(TYPE.META);
		// Stays 0 when META has no TRANSACTION_ID, because the lookup failure is swallowed; the
		// value only tags log lines.
		long transactionID = 0;
		try{
			transactionID = JsonUtil.getValue(meta, "TRANSACTION_ID");
		}catch(Exception e){ /*Skip if not found*/ }
		logger.debug(transactionID, "Start::onProcess()");
		logger.debug(transactionID, "  > obj : " + obj);
		
		JsonNodeFactory factory = JsonNodeFactory.instance;
		JsonAdaptorObject resObj = new JsonAdaptorObject();
		JsonNode requestNode;
		JsonNode bodyNode;
		
		// Both flags default to false, so a device that has just been registered answers false for
		// both.
		boolean remoteWipe = false;
		boolean accessLimit = false;
		
		try {
			//	Getting the header
			requestNode = obj.get(TYPE.REQUEST);
			HWHeader header = new HWHeader(requestNode.findPath("header"));
			bodyNode = requestNode.findValue("body");
			
			// 1. device lookup
			
			String osType = JsonUtil.getValue(bodyNode, "os_type");
			String deviceId = JsonUtil.getValue(bodyNode, "device_id");

			DBMap dbm = new DBMap();
			// The same parameter object and map are reused for the insert below; only the SQL id
			// changes, and user_id is added to the map.
			DBSqlParameter sqlParam = new DBSqlParameter("device.lookup", "UpdateDB", dbm);
			dbm.put("device_id", deviceId);
			dbm.put("os_type", osType);

			DBSqlResult result = gDBDao.select(sqlParam);
			if (result.getRowCount() == 0) {
				// need to register the device
				logger.warn(transactionID, "Need to register the device.");
				// Example: osType "i OS", deviceId "AB12345" and a clock ending in 7 give "i_OS" +
				// "_" + "AB1" + 7 = "i_OS_AB17". Math.min keeps substring in range for ids shorter
				// than 3 characters. A null osType or deviceId throws here, and the catch answers
				// the general error.
				dbm.put("user_id", osType.replaceAll("\\s", "_") + "_" + deviceId.substring(0,Math.min(3, deviceId.length())) + System.currentTimeMillis() % 10);
				sqlParam.setSqlID("device.registerUser");
				DBSqlResult insResult = gDBDao.execute(sqlParam);
				// Only a negative count is treated as failure, and that path answers the failure.
				if (insResult.getRowCount() < 0) {
					logger.warn(transactionID, "Failed to register the device!");
					resObj.put(TYPE.RESULT, new SimpleJsonResponse(false, TRCODE + IMPL_CODE + _NEW_DEVICE_FAIL, "Failed to register the device!", "").toJson());
					return resObj;
				}
			}
			else {
				DBMap regDeviceInfo = result.get();
				remoteWipe = regDeviceInfo.getBoolean("REMOTE_WIPE");
				accessLimit = regDeviceInfo.getBoolean("ACCESS_LIMIT");
			}

			ObjectNode resNode = factory.objectNode();
			ObjectNode resBodyNode = resNode.putObject("body");
			SimpleJsonResponse simpleRes = SimpleJsonResponse.getSimpleSuccessResponse();
			header.setResult(true);
			header.buildJsonHeader(resNode);
			JsonUtil.putValue(resBodyNode, "remote_wipe", remoteWipe);
			JsonUtil.putValue(resBodyNode, "access_limit", accessLimit);

			// Only this path sets RESPONSE; the registration-failure and exception paths return
			// RESULT alone.
			resObj.put(TYPE.RESPONSE, resNode);
			resObj.put(TYPE.RESULT, simpleRes.toJson());
		} catch (Exception e) {
			logger.error(transactionID, "GetProducPremium failure!", e);
			// A fresh object replaces resObj, so a RESPONSE that was already set is dropped before
			// the failure RESULT is written.
			resObj = new JsonAdaptorObject();
			resObj.put(TYPE.RESULT, new SimpleJsonResponse(false, TRCODE + IMPL_CODE + ERROR_CODE_GENERAL, e.getLocalizedMessage(), null).toJson());
		} finally{
			// The finally block also runs on the early return after a failed registration, so that
			// result is logged too.
			logger.debug(transactionID, "  > RV(resObj) : " + resObj);
			logger.debug(transactionID, "End::onProcess()");
		}
		
		return resObj;
	}
	
	@Override
	public JsonAdaptorObject onPostProcess(JsonAdaptorObject obj) {
		return null;
	}
}
