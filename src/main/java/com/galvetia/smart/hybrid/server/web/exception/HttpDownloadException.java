/*
 * Checked exception for a failed download that carries an HTTP status code next to its message.
 */
package com.galvetia.smart.hybrid.server.web.exception;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;

public class HttpDownloadException extends Exception {
	private static final long serialVersionUID = 1L;
	
	int httpCode;

	/**
	 * Message-only failures default to 202 Accepted; the Throwable constructors leave the code at
	 * 0.
	 */
	public HttpDownloadException(String message) {
		this(HttpServletResponse.SC_ACCEPTED, message);
	}

	/**
	 * The message is Spring's HttpStatus text for the code, so a code that HttpStatus does not
	 * know throws IllegalArgumentException.
	 */
	public HttpDownloadException(int httpCode) {
		this(httpCode, HttpStatus.valueOf(httpCode).toString());
	}

	public HttpDownloadException(int httpCode, String message) {
		super(message);

		this.httpCode = httpCode;
	}

	public HttpDownloadException(String message, Throwable e) {
		super(message, e);
	}

	public HttpDownloadException(Throwable e) {
		super(e);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("HttpDownloadException occured! HttpCode: ")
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
