/*
 * Handles transaction ZZ0004: reads file_count from the request body and returns that many
 * objects, each holding a generated "UID" string, as a list under body.list in the response. A
 * count above MAX_FILE_COUNT, or any failure while reading the request, produces only a failure
 * RESULT with code ZZ0004IMPL0001.
 */
package com.galvetia.smart.hybrid.adapter.impl;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.adapter.api.Adapter;
import com.galvetia.smart.hybrid.adapter.api.IAdapterJob;
import com.galvetia.smart.hybrid.adapter.header.HWHeader;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;

import java.util.Random;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

@Adapter(trcode=ZZ0004_ADT_GetFileUID.TRCODE)
public class ZZ0004_ADT_GetFileUID implements IAdapterJob{
	private ILogger logger = LoggerService.getLogger(ZZ0004_ADT_GetFileUID.class);
	private static final String SUBSYSTEM = "IMPL";
	static final String TRCODE = "ZZ0004";

	private static final String CODE_DEFAULT = "0001";
	/**
	 * Upper bound on UIDs per request: a count of 1000 is accepted and 1001 is rejected.
	 */
	private static final int MAX_FILE_COUNT = 1000;
	
	@Override
	public JsonAdaptorObject onPreProcess(JsonAdaptorObject obj) {
		return null;
	}

	@Override
	public JsonAdaptorObject onProcess(JsonAdaptorObject obj) {
		JsonAdaptorObject retObject = null;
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
		
		retObject = new JsonAdaptorObject();
		try {
			JsonNode jsonNode = obj.get(JsonAdaptorObject.TYPE.REQUEST);
			HWHeader header = new HWHeader(jsonNode.findPath("header"));
			
			// findValue("body") returns null when there is no body, which throws and lands in the
			// catch. A missing file_count yields a node whose int value is 0, so the list comes
			// back empty.
			int fileCount = jsonNode.findValue("body").findPath("file_count").getIntValue();
			if (fileCount > MAX_FILE_COUNT) {
				throw new IllegalArgumentException("file_count is over " + MAX_FILE_COUNT);
			}
			ArrayNode uidList = factory.arrayNode();

			// A zero or negative count skips the loop, so success is returned with an empty list.
			for(int i = 0 ; i < fileCount ; i++)
			{
				ObjectNode objNode = new ObjectNode(factory); 
				objNode.put("UID", generateUID());
				uidList.add(objNode);
			}
			
			ObjectNode resNode = factory.objectNode();
			ObjectNode body = resNode.putObject("body");
			
			SimpleJsonResponse jsonResponse = SimpleJsonResponse.getSimpleSuccessResponse();
			header.setResult(true);
			header.buildJsonHeader(resNode);
			
			// put to ObjectNode
			JsonUtil.putValue(body, "list", uidList);
			
			// put to JsonAdaptorObject
			retObject.put(JsonAdaptorObject.TYPE.RESPONSE, resNode);
			retObject.put(JsonAdaptorObject.TYPE.RESULT, jsonResponse.toJson());
			
		} catch (Exception ex) {
			logger.error(transactionID, "GetFileUID failure!", ex);	
			
			// A fresh object replaces retObject so that no RESPONSE node from the failed try block
			// is returned.
			retObject = new JsonAdaptorObject();
			SimpleJsonResponse jsonResponse = new SimpleJsonResponse(false, (ZZ0004_ADT_GetFileUID.TRCODE + ZZ0004_ADT_GetFileUID.SUBSYSTEM + ZZ0004_ADT_GetFileUID.CODE_DEFAULT), ex.getLocalizedMessage(), null);
			retObject.put(JsonAdaptorObject.TYPE.RESULT, jsonResponse.toJson());
			return retObject;
		}finally
		{
			logger.debug(transactionID, "  > RV(resObj) : " + retObject);		
			logger.debug(transactionID, "End::onProcess()");
		}
		return retObject;
	}

	@Override
	public JsonAdaptorObject onPostProcess(JsonAdaptorObject obj) {
		return null;
	}
    
    // 접속 장치에서 생성할 수 있는 파일들을 위한 파일명 생성
    protected String generateUID() {
        // Five uppercase letters, each drawn independently from A to Z, are followed by the
        // current millisecond time zero-padded to 20 digits; for example, letters KQPZM and time
        // 12345 give KQPZM00000000000000012345. UIDs made in the same millisecond share the digit
        // part and differ only in their random letters.
        String[] words = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");
        long time = System.currentTimeMillis();
        Random random = new Random();
        int length = words.length;
        return String.format("%s%s%s%s%s%020d", words[random.nextInt(length)], words[random.nextInt(length)], words[random.nextInt(length)],
                        words[random.nextInt(length)], words[random.nextInt(length)], time);
    }
}
