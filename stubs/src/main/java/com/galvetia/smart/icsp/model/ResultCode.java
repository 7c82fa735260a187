/*
 * Part of the stand-in for the document conversion server (see DocConversionUtil).
 */
package com.galvetia.smart.icsp.model;

/**
 * The outcome of a call to the conversion server, with its HTTP code.
 */
public enum ResultCode {
	SUCCESS(200), NOT_FOUND(404);

	private final int httpCode;

	private ResultCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public int getHttpCode() {
		return httpCode;
	}
}
