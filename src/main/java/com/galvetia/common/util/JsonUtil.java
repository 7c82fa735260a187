package com.galvetia.common.util;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Reads and writes plain values on Jackson nodes.
 */
public class JsonUtil {
	/**
	 * One shared mapper serves every call, and getObjectMapper hands it out, so changing its
	 * settings affects all users.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static ObjectMapper getObjectMapper() {
		return MAPPER;
	}

	public static ObjectNode objectNode() {
		return JsonNodeFactory.instance.objectNode();
	}

	/**
	 * Text as String, boolean as Boolean, whole numbers as Long, other numbers as Double, objects
	 * and arrays as the node itself; a missing or null field gives null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getValue(JsonNode node, String name) {
		JsonNode value = node.get(name);
		Object rv;

		if (value == null || value.isNull()) {
			rv = null;
		} else if (value.isTextual()) {
			rv = value.getTextValue();
		} else if (value.isBoolean()) {
			rv = value.getBooleanValue();
		} else if (value.isIntegralNumber()) {
			// Int, long and big integer nodes all come back as Long.
			rv = value.getLongValue();
		} else if (value.isNumber()) {
			rv = value.getDoubleValue();
		} else {
			rv = value;
		}
		// This cast is unchecked, so a wrong T fails with ClassCastException at the caller, not
		// here.
		return (T) rv;
	}

	public static ObjectNode putValue(ObjectNode node, String name, Object value) {
		if (value == null) {
			node.putNull(name);
		} else if (value instanceof JsonNode) {
			node.put(name, (JsonNode) value);
		} else if (value instanceof Boolean) {
			node.put(name, (Boolean) value);
		} else if (value instanceof Double || value instanceof Float) {
			// Float is widened to double, so 0.1f is stored as 0.10000000149011612.
			node.put(name, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			// All other Number types are stored through longValue().
			node.put(name, ((Number) value).longValue());
		} else if (value instanceof String) {
			node.put(name, (String) value);
		} else {
			// Any other object is kept as a POJO and only serialised when the tree is written.
			node.putPOJO(name, value);
		}
		return node;
	}

	/**
	 * A path starting with "/" walks from the root ("/header/trcode"); a plain name is looked up
	 * at any depth. Nothing found gives a missing node.
	 */
	public static JsonNode find(JsonNode node, String path) {
		if (!path.startsWith("/")) {
			// Returns the first match of a depth-first search.
			return node.findPath(path);
		}

		JsonNode current = node;
		for (String name : path.substring(1).split("/")) {
			// path never returns null. Once a step is missing, every later step stays missing, so
			// no null checks are needed.
			current = current.path(name);
		}
		return current;
	}

	public static String toJson(Object bean) throws IOException {
		return MAPPER.writeValueAsString(bean);
	}
}
