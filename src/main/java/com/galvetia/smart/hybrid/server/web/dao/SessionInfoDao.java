/*
 * Reads, writes and clears HTTP session data for page requests, and never creates a session
 * itself. Request-based lookups go through getHttpSession, which consults a message source keyed
 * by page resource id to decide whether a missing session is an error. Other methods then read or
 * write attributes through an HttpSmartSession wrapper. getSessionInfoByJson turns the session's
 * id, last access time and attributes into a JSON object wrapped in a MessageObject.
 */
package com.galvetia.smart.hybrid.server.web.dao;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.common.server.MessageObject;
import com.galvetia.smart.hybrid.server.web.exception.SessionTimeoutException;
import com.galvetia.smart.session.HttpSmartSession;
import com.galvetia.smart.session.ISmartSession;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.stereotype.Repository;

@Repository
public class SessionInfoDao {
	private static ILogger logger = LoggerService.getLogger(SessionInfoDao.class);
	
	/**
	 * Its value for a page resource id, or else its value for the key "default", decides whether
	 * that page demands a session.
	 */
	@Autowired
	MessageSourceAccessor sessionManagementSourceAccessor;
	
	public HttpSession getHttpSession(HttpServletRequest request, String pageResourceId) throws SessionTimeoutException {
		// getSession(false) returns null instead of creating a session when none exists.
		HttpSession session = request.getSession(false);
		
		String onOff = sessionManagementSourceAccessor.getMessage(pageResourceId, sessionManagementSourceAccessor.getMessage("default"));
		
		// Only a missing session with the setting "on", in any letter case, throws; with any other
		// value a null session is returned to the caller. For example, an id with no entry while
		// "default" is "ON" throws when the request has no session.
		if (session == null && "on".equalsIgnoreCase(onOff) == true) {
			logger.error(pageResourceId + " needs valid session.");
			
			throw new SessionTimeoutException(pageResourceId + " should be need valid session.");
		}
		
		return session;
	}
	
	public MessageObject getSessionInfoByJson(String deviceId, HttpServletRequest request, String pageResourceId) throws SessionTimeoutException {
		return getSessionInfoByJson(deviceId, getHttpSession(request, pageResourceId));
	}
	
	public MessageObject getSessionInfoByJson(HttpServletRequest request, String pageResourceId) throws SessionTimeoutException {
		return getSessionInfoByJson(getHttpSession(request, pageResourceId));
	}
	
	/**
	 * deviceId is not used; the result depends only on the session.
	 */
	protected MessageObject getSessionInfoByJson(String deviceId, HttpSession session) {
		return getSessionInfoByJson(session);
	}
	
	protected MessageObject getSessionInfoByJson(HttpSession session) {
		ObjectNode objectNode = JsonNodeFactory.instance.objectNode();
		
		// Without a session the JSON still carries the id "Unknown" and the current time, so both
		// fields are present in either case.
		if (session != null) {
			ISmartSession smartSession = new HttpSmartSession(session);
			
			JsonUtil.putValue(objectNode, "id", smartSession.getId());
			JsonUtil.putValue(objectNode, "lastAccessedTime", smartSession.getLastAccessedTime());
			
			String attributeName;
			Enumeration attributeNames = smartSession.getAttributeNames();
			// Each session attribute becomes a field named after it, added after id and
			// lastAccessedTime.
			while (attributeNames.hasMoreElements()) {
				attributeName = attributeNames.nextElement().toString();
				
				JsonUtil.putValue(objectNode, attributeName, smartSession.getAttribute(attributeName));
			}
		} else {
			JsonUtil.putValue(objectNode, "id", "Unknown");
			JsonUtil.putValue(objectNode, "lastAccessedTime", System.currentTimeMillis());
		}
		
		MessageObject messageObject = new MessageObject();
		
		messageObject.put(MessageObject.TYPE.JSON, objectNode);
		
		return messageObject;
	}
	
	public void putSessionInfo(HttpServletRequest request, String pageResourceId, String key, Object value) throws SessionTimeoutException {
		HttpSession session = getHttpSession(request, pageResourceId);
		// When there is no session and the page does not require one, the value is dropped without
		// an error.
		if (session != null) {
			new HttpSmartSession(session).setAttribute(key, value);
		}
	}
	
	public Object getSessionInfo(HttpServletRequest request, String key) throws SessionTimeoutException {
		return getSessionInfo(request, null, key);
	}
	
	public Object getSessionInfo(HttpServletRequest request, String pageResourceId, String key) throws SessionTimeoutException {
		ISmartSession smartSession = new HttpSmartSession(getHttpSession(request, pageResourceId));
		
		return smartSession.getAttribute(key);
	}
	
	/**
	 * Reports whether a session exists, without creating one and without consulting the on/off
	 * setting.
	 */
	public boolean available(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session != null) {
			return true;
		}
		
		return false;
	}
	
	public void clearSession(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		
		if (session != null) {
			ISmartSession smartSession = new HttpSmartSession(session);
			smartSession.invalidate();
		}
	}
}
