/*
 * Turns a raw request string into a JSON tree, enforces session and structure rules, and runs the
 * business processor that the transaction code selects. The caller drives four steps: bind parses
 * the text, checkAndGetSessionInfo applies the per-code session rule, checkMessage checks header
 * and body, and dispatch snapshots the session, journals the exchange and calls the processor.
 * Error codes join the trcode, the SVLT prefix and a four-digit code. The logger and the constants
 * are static.
 */
package com.galvetia.smart.hybrid.server.web.service;

import com.galvetia.common.util.JsonUtil;
import com.galvetia.common.util.StringUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LogType;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.MessageObject;
import com.galvetia.smart.hybrid.common.server.MessageProcessor;
import com.galvetia.smart.hybrid.server.core.MessageProcessorFactory;
import com.galvetia.smart.hybrid.server.web.api.MessageBinder;
import com.galvetia.smart.hybrid.server.web.dao.ErrorMessageDao;
import com.galvetia.smart.hybrid.server.web.dao.JournalDao;
import com.galvetia.smart.hybrid.server.web.exception.SessionTimeoutException;
import com.galvetia.smart.hybrid.server.web.model.TransactionInfo;
import com.galvetia.smart.session.HttpSmartSession;
import com.galvetia.smart.session.ISmartSession;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.stereotype.Service;

@Service(value = "jsonSvc")
public class JsonMessageService implements MessageBinder<JsonNode> {
	private static ILogger logger = LoggerService.getLogger(JsonMessageService.class);
	
	
	static final String SYSTEM_PREFIX = "SVLT";

	
	static final String CODE_0001 = "0001";
	
	
	// 전문구조 관련 항목
	static final String HEADER_MISSING_CODE = "0011";
	/**
	 * For a trcode of A100, a missing header gives A100SVLT0011 and a missing body gives
	 * A100SVLT0012.
	 */
	static final String BODY_MISSING_CODE = "0012";
	
	
	/**
	 * 0020 marks a trcode with no processor, and 0021 marks a header trcode that differs from the
	 * transaction's trcode.
	 */
	static final String NO_BIZ_LOGIC_CODE = "0020";
	static final String TRCODE_MISMATCH_CODE = "0021";
	
	
	static final String CODE_1000 = "1000";
	
	
	static final String CODE_1001 = "1001";
	
	
	@Autowired
	MessageProcessorFactory bizLogicFactory;
	
	
	@Autowired
	ErrorMessageDao errorMessageDao;
	
	
	/**
	 * Maps each trcode to its session requirement and supplies the "default" entry used when a
	 * trcode has no entry.
	 */
	@Autowired
	MessageSourceAccessor sessionManagementSourceAccessor;

	
	@Autowired
	JournalDao journalDao;

	
	/**
	 * Never throws and returns null on failure. A message of eight characters or fewer after
	 * trimming is not parsed, so {"a":1} (seven characters) gives null. A parse error is logged
	 * only at trace level, and a null message ends in the generic catch.
	 */
	@Override
	public JsonNode bind(String message) {
		JsonNode node = null;
		
		try {
			if (message.trim().length() <= 8) {
				// 8자 이하의 메시지는 JSON 전문으로 해석하지 않는다.
				logger.trace("Too short JSON text!");
				
			} else {
				node = JsonUtil.getObjectMapper().readTree(message);
				logger.trace("Sucess to parsing Json!");
			}
		} catch (JsonProcessingException e) {
			logger.trace("Failed to parsing Json! Cause: " + e.getMessage());
		} catch (Exception e) {
			logger.trace("Failed to parsing Json!", e);
		}

		return node;
	}

	
	/**
	 * Wraps rootNode as the request, journals the request, runs the processor for the trcode and
	 * journals its response.
	 */
	@Override
	public MessageObject dispatch(TransactionInfo trs, JsonNode rootNode, ISmartSession session) {
		long transactionId = trs.getTransactionId();
		
		if (isTraceable()) {
			logger.trace(transactionId, "Start::dispatch()");
			logger.trace(transactionId, "  > info : " + trs);
			logger.trace(transactionId, "  > rootNode : " + rootNode);
			logger.trace(transactionId, "  > session : " + session);
		}
		
		String trcode = trs.getTrcode();
		
		ObjectNode headerNode = null;
		
		MessageObject msg = new MessageObject(MessageObject.TYPE.JSON, rootNode);
		MessageProcessor bizLogic;
		MessageObject rvObj = new MessageObject();
		
		// 세션 정보를 구성한다.
		MessageObject sessionObj = new MessageObject();
		// The snapshot holds the id, last access time, transaction id and one entry per attribute.
		// If reading the session throws, id becomes Unknown and the time becomes now; attributes
		// copied before the failure stay in the node.
		ObjectNode sessionNode = JsonUtil.objectNode();
		try {
			sessionNode.put("id", session.getId());
			sessionNode.put("lastAccessedTime", session.getLastAccessedTime());
			sessionNode.put("TRANSACTION_ID", transactionId);
			
			// 세션 속성 항목을 담는다.
			Enumeration<?> e = session.getAttributeNames();
			while ( e.hasMoreElements() ) {
				String name = e.nextElement().toString();
				Object value = session.getAttribute(name);
				
				JsonUtil.putValue(sessionNode, name, value);
			}
		} catch (Exception e) {
			sessionNode.put("id", "Unknown");
			sessionNode.put("lastAccessedTime", System.currentTimeMillis());
			sessionNode.put("TRANSACTION_ID", transactionId);
		} 
		sessionObj.put(MessageObject.TYPE.JSON, sessionNode);
		
		try {
			// If getProcessor throws NoSuchFieldException, neither journal write nor process runs;
			// the error is journaled and stored under ERROR in the still-empty rvObj. Other
			// runtime exceptions propagate to the caller.
			bizLogic = bizLogicFactory.getProcessor(trcode);
			
			journalDao.writeServerRequest(trs.getTransactionId(), trcode, trs.getServerIp(), trs.getClientIp(), sessionObj);
			
			rvObj = bizLogic.process(trcode, sessionObj, msg);
			
			journalDao.writeServerResponse(trs.getTransactionId(), trcode, trs.getServerIp(), trs.getClientIp(), sessionObj, rvObj);
			
			logger.trace(transactionId, "Finished to run the biz logic : " + bizLogic.getClass().getSimpleName());
			
		} catch (NoSuchFieldException e) {
			SimpleJsonResponse error = new SimpleJsonResponse(false, trcode + SYSTEM_PREFIX + NO_BIZ_LOGIC_CODE, "Valid biz. logic Not Found!", null);
			logger.warn(transactionId, "Failed to get the biz logic for " + trcode + "!");
			
			journalDao.writeError(trs.getTransactionId(), trcode, trs.getServerIp(), trs.getClientIp(), sessionObj, error);
			
			rvObj.put(MessageObject.TYPE.ERROR, error);
		}
		
		// A result with no JSON entry, such as on the error path, gets a node holding only the
		// request's header. For {"header":{…},"body":{…}}, the added node is {"header":{…}}.
		if (!rvObj.containsKey(MessageObject.TYPE.JSON)) {
			logger.trace(transactionId, "Protocol violation! The biz logic response doesn't contain JSON!");
			
			headerNode = JsonUtil.objectNode();
			headerNode.put("header", JsonUtil.find(rootNode, "header"));
			
			rvObj.put(MessageObject.TYPE.JSON, headerNode);
		}
		
		if (isTraceable()) {
			logger.trace(transactionId, "  > RV(responseObj) : " + rvObj);
			logger.trace(transactionId, "End::dispatch()");
		}
		
		return rvObj;
	}


