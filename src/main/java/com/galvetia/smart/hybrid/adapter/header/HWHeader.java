/*
 * Carries a response header's seven fields and converts them to and from Jackson JSON. It can be
 * built from plain values or from a JSON header node. toJsonObject then writes the fields under
 * fixed snake_case keys, and buildJsonHeader places that object under the key header of a root
 * node. Adapters build it from the request header, set result, and write it into their response.
 */
package com.galvetia.smart.hybrid.adapter.header;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.common.json.SmartHeaderNode;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class HWHeader implements SmartHeaderNode {
	/**
	 * Each instance takes its own logger, used only when building the JSON fails.
	 */
	private ILogger logger = LoggerService.getLogger(HWHeader.class);

	protected String loginSessionId;

	protected String trcode;

	protected String messageVersion;

	protected String errorCode;

	protected String errorText;

	protected String infoText;

	/**
	 * Success flag, written under the result key.
	 */
	protected boolean result;

	/**
	 * 헤더 생성자
	 * 
	 * @param loginSessionId
	 * @param trcode
	 * @param messageVersion
	 * @param errorCode
	 * @param errorText
	 * @param infoText
	 * @param result
	 */
	public HWHeader(String loginSessionId, String trcode, String messageVersion, String errorCode, String errorText,
			String infoText, boolean result) {
		this.loginSessionId = loginSessionId;
		this.trcode = trcode;
		this.messageVersion = messageVersion;
		this.errorCode = errorCode;
		this.errorText = errorText;
		this.infoText = infoText;
		this.result = result;
	}

	public HWHeader(JsonNode headerObject) {
		// findPath searches the whole subtree and takes the first field with each name, so a
		// nested field of the same name can be picked; result is false when the field is absent or
		// not boolean.
		this(headerObject.findPath("login_session_id").getValueAsText(), headerObject.findPath("trcode")
				.getValueAsText(), headerObject.findPath("message_version").getValueAsText(), headerObject.findPath(
				"error_code").getValueAsText(), headerObject.findPath("error_text").getValueAsText(), headerObject
				.findPath("info_text").getValueAsText(), headerObject.findPath("result").getBooleanValue());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galvetia.smart.hybrid.common.json.SmartHeaderNode#buildJsonHeader
	 * (org.codehaus.jackson.node.ObjectNode)
	 */
	@Override
	public void buildJsonHeader(ObjectNode root) {
		// Delegates to toJsonObject, so the same null-to-empty rewrite of fields happens here as
		// well.
		JsonUtil.putValue(root, "header", toJsonObject());
	}

	/*
	 * (non-Javadoc)
	 * @see com.galvetia.smart.hybrid.common.json.SmartHeaderNode#toJsonObject
	 * ()
	 */
	@Override
	public ObjectNode toJsonObject() {
		ObjectNode node = JsonUtil.objectNode();

		// Rewrites null fields to empty strings on the object itself, so after the first
		// conversion the getters return empty strings instead of null.
		if (this.infoText == null) {
			this.infoText = "";
		}
		if (this.errorText == null) {
			this.errorText = "";
		}
		if (this.errorCode == null) {
			this.errorCode = "";
		}
		if (this.messageVersion == null) {
			this.messageVersion = "";
		}
		if (this.trcode == null) {
			this.trcode = "";
		}
		if (this.loginSessionId == null) {
			this.loginSessionId = "";
		}
		//TODO 에러일 경우 오류메세지 셋팅해야함
		try {
			JsonUtil.putValue(node, "login_session_id", this.loginSessionId);
			JsonUtil.putValue(node, "trcode", this.trcode);
			JsonUtil.putValue(node, "message_version", this.messageVersion);
			// result is written as a JSON boolean, unlike the string fields around it.
			JsonUtil.putValue(node, "result", this.result);
			JsonUtil.putValue(node, "error_code", this.errorCode);
			JsonUtil.putValue(node, "error_text", this.errorText);
			JsonUtil.putValue(node, "info_text", this.infoText);
		}catch(Exception e) {
			logger.error("Failed to build a header! Cause: " + e.getLocalizedMessage());
			// On failure the caller receives null rather than a half-filled node.
			node = null;
		}
		return node;
	}

	public String getLoginSessionId() {
		return loginSessionId;
	}

	public void setLoginSessionId(String loginSessionId) {
		this.loginSessionId = loginSessionId;
	}

	public String getTrcode() {
		return trcode;
	}

	public void setTrcode(String trcode) {
		this.trcode = trcode;
	}

	public String getMessageVersion() {
		return messageVersion;
	}

	public void setMessageVersion(String messageVersion) {
		this.messageVersion = messageVersion;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

}
