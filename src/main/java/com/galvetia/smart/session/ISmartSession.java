package com.galvetia.smart.session;

import java.util.Enumeration;

/**
 * The session of a client, whatever carries it.
 */
public interface ISmartSession {
	String getId();

	long getLastAccessedTime();

	Enumeration<String> getAttributeNames();

	/**
	 * HttpSmartSession also answers null when it holds no session.
	 */
	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	void invalidate();
}
