package com.galvetia.smart.hybrid.adapter.api;

import com.galvetia.smart.hybrid.common.server.JsonAdaptorObject;

/**
 * Contract for one adapter; in the adapters shown only onProcess does work, and the deprecated
 * hooks return null.
 */
public interface IAdapterJob {
	/**
	 * pre-processing 작업 스팩을 여기에 추가
	 */
	@Deprecated
	public JsonAdaptorObject onPreProcess(JsonAdaptorObject obj);
	
	/**
	 * process
	 */
	public JsonAdaptorObject onProcess(JsonAdaptorObject obj);
	
	/**
	 * post-processing 작업 스팩을 여기에 추가
	 */
	@Deprecated
	public JsonAdaptorObject onPostProcess(JsonAdaptorObject obj);
}
