/*
 * Part of the stand-in for the document conversion server (see DocConversionUtil).
 */
package com.galvetia.smart.icsp;

/**
 * The pages of a conversion as the older image API reports them.
 */
public class IcspVO {
	private final boolean result;
	private final String infoText;
	private final int totalPage;

	public IcspVO(boolean result, String infoText, int totalPage) {
		this.result = result;
		this.infoText = infoText;
		this.totalPage = totalPage;
	}

	public boolean isResult() {
		return result;
	}

	public String getInfoText() {
		return infoText;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
