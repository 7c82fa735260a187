/*
 * Part of the stand-in for the document conversion server (see DocConversionUtil).
 */
package com.galvetia.smart.icsp.model;

/**
 * A conversion: its ids, status text and page count.
 */
public class Document {
	private final ResultCode result;
	private final String infoText;
	private final int totalPage;
	private final String conversionId;
	private final String cacheName;
	private final String cacheKey;
	private final String serverId;

	public Document(ResultCode result, String infoText, int totalPage, String conversionId, String cacheName,
			String cacheKey, String serverId) {
		this.result = result;
		this.infoText = infoText;
		this.totalPage = totalPage;
		this.conversionId = conversionId;
		this.cacheName = cacheName;
		this.cacheKey = cacheKey;
		this.serverId = serverId;
	}

	public boolean isSuccess() {
		return result == ResultCode.SUCCESS;
	}

	public ResultCode getResult() {
		return result;
	}

	public String getInfoText() {
		return infoText;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public String getConversionId() {
		return conversionId;
	}

	public String getCacheName() {
		return cacheName;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public String getServerId() {
		return serverId;
	}
}
