/*
 * Checked exception for a failed upload that holds an HTTP status code along with its message.
 */
package com.galvetia.smart.hybrid.server.web.exception;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;

public class HttpUploadException extends Exception {
	private static final long serialVersionUID = 1L;
	
	int httpCode;

	/**
	 * Without a code the status defaults to 202 Accepted; constructors taking a Throwable leave it
	 * at 0.
	 */
	public HttpUploadException(String message) {
		this(HttpServletResponse.SC_ACCEPTED, message);
	}

	/**
	 * HttpStatus.valueOf supplies the message text and throws IllegalArgumentException for a code
	 * it has no constant for.
	 */
	public HttpUploadException(int httpCode) {
		this(httpCode, HttpStatus.valueOf(httpCode).toString());
	}

	public HttpUploadException(int httpCode, String message) {
		super(message);

		this.httpCode = httpCode;
	}

	public HttpUploadException(String message, Throwable e) {
		super(message, e);
	}

	public HttpUploadException(Throwable e) {
		super(e);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("HttpUploadException occured! HttpCode: ")
				.append(this.httpCode).append(", Cause: ")
				.append(super.getMessage());

		return sb.toString();
	}
	
	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

}
