/*
 * A transaction binds the body to JSON, checks the session, journals and validates the request,
 * and runs the trcode's logic through jsonSvc.dispatch. The response with its header is then
 * journaled and returned as text, with the MessageAware hooks around the whole exchange. A
 * successful LOGIN replaces the HTTP session. Session data that the logic returns is copied into
 * the HTTP session only when the header result is true. Logout clears the session between
 * SessionAware hooks, and echo hands off to MessageService. The failure cases handled here answer
 * with an error JSON rather than an HTTP error status.
 */
package com.galvetia.smart.hybrid.server.web.control;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.MessageObject;
import com.galvetia.smart.hybrid.server.web.api.MessageAware;
import com.galvetia.smart.hybrid.server.web.api.MessageBinder;
import com.galvetia.smart.hybrid.server.web.api.SessionAware;
import com.galvetia.smart.hybrid.server.web.dao.ErrorMessageDao;
import com.galvetia.smart.hybrid.server.web.dao.JournalDao;
import com.galvetia.smart.hybrid.server.web.dao.SessionInfoDao;
import com.galvetia.smart.hybrid.server.web.exception.SessionTimeoutException;
import com.galvetia.smart.hybrid.server.web.model.TransactionInfo;
import com.galvetia.smart.hybrid.server.web.service.MessageService;
import com.galvetia.smart.session.HttpSmartSession;
import com.galvetia.smart.session.ISmartSession;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.codehaus.jackson.JsonNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * JSON 거래 요청(/{trcode}.json), 로그아웃, Echo 를 처리하는 Controller
 */
@Controller
public class MessageController {
	private static ILogger logger = LoggerService.getLogger(MessageController.class);

	static final String JSON_UTF8 = "application/json;charset=UTF-8";
	static final String LOGIN = "LOGIN";
	static final String LOGOUT = "LOGOUT";
	/**
	 * Session-timeout code. Its text comes from getMessage, while the trcode-prefixed codes use
	 * getServerMessage.
	 */
	static final String SESSION_ERROR = "ERR000";
	/**
	 * Appended to the trcode, so a parse failure for trcode X is reported as X followed by this
	 * value.
	 */
	static final String PARSE_FAILED = "SVLT0019";

	@Autowired
	MessageBinder<JsonNode> jsonSvc;

	@Autowired
	MessageAware messageAware;

	@Autowired
	SessionAware sessionAware;

	@Autowired
	MessageService messageService;

	@Autowired
	JournalDao journalDao;

	@Autowired
	SessionInfoDao sessionDao;

	@Autowired
	ErrorMessageDao errorMessageDao;

	@RequestMapping(value = "/{trcode}.json", method = RequestMethod.POST, produces = JSON_UTF8)
	@ResponseBody
	public String transaction(@PathVariable("trcode") String trcode, @RequestBody(required = false) String body,
			HttpServletRequest request) {
		// false looks up an existing session but never creates one. A first request therefore has
		// no session id, and the wrapper below holds null.
		HttpSession httpSession = request.getSession(false);
		TransactionInfo trs = new TransactionInfo(messageService.newTransactionId(), (httpSession == null) ? null : httpSession.getId(),
				trcode, request.getLocalAddr(), messageService.resolveClientIp(request));
		// With a null session this wrapper answers getAttribute with null, but its other calls
		// would fail.
		ISmartSession session = new HttpSmartSession(httpSession);

		// The hook gets the raw body, so it runs even when the body is not valid JSON.
		messageAware.before(trs, body, null, session);

		JsonNode rootNode = jsonSvc.bind(body);
		JsonNode result;
		if (rootNode == null) {
			logger.warn(trs.getTransactionId(), "Failed to parse request Json!");
			// A parse failure is answered without a session check or journal entries.
			result = MessageService.buildErrorResponse(trcode, trcode + PARSE_FAILED,
					errorMessageDao.getServerMessage(trcode + PARSE_FAILED), null, null);
		} else {
			result = process(trs, rootNode, request);
		}

		// Runs on both paths; rootNode is null when parsing failed.
		messageAware.after(trs, rootNode, result, session);
		return result.toString();
	}

