package com.galvetia.smart.hybrid.common.server;

import java.util.HashMap;

import org.codehaus.jackson.JsonNode;

/**
 * The JSON parts handed to and returned by an adaptor.
 */
public class JsonAdaptorObject extends HashMap<JsonAdaptorObject.TYPE, JsonNode> {
	private static final long serialVersionUID = 1L;

	/**
	 * The runners fill META, SERVER and REQUEST. buildResultObject reads RESULT, META and RESPONSE
	 * from the reply.
	 */
	public static enum TYPE {
		META, SERVER, REQUEST, RESPONSE, RESULT
	}
}
