package com.galvetia.smart.hybrid.common.server;

/**
 * The biz logic of a trcode.
 */
public interface MessageProcessor {
	/**
	 * The implementations here begin every error code with name, so name "TR01" gives
	 * "TR01BIZL1000".
	 */
	MessageObject process(String name, MessageObject meta, MessageObject request);
}
