/*
 * A checked exception that only wraps another throwable as its cause.
 */
package com.galvetia.common.util;

public class SmartException extends Exception {
	private static final long serialVersionUID = 1L;

	public SmartException(Throwable cause) {
		super(cause);
	}
}
