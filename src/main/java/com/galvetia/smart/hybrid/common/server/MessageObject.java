package com.galvetia.smart.hybrid.common.server;

import java.util.HashMap;

/**
 * A message between the web layer and the biz logic: its JSON, an error, session data.
 */
public class MessageObject extends HashMap<MessageObject.TYPE, Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * JSON holds a JsonNode and SESSION holds a Map. ERROR holds a SimpleJsonResponse, or a plain
	 * String code when set by EchoJsonMessageRunner.
	 */
	public static enum TYPE {
		JSON, ERROR, SESSION
	}

	public MessageObject() {
	}

	public MessageObject(TYPE type, Object value) {
		put(type, value);
	}
}