	/**
	 * Returns an HttpSmartSession around the existing HttpSession, which may be null when the
	 * trcode does not require a session.
	 */
	@Override
	public ISmartSession checkAndGetSessionInfo(TransactionInfo trs, HttpServletRequest request) throws SessionTimeoutException {
		long transactionId = trs.getTransactionId();
		
		if (isTraceable()) {
			logger.trace(transactionId, "Start::checkAndGetSessionInfo()");
			logger.trace(transactionId, "  > info : " + trs);
			logger.trace(transactionId, "  > request : " + request);
		}
		
		String trcode = trs.getTrcode();
		
		// Session을 HttpServletRequest로 부터 가져온다.
		HttpSession session = request.getSession(false);
		
		// The trcode's entry overrides the value under "default". Only "on" in any letter case,
		// combined with no session, throws SessionTimeoutException; with default "off" and no
		// entry for the trcode, a request without a session passes.
		String needSession = sessionManagementSourceAccessor.getMessage(trcode, sessionManagementSourceAccessor.getMessage("default"));
		if ((session == null) && "on".equalsIgnoreCase(needSession)) {
			logger.error(transactionId, trcode + " needs valid session.");
			
			logger.trace(transactionId, "End::checkAndGetSessionInfo()");
			throw new SessionTimeoutException(trcode + " should be need valid session.");
		}
		
		if (isTraceable()) {
			logger.trace(transactionId, "  > RV(session ID) : " + ((session == null) ? "Unknown" : session.getId()));
			logger.trace(transactionId, "End::checkAndGetSessionInfo()");
		}
		
		return new HttpSmartSession(session);
	}


	/**
	 * Returns null when all checks pass; otherwise it returns the code of the first failing check.
	 * The order is header, then body, then header.trcode against the transaction's trcode.
	 */
	@Override
	public String checkMessage(TransactionInfo trs, JsonNode rootNode) {
		long transactionId = trs.getTransactionId();
		
		if (isTraceable()) {
			logger.trace(transactionId, "Start::checkAndGetSessionInfo()");
			logger.trace(transactionId, "  > info : " + trs);
			logger.trace(transactionId, "  > rootNode : " + rootNode);
		}
		
		String trcode = trs.getTrcode();
		String errCode = null;
		
		if (JsonUtil.find(rootNode, "header").isMissingNode()) {
			errCode = trcode + SYSTEM_PREFIX + HEADER_MISSING_CODE;
			logger.error(transactionId, "Cannot find header node!");
			
		} else if (JsonUtil.find(rootNode, "body").isMissingNode()) {
			errCode = trcode + SYSTEM_PREFIX + BODY_MISSING_CODE;
			logger.error(transactionId, "Cannot find body node!");
			
		} else if (StringUtil.notEquals(trcode, JsonUtil.find(rootNode, "/header/trcode").getTextValue())) {
			errCode = trcode + SYSTEM_PREFIX + TRCODE_MISMATCH_CODE;
			logger.error(transactionId, "TRCODE mismatching!");
		}
		
		if (isTraceable()) {
			logger.trace(transactionId, "  > RV(errCode) : " + errCode);
			logger.trace(transactionId, "End::checkAndGetSessionInfo()");
		}
		
		return errCode;
	}
	
	
	/**
	 * True when the logger's level number is at least TRACE's; this lets the methods above skip
	 * building trace strings otherwise.
	 */
	protected static boolean isTraceable() {
		if (logger.getLoggingLevel().getLevel() >= LogType.TRACE.getLevel()) {
			return true;
		}
		
		return false;
	}
}
