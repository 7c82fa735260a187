package com.galvetia.smart.session;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

/**
 * An HTTP session behind ISmartSession. The session may be null: attributes then read as null and
 * the other calls fail.
 */
public class HttpSmartSession implements ISmartSession {
	/**
	 * May be null. Only getAttribute allows for that.
	 */
	private final HttpSession session;

	public HttpSmartSession(HttpSession session) {
		this.session = session;
	}

	@Override
	public String getId() {
		return session.getId();
	}

	@Override
	public long getLastAccessedTime() {
		return session.getLastAccessedTime();
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return session.getAttributeNames();
	}

	@Override
	public Object getAttribute(String name) {
		// A missing session reads as an unset attribute. Every other method needs a session.
		return (session == null) ? null : session.getAttribute(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		session.setAttribute(name, value);
	}

	@Override
	public void invalidate() {
		session.invalidate();
	}
}
