/*
 * Checked exception thrown by SessionInfoDao when a page that requires a session is requested
 * without one; toString puts "Session Timeout! Cause: " before the message.
 */
package com.galvetia.smart.hybrid.server.web.exception;

public class SessionTimeoutException extends Exception {
	private static final long serialVersionUID = 1L;

	public SessionTimeoutException(String message) {
		super(message);
	}

	public SessionTimeoutException(String message, Throwable e) {
		super(message, e);
	}

	public SessionTimeoutException(Throwable e) {
		super(e);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("Session Timeout! Cause: ")
				.append(super.getMessage());

		return sb.toString();
	}

}
