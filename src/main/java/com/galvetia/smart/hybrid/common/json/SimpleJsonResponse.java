/*
 * Immutable holder of a step's outcome that renders itself as a flat JSON object; toString gives
 * that JSON as text.
 */
package com.galvetia.smart.hybrid.common.json;

import com.galvetia.common.util.JsonUtil;

import org.codehaus.jackson.node.ObjectNode;

/**
 * The outcome of a step: result, error code, error text and info text.
 */
public class SimpleJsonResponse {
	private final boolean result;
	private final String resultCode;
	private final String resultText;
	private final String infoText;

	public SimpleJsonResponse(boolean result, String resultCode, String resultText, String infoText) {
		this.result = result;
		this.resultCode = resultCode;
		this.resultText = resultText;
		this.infoText = infoText;
	}

	public static SimpleJsonResponse getSimpleSuccessResponse() {
		// Success carries empty strings rather than nulls, so each text field reads "" in the
		// JSON.
		return new SimpleJsonResponse(true, "", "", "");
	}

	public boolean isResult() {
		return result;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultText() {
		return resultText;
	}

	public String getInfoText() {
		return infoText;
	}

	/**
	 * Names differ from the getters: resultCode is written as error_code and resultText as
	 * error_text. Null texts become JSON null.
	 */
	public ObjectNode toJson() {
		ObjectNode node = JsonUtil.objectNode();
		node.put("result", result);
		node.put("error_code", resultCode);
		node.put("error_text", resultText);
		node.put("info_text", infoText);
		return node;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
