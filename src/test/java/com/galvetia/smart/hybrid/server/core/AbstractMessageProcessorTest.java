/*
 * Calls buildResultObject on AbstractMessageProcessor with hand-made JsonAdaptorObject replies and
 * checks the MessageObject it returns. A failure gives an ERROR entry holding a SimpleJsonResponse
 * with the adapter's code or one prefixed by the trcode. A success gives a JSON entry with the
 * response and a SESSION map built from META. It also checks that getTransactionId reads
 * TRANSACTION_ID only when it is a number.
 */
package com.galvetia.smart.hybrid.server.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;
import com.galvetia.smart.hybrid.common.server.MessageObject;

import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

public class AbstractMessageProcessorTest {
	/**
	 * Built directly with new; none of these tests uses the server context.
	 */
	private final AbstractMessageProcessor processor = new AbstractMessageProcessor();

	/**
	 * Casts the ERROR entry to SimpleJsonResponse and returns its result code; a missing entry
	 * ends in a NullPointerException.
	 */
	private static String errorCode(MessageObject result) {
		return ((SimpleJsonResponse) result.get(MessageObject.TYPE.ERROR)).getResultCode();
	}

	/**
	 * A minimal response whose header has result true.
	 */
	private static ObjectNode response() {
		ObjectNode response = JsonUtil.objectNode();
		response.putObject("header").put("result", true);
		return response;
	}

	@Test
	public void nullReplyIsANullResponseError() {
		// A null reply gives ZZ0004BIZL1002, the trcode followed by a fixed suffix.
		assertEquals("ZZ0004BIZL1002", errorCode(processor.buildResultObject("ZZ0004", null)));
	}

	@Test
	public void resultFalseCarriesTheAdaptersError() {
		JsonAdaptorObject reply = new JsonAdaptorObject();
		// RESULT false with code ZZ0004IMPL0001 wins over a response whose own header says true;
		// the code, text and info text are carried into the error.
		reply.put(JsonAdaptorObject.TYPE.RESULT, new SimpleJsonResponse(false, "ZZ0004IMPL0001", "failed", "info").toJson());
		reply.put(JsonAdaptorObject.TYPE.RESPONSE, response());

		MessageObject result = processor.buildResultObject("ZZ0004", reply);

		SimpleJsonResponse error = (SimpleJsonResponse) result.get(MessageObject.TYPE.ERROR);
		assertEquals("ZZ0004IMPL0001", error.getResultCode());
		assertEquals("failed", error.getResultText());
		assertEquals("info", error.getInfoText());
		// When an error is returned, no JSON entry is set.
		assertFalse(result.containsKey(MessageObject.TYPE.JSON));
	}

	@Test
	public void metaBecomesSessionAndResponseBecomesJson() {
		ObjectNode meta = JsonUtil.objectNode();
		meta.put("user_id", "u1");
		meta.put("attachment_download", true);
		JsonAdaptorObject reply = new JsonAdaptorObject();
		reply.put(JsonAdaptorObject.TYPE.RESULT, SimpleJsonResponse.getSimpleSuccessResponse().toJson());
		reply.put(JsonAdaptorObject.TYPE.META, meta);
		ObjectNode response = response();
		reply.put(JsonAdaptorObject.TYPE.RESPONSE, response);

		MessageObject result = processor.buildResultObject("LOGIN", reply);

		// Each META field becomes a session entry holding its Java value, so the boolean arrives
		// as Boolean.TRUE.
		@SuppressWarnings("unchecked")
		Map<String, Object> session = (Map<String, Object>) result.get(MessageObject.TYPE.SESSION);
		assertEquals("u1", session.get("user_id"));
		assertEquals(Boolean.TRUE, session.get("attachment_download"));
		// The response node is passed on as the same instance.
		assertSame(response, result.get(MessageObject.TYPE.JSON));
		assertFalse(result.containsKey(MessageObject.TYPE.ERROR));
	}

	@Test
	public void responseWithoutHeaderOrNoResponseIsAnError() {
		ObjectNode bodyOnly = JsonUtil.objectNode();
		bodyOnly.putObject("body");
		JsonAdaptorObject noHeader = new JsonAdaptorObject();
		noHeader.put(JsonAdaptorObject.TYPE.RESPONSE, bodyOnly);
		// A response without a header gives ZZ0004BIZL0011, here with no RESULT entry at all.
		assertEquals("ZZ0004BIZL0011", errorCode(processor.buildResultObject("ZZ0004", noHeader)));

		JsonAdaptorObject noResponse = new JsonAdaptorObject();
		noResponse.put(JsonAdaptorObject.TYPE.RESULT, SimpleJsonResponse.getSimpleSuccessResponse().toJson());
		MessageObject result = processor.buildResultObject("ZZ0004", noResponse);
		// With RESULT but no RESPONSE the code is ZZ0004BIZL1001.
		assertEquals("ZZ0004BIZL1001", errorCode(result));
		// The result holds the ERROR entry alone.
		assertEquals(1, result.size());
	}

	@Test
	public void transactionIdIsReadOnlyAsALong() throws Exception {
		JsonNode request = JsonUtil.getObjectMapper().readTree("{\"TRANSACTION_ID\":12345678901234}");
		// The 14-digit value needs a long; as an int it would overflow.
		assertEquals(12345678901234L, processor.getTransactionId(new MessageObject(MessageObject.TYPE.JSON, request)));

		JsonNode text = JsonUtil.getObjectMapper().readTree("{\"TRANSACTION_ID\":\"12\"}");
		// A numeric string is not converted; a TRANSACTION_ID given as text yields 0.
		assertEquals(0L, processor.getTransactionId(new MessageObject(MessageObject.TYPE.JSON, text)));
	}
}
