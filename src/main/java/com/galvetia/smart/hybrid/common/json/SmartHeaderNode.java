package com.galvetia.smart.hybrid.common.json;

import org.codehaus.jackson.node.ObjectNode;

/**
 * The header of a JSON message.
 */
public interface SmartHeaderNode {
	/**
	 * Writes this header under "header" of the root node.
	 */
	void buildJsonHeader(ObjectNode root);

	/**
	 * Returns this header as a JSON object node of its own.
	 */
	ObjectNode toJsonObject();
}
