package com.galvetia.smart.hybrid.common.server;

/**
 * Hands a request on to whatever answers it.
 */
public interface AbstractJsonAdaptor {
	/**
	 * A null return does not raise an exception; buildResultObject turns it into a null-response
	 * error.
	 */
	JsonAdaptorObject dispatch(JsonAdaptorObject obj);
}
