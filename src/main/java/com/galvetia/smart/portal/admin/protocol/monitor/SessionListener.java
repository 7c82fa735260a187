/*
 * The container calls the two hooks as sessions start and end, and getSessionCount reads the
 * running total.
 */
package com.galvetia.smart.portal.admin.protocol.monitor;

import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Counts the live HTTP sessions; registered in web.xml.
 */
public class SessionListener implements HttpSessionListener {

	/**
	 * Static and atomic, so every instance and concurrent container thread share one counter
	 * without locks.
	 */
	private static final AtomicLong sessionCount = new AtomicLong();

	public static long getSessionCount() {
		return sessionCount.get();
	}

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		sessionCount.incrementAndGet();
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		sessionCount.decrementAndGet();
	}
}