	@RequestMapping(value = "/logout", method = { RequestMethod.GET, RequestMethod.POST }, produces = JSON_UTF8)
	@ResponseBody
	public String logout(@RequestParam(value = "user_id", required = false) String userId, HttpServletRequest request) {
		long transactionId = messageService.newTransactionId();
		String serverIp = request.getLocalAddr();
		String clientIp = messageService.resolveClientIp(request);
		HttpSession httpSession = request.getSession(false);

		// The hook sees the session as it was before clearing, and it may be null.
		sessionAware.beforeClear(transactionId, userId, LOGOUT, new HttpSmartSession(httpSession), serverIp, clientIp);
		try {
			messageService.clearSession(request, userId);
		} catch (SessionTimeoutException e) {
			// On timeout, the error is returned and afterClear is skipped.
			return MessageService.buildErrorResponse(LOGOUT, SESSION_ERROR, errorMessageDao.getMessage(SESSION_ERROR), null,
					null).toString();
		}
		// Passes the id read before clearing, not the session object.
		sessionAware.afterClear(transactionId, userId, LOGOUT, (httpSession == null) ? null : httpSession.getId(),
				serverIp, clientIp);

		// A successful logout answers with the standard header around an empty JSON object.
		return messageService.buildResponseJsonHeader(new MessageObject(MessageObject.TYPE.JSON, JsonUtil.objectNode()))
				.toString();
	}

	@RequestMapping(value = "/echo/{trcode}", method = RequestMethod.POST, produces = JSON_UTF8)
	@ResponseBody
	public String echo(@PathVariable("trcode") String trcode, @RequestBody(required = false) String body) {
		return messageService.echo(trcode, body);
	}

	/**
	 * Returns the JSON to send. A session timeout is journaled as a session error only. Every
	 * other path writes both the client request and the client response entries around the work.
	 */
	private JsonNode process(TransactionInfo trs, JsonNode rootNode, HttpServletRequest request) {
		long transactionId = trs.getTransactionId();
		String trcode = trs.getTrcode();
		ISmartSession session;

		try {
			// The session returned here replaces the wrapper built in transaction for the rest of
			// the call.
			session = jsonSvc.checkAndGetSessionInfo(trs, request);
		} catch (SessionTimeoutException e) {
			SimpleJsonResponse error = new SimpleJsonResponse(false, SESSION_ERROR, errorMessageDao.getMessage(SESSION_ERROR), null);
			journalDao.writeSessionError(transactionId, trcode, trs.getServerIp(), trs.getClientIp(),
					request.getRequestedSessionId(), error);
			return MessageService.buildErrorResponse(trcode, SESSION_ERROR, error.getResultText(), null, null);
		}

		journalDao.writeClientRequest(transactionId, trcode, trs.getServerIp(), trs.getClientIp(), session);

		JsonNode result;
		// null means the message passed the checks. Otherwise the code picks the error text and
		// dispatch is skipped.
		String errCode = jsonSvc.checkMessage(trs, rootNode);
		if (errCode != null) {
			result = MessageService.buildErrorResponse(trcode, errCode, errorMessageDao.getServerMessage(errCode), null, null);
		} else {
			MessageObject rvObj = jsonSvc.dispatch(trs, rootNode, session);
			result = messageService.buildResponseJsonHeader(rvObj);

			// 세션 추가 정보는 "header"의 "result" 값이 "true"인 경우에만 처리
			if (result.path("header").path("result").getBooleanValue()) {
				// Login swaps sessions before the data is stored, so the data and the response
				// journal both use the new session.
				if (LOGIN.equals(trcode)) {
					session = createSession(trs, rootNode, request, session);
				}
				// Read again after a possible login so the attributes go to the current session.
				// With no session, the returned data is dropped.
				HttpSession httpSession = request.getSession(false);
				if (httpSession != null && rvObj.containsKey(MessageObject.TYPE.SESSION)) {
					@SuppressWarnings("unchecked")
					Map<String, Object> sessionMap = (Map<String, Object>) rvObj.get(MessageObject.TYPE.SESSION);
					// Each entry becomes a session attribute and replaces any attribute of the
					// same name.
					for (Map.Entry<String, Object> entry : sessionMap.entrySet()) {
						httpSession.setAttribute(entry.getKey(), entry.getValue());
					}
				}
			}
		}

		journalDao.writeClientResponse(transactionId, trcode, trs.getServerIp(), trs.getClientIp(), session, result);
		return result;
	}

	/**
	 * 기존 세션을 정리하고 새로 세션을 생성한다.
	 */
	private ISmartSession createSession(TransactionInfo trs, JsonNode rootNode, HttpServletRequest request,
			ISmartSession oldSession) {
		// A name without a leading slash is searched at any depth. A missing field gives null
		// text.
		String userId = JsonUtil.find(rootNode, "user_id").getTextValue();
		String deviceId = JsonUtil.find(rootNode, "device_id").getTextValue();

		sessionAware.beforeCreation(trs.getTransactionId(), userId, deviceId, oldSession, trs.getServerIp(), trs.getClientIp());
		// The old session is cleared through sessionDao before getSession(true) creates the one
		// returned.
		sessionDao.clearSession(request);
		ISmartSession newSession = new HttpSmartSession(request.getSession(true));
		sessionAware.afterCreation(trs.getTransactionId(), userId, deviceId, newSession, trs.getServerIp(), trs.getClientIp());
		return newSession;
	}
}
