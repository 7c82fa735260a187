/*
 * Part of the stand-in for the document conversion server (see DocConversionUtil).
 */
package com.galvetia.smart.icsp.model;

/**
 * One page of a conversion, or why it can't be had.
 */
public class DocumentImage {
	private final ResultCode result;
	private final String name;
	private final byte[] data;

	public DocumentImage(ResultCode result, String name, byte[] data) {
		this.result = result;
		this.name = name;
		this.data = data;
	}

	public boolean isSucess() {
		return result == ResultCode.SUCCESS;
	}

	public ResultCode getFailureCode() {
		return result;
	}

	public String getName() {
		return name;
	}

	public byte[] getData() {
		return data;
	}
}
