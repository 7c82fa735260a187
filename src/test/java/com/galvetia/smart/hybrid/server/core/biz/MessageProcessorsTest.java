/*
 * Runs two message processors directly, with null as their second argument.
 * MessageProcessorTemplate returns a request's JSON unchanged, or an error when there is none.
 * ErrorJsonResponseRunner returns the same error code for both inputs tried.
 */
package com.galvetia.smart.hybrid.server.core.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.MessageObject;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

public class MessageProcessorsTest {

	@Test
	public void templateEchoesARequestWithJsonAndRefusesOneWithout() throws Exception {
		JsonNode request = JsonUtil.getObjectMapper().readTree("{\"header\":{\"trcode\":\"ZZ0004\"},\"body\":{}}");
		MessageProcessorTemplate template = new MessageProcessorTemplate();

		// The template passes back the very request node under JSON.
		MessageObject echoed = template.process("ZZ0004", null, new MessageObject(MessageObject.TYPE.JSON, request));
		assertSame(request, echoed.get(MessageObject.TYPE.JSON));

		// An empty MessageObject has no JSON entry, which gives ZZ0004BIZL1000.
		MessageObject refused = template.process("ZZ0004", null, new MessageObject());
		assertEquals("ZZ0004BIZL1000", ((SimpleJsonResponse) refused.get(MessageObject.TYPE.ERROR)).getResultCode());
	}

	@Test
	public void errorRunnerAlwaysAnswersASystemError() throws Exception {
		JsonNode request = JsonUtil.getObjectMapper().readTree("{\"header\":{},\"body\":{}}");
		ErrorJsonResponseRunner runner = new ErrorJsonResponseRunner();

		// Here ERROR holds the code string itself, not a SimpleJsonResponse as in the template's
		// refusal.
		assertEquals("ZZ0004BIZL0001",
				runner.process("ZZ0004", null, new MessageObject(MessageObject.TYPE.JSON, request)).get(MessageObject.TYPE.ERROR));
		// An empty MessageObject gets the same code, so the input's content plays no part.
		assertEquals("ZZ0004BIZL0001", runner.process("ZZ0004", null, new MessageObject()).get(MessageObject.TYPE.ERROR));
	}
}
