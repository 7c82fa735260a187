/*
 * Holds the adapter group id shared by dispatchers and reads the trcode from a request's header.
 */
package com.galvetia.smart.hybrid.adapter.dispatcher;

import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;

import org.codehaus.jackson.JsonNode;

public class AbstractAdapterDispatcher {
	private String adapterGroupId = null;

	public String getAdapterGroupId() {
		return adapterGroupId;
	}

	public void setAdapterGroupId(String adapterGroupId) {
		this.adapterGroupId = adapterGroupId;
	}
	
	public AbstractAdapterDispatcher() {
		// Without an argument, a fixed default group id is used.
		adapterGroupId = "mcnc_adapter";
	}

	public AbstractAdapterDispatcher(String adapterGroupId) {
		this.adapterGroupId = adapterGroupId;
	}
	
	/**
	 * 트래젝션 코드를 반환한다.
	 * 
	 * @param obj
	 */
	protected String getTrcode(JsonAdaptorObject obj) {
		String trcode = "";
		try {
			JsonNode node = obj.get(JsonAdaptorObject.TYPE.REQUEST);
			// A missing or non-text trcode yields null here; only an exception in this lookup
			// gives the empty string.
			trcode = node.path("header").path("trcode").getTextValue();
		} catch (Exception e) {
			trcode = "";
		}
		return trcode;
	}
}
