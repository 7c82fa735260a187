/*
 * Handles transaction ZZ0005, device activation: reads auth_no, device_id and phone_number from
 * the request body, passes them to DeviceService.activate, and returns the device type it gives
 * back in body.device_type. A non-blank type gives success. A null or blank type still returns a
 * response node with an empty device_type, but with a failed header and a ZZ0005IMPL0001 result.
 * Missing fields give ZZ0005IMPL1004.
 */
package com.galvetia.smart.hybrid.adapter.impl;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.portal.auth.service.DeviceService;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.adapter.api.Adapter;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;
import com.galvetia.smart.hybrid.adapter.header.HWHeader;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;

import java.io.FileNotFoundException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.beans.factory.annotation.Autowired;

@Adapter(trcode=ZZ0005_ADT_DeviceActivation.TRCODE)
public class ZZ0005_ADT_DeviceActivation implements IAdapterJob {
	private static final String SUBSYSTEM = "IMPL";
	static final String TRCODE = "ZZ0005";
		
	private static final String CODE_INVALID = "1004";
	private static final String CODE_DEFAULT = "0001";
	
	private static final String CODE_NOT_FOUND = "0404";
	private static final String CODE_BAD_REQUEST = "0400";
	private static final String CODE_ILLEGAL_STATE = "0417";
	
	private ILogger logger = LoggerService.getLogger(ZZ0005_ADT_DeviceActivation.class);
	
	@Autowired
	DeviceService deviceService;

	@Override
	public JsonAdaptorObject onProcess(JsonAdaptorObject obj) {
		JsonNode meta = obj.get(JsonAdaptorObject.TYPE.META);
		long transactionID = 0;
		
		try {
			transactionID = JsonUtil.getValue(meta, "TRANSACTION_ID");
		} catch (Exception e) {
			transactionID = 0;
		}
		logger.debug(transactionID, "Start::onProcess()");	
		logger.debug(transactionID, "  > obj : " + obj);
		
		// Created once and reused on every path; the outer catch adds a RESULT to this object
		// rather than replacing it.
		JsonAdaptorObject retObject = new JsonAdaptorObject();
		JsonNodeFactory factory = JsonNodeFactory.instance;
		
		try {
			JsonNode jsonNode = obj.get(JsonAdaptorObject.TYPE.REQUEST);
			
			// findPath searches the whole subtree for the first "body" field, not only the direct
			// children.
			JsonNode body = jsonNode.findPath("body");
			String	staticHeader =  	ZZ0005_ADT_DeviceActivation.TRCODE + ZZ0005_ADT_DeviceActivation.SUBSYSTEM;
			
			// 몸체 부분에서 정보를 획득함.
			HWHeader headerInfo = new HWHeader(jsonNode.findPath("header"));
			
			String authNo = JsonUtil.getValue(body, "auth_no");
			String deviceId = JsonUtil.getValue(body, "device_id");
			String dummyNumber = JsonUtil.getValue(body, "phone_number");
			
			String deviceType = "";
			SimpleJsonResponse jsonResponse = null;
			
			// 필수 요소가 비어 있으면 거부함.
			if ((authNo.length() * deviceId.length()) <= 0) {
				logger.warn(transactionID, "Invalid data!");
				jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_INVALID), "Invalid data!", null);
				retObject.put(JsonAdaptorObject.TYPE.RESULT, jsonResponse.toJson());
				return retObject;
			}
	
			try {
				// 기기를 활성화하고 기기 유형을 받음
				deviceType = deviceService.activate(deviceId, authNo, dummyNumber);
				
				// Blank means null, empty or whitespace only, so "  " trims to length 0. The value
				// is reset to "" so the reply never carries null or spaces.
				if (deviceType == null || deviceType.trim().length() < 1) {
					deviceType = "";
					headerInfo.setResult(false);
					headerInfo.setErrorCode(staticHeader + CODE_DEFAULT);
					
					jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_DEFAULT), "No Response!", null);
					logger.warn(transactionID, "Failed to get a device type!");
				} else {
					jsonResponse = SimpleJsonResponse.getSimpleSuccessResponse();
					headerInfo.setResult(true);
					
					logger.debug(transactionID, "Success to get a device type : " + deviceType);
				}
				
				// Once activate returns, the response node is built for both the success case and
				// the blank-type case, so the client always gets a header and a device_type field.
				ObjectNode resNode = factory.objectNode();
				ObjectNode resBody = resNode.putObject("body");
				
				headerInfo.buildJsonHeader(resNode);
				resBody.put("device_type", deviceType);
				
				retObject.put(JsonAdaptorObject.TYPE.RESPONSE, resNode);
				
			} catch (FileNotFoundException e) {
				jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_NOT_FOUND), e.getLocalizedMessage(), null);
			} catch (IllegalArgumentException e) {
				jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_BAD_REQUEST), e.getLocalizedMessage(), null);
			} catch (IllegalStateException e) {
				jsonResponse = new SimpleJsonResponse(false, (staticHeader + CODE_ILLEGAL_STATE), e.getLocalizedMessage(), null);
			}			
			
			retObject.put(JsonAdaptorObject.TYPE.RESULT, jsonResponse.toJson());
		} catch (Exception e) {
			// 처리 과정에서 예외가 던져진 경우 처리
			logger.error(transactionID, "Device Activation", e);		
			
			// Any other exception, including one raised while reading the request, adds a
			// ZZ0005IMPL0001 result that carries the exception's message.
			retObject.put(JsonAdaptorObject.TYPE.RESULT, new SimpleJsonResponse(false, 
					(ZZ0005_ADT_DeviceActivation.TRCODE + ZZ0005_ADT_DeviceActivation.SUBSYSTEM + ZZ0005_ADT_DeviceActivation.CODE_DEFAULT), e.getLocalizedMessage(), null).toJson());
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
	
}
