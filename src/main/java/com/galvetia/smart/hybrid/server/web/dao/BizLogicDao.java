/*
 * Runs the business logic for a transaction code and forwards login requests to an adaptor
 * dispatcher, converting what comes back into a MessageObject. executeBizLogic gets a
 * MessageProcessor from the factory for the trCode and runs it. If the processor returns no JSON
 * body, it adds one holding only the request's header. executeLogin wraps the request JSON and a
 * license number into a JsonAdaptorObject and dispatches it. It then maps the RESULT, RESPONSE and
 * META parts of the output onto the response body, the session map or an error entry.
 */
package com.galvetia.smart.hybrid.server.web.dao;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.AbstractJsonAdaptor;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;
import com.galvetia.smart.hybrid.common.server.MessageObject;
import com.galvetia.smart.hybrid.common.server.MessageProcessor;
import com.galvetia.smart.hybrid.server.core.MessageProcessorFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Deprecated
@Repository
public class BizLogicDao {
	
	private static ILogger log = LoggerService.getLogger(BizLogicDao.class);
	
	/**
	 * Looked up by executeBizLogic to find the MessageProcessor for each trCode.
	 */
	@Autowired
	MessageProcessorFactory bizLogicFactory;
	
	/**
	 * Receives the login input built by executeLogin and returns RESULT, RESPONSE and META parts.
	 */
	@Autowired
	AbstractJsonAdaptor adapterDispatcher;
	
	/**
	 * Client에서 요청한 내용을 trcode에 따라서 Biz Logic을 동작시키고,
	 * 그 결과를 반환한다.
	 *  
	 * @param trCode
	 * @param sessionObj
	 * @param reqObj
	 * @return
	 * @throws NoSuchFieldException
	 */
	@SuppressWarnings("deprecation")
	public MessageObject executeBizLogic(String trCode, MessageObject sessionObj, MessageObject reqObj) throws NoSuchFieldException
	{
		log.trace("Start::executeBizLogic()");
		log.trace("  > trcode : " + trCode);
		log.trace("  > sessionObj : " + sessionObj);
		log.trace("  > reqObj : " + reqObj );
		MessageProcessor processor = bizLogicFactory.getProcessor(trCode);

		MessageObject res = processor.process(trCode, sessionObj, reqObj);
		log.info("Run a biz logic : " + processor.getClass().getSimpleName());
		
		if (!res.containsKey(MessageObject.TYPE.JSON)) {
			log.debug("Handling error...");
			// JSON Body가 없는 결과이면
			//  요청의 Header만 넣어서 보낸다.
			JsonNode reqHeader = ((JsonNode)reqObj.get(MessageObject.TYPE.JSON)).findValue("header");
			// findValue searches the whole request JSON, so the header used is the first "header"
			// field found at any depth.
			ObjectNode json = JsonNodeFactory.instance.objectNode();
			json.put("header", reqHeader);
			res.put(MessageObject.TYPE.JSON, json);
		}
		
		log.trace("  > RV(res) : " + res);
		log.trace("End::executeBizLogic()");
		
		return res;
	}
	
	/**
	 * 로그인 요청을 adapterDispatcher로 보내고 그 결과를 반환한다.
	 * @return
	 * @throws NoSuchFieldException 
	 */
	public MessageObject executeLogin(MessageObject reqObj, String licenseNo) throws NoSuchFieldException 
	{
		log.trace("Start::executeLogin()");
		log.trace("  > reqObj : " + reqObj );
		
		MessageObject resObj = null;
		
		JsonAdaptorObject input = new JsonAdaptorObject();
		JsonAdaptorObject output = new JsonAdaptorObject();
		
		// The client's login JSON is passed on unchanged under REQUEST, with the license data kept
		// apart under SERVER.
		input.put(JsonAdaptorObject.TYPE.REQUEST, (JsonNode) reqObj.get(MessageObject.TYPE.JSON));
		
		//license_no 추가
		JsonNode itfNode = JsonUtil.putValue(
				JsonNodeFactory.instance.objectNode(), 
				"license_no", licenseNo
				);
		input.put(JsonAdaptorObject.TYPE.SERVER, itfNode);

		try {
			output = adapterDispatcher.dispatch(input);
			if (output.containsKey(JsonAdaptorObject.TYPE.RESULT))  {
				JsonNode resHeader = output.get(JsonAdaptorObject.TYPE.RESULT);
				resObj = new MessageObject();
				// findPath returns a missing node rather than null, and its boolean value is
				// false, so a RESULT without a "result" field takes the error branch.
				if (resHeader.findPath("result").getBooleanValue()) {
					resObj.put(MessageObject.TYPE.JSON, output.get(JsonAdaptorObject.TYPE.RESPONSE));
					
					//세션 정보 추가
					if (output.containsKey(JsonAdaptorObject.TYPE.META)) {
						JsonNode meta = output.get(JsonAdaptorObject.TYPE.META);
						// Each META field becomes a session entry keyed by its field name, with
						// the value read through JsonUtil.getValue.
						Iterator<String> it = meta.getFieldNames();
						Map<String, String> sessionMap = new HashMap<String, String>();
						String key = null;
						while (it.hasNext()) {
							key = it.next();
							sessionMap.put(key, JsonUtil.getValue(meta, key));
						}
						resObj.put(MessageObject.TYPE.SESSION, sessionMap);
					}
				} else {
					// On failure no SESSION entry is set, and the error_code, error_text and
					// info_text fields are read from the RESULT node; any that are missing come
					// back as null text.
					resObj.put(MessageObject.TYPE.ERROR, 
							new SimpleJsonResponse(
									false, 
									resHeader.findPath("error_code").getTextValue(), 
									resHeader.findPath("error_text").getTextValue(), 
									resHeader.findPath("info_text").getTextValue())
						);
				}
			}
		} catch (Exception e) {
			// Any exception, from dispatch or from reading the output, replaces whatever resObj
			// held with a fixed-code error that carries the exception message.
			resObj = new MessageObject();
			resObj.put(MessageObject.TYPE.ERROR, 
					new SimpleJsonResponse(
							false, 
							"LOGINBIZL0001", 
							e.getMessage(), 
							null)
				);
		}
		
		log.trace("  > RV(res) : " + resObj);
		log.trace("End::executeLogin()");
		
		// Stays null when dispatch succeeds but the output has no RESULT part.
		return resObj;
	}
	
}
