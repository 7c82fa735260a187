/*
 * Handles JSON request messages for a transaction code. Each request gets a transaction id, passes
 * validateRequest, is journaled, runs through the biz logic DAO, and comes back as JSON whose
 * header carries result and error fields. handleMessage and handleLogin share that path; login
 * also replaces the HTTP session, and both copy session entries from a successful result into the
 * session. Transaction ids join a clock-based seed with a rolling sequence, both held in instance
 * fields and advanced under the object's lock. Failures become header-only responses from
 * buildErrorResponse, whose codes join the trcode, SVLT and a four-digit code.
 */
package com.galvetia.smart.hybrid.server.web.service;

import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.MessageObject;
import com.galvetia.smart.hybrid.common.server.MessageProcessor;
import com.galvetia.smart.hybrid.server.core.biz.EchoJsonMessageRunner;
import com.galvetia.smart.hybrid.server.web.dao.BizLogicDao;
import com.galvetia.smart.hybrid.server.web.dao.ErrorMessageDao;
import com.galvetia.smart.hybrid.server.web.dao.JournalDao;
import com.galvetia.smart.hybrid.server.web.dao.SessionInfoDao;
import com.galvetia.smart.hybrid.server.web.exception.SessionTimeoutException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class MessageService {

  /** Logger */
  private static ILogger logger = LoggerService.getLogger(MessageService.class);

  /**
   * Low part of each transaction id. The constructor starts it at 1 to 9, and it wraps to 0 after
   * Integer.MAX_VALUE.
   */
  private int sequence = 0;

  /**
   * High part of each transaction id. reseed rebuilds it from the clock at construction and again
   * each time the sequence wraps.
   */
  private int seedBase = 0;

  /**
   * Joined between trcode and a code suffix, so a missing biz logic for LOGIN yields the code
   * LOGINSVLT0020.
   */
  final static String SYSTEM_CODE = "SVLT";

  final static String CODE_ERR_0001 = "0001";
  final static String CODE_HEADER_MISSING = "0011";
  final static String CODE_BODY_MISSING = "0012";
  final static String CODE_NO_BIZ_LOGIC = "0020";
  final static String CODE_TRCODE_MISMATCH = "0021";

  final static String CODE_ERR_1000 = "1000";
  final static String CODE_NO_ADAPTOR_RESPONSE = "1001";

  final static String CODE_PARSE_FAILED = "0019";

  @Autowired
  BizLogicDao bizDao;

  @Autowired
  SessionInfoDao sessionDao;

  @Autowired
  JournalDao journalDao;

  @Autowired
  ErrorMessageDao errorMessageDao;

  /**
   * Host address of this server, written into every journal entry and set once in the constructor.
   */
  String serverIp = null;

  /**
   * reseed runs first so seedBase is set before any id is made. The sequence starts at
   * currentTimeMillis % 9 + 1; a remainder of 0 gives 1. If the local address lookup fails, the
   * SERVER_IP system property is used, and if serverIp is still null the finally block sets a
   * fixed marker address, so serverIp is never null afterwards.
   */
  public MessageService() {
    this.reseed();
    this.sequence = (int) (System.currentTimeMillis() % 9L) + 1;
    try {
      this.serverIp = InetAddress.getLocalHost().getHostAddress();
    } catch (UnknownHostException e) {
      this.serverIp = System.getProperty("SERVER_IP");
    } finally {
      if (this.serverIp == null) {
        this.serverIp = "X-127.0.0.1";
      }
    }
  }


  /**
   * 실제 명령을 수행하는 비즈니스 로직을 호출한다.<br>
   * 
   * @param trcode
   * @param reqJsonNode
   * @param request
   * @return
   */
  public JsonNode handleMessage(String trcode, JsonNode reqJsonNode, HttpServletRequest request) {
    logger.debug("Start::handleMessage()");
    logger.debug("  > trcode : " + trcode);
    logger.debug("  > reqJsonNode : " + reqJsonNode);
    logger.debug("  > request : " + request);

    MessageObject reqObj = null;
    MessageObject resObj = null;
    MessageObject session = null;
    String userId = null;
    JsonNode resJsonNode = null;

    // Client IP and transaction id are taken before validation, so even a rejected request is
    // journaled under them.
    String clientIp = resolveClientIp(request);

    long transactionId = this.newTransactionId();

    // A SessionTimeoutException from any call in this block ends in the ERR000 response below, and
    // a NoSuchFieldException ends in the no-biz-logic response; neither path reaches
    // writeClientResponse.
    try {
      // A non-null result is an error response that has already been journaled; returning it skips
      // the client response entry.
      JsonNode error = validateRequest(trcode, transactionId, clientIp, reqJsonNode, request);
      if (error != null) {
        return error;
      }

      reqObj = new MessageObject(MessageObject.TYPE.JSON, reqJsonNode);

      // 세션을 가져온다.
      session = sessionDao.getSessionInfoByJson(userId, request, trcode);

      // The session is fetched first so the server request entry records it.
      journalDao.writeServerRequest(transactionId, trcode, serverIp, clientIp, session);

      // 비즈니스 로직을 수행하고 응답 메시지를 리턴 받는다.
      resObj = bizDao.executeBizLogic(trcode, session, reqObj);

      // The raw biz result is journaled before the response header is built from it.
      journalDao.writeServerResponse(transactionId, trcode, serverIp, clientIp, session, resObj);

      // 응답 메시지 생성
      resJsonNode = this.buildResponseJsonHeader(resObj);

      // 세션 추가 정보는 "header"의 "result" 값이 "true"인 경우에만 처리
      if (resObj.containsKey(MessageObject.TYPE.SESSION)
          && resJsonNode.findPath("header").findPath("result").getBooleanValue()) {
        // The SESSION entry is cast to HashMap and each key/value is stored in the HTTP session
        // under this trcode. This happens only when the built header says result true, so a result
        // carrying ERROR adds nothing to the session.
        HashMap<String, Object> sessionMap = (HashMap<String, Object>) resObj.get(MessageObject.TYPE.SESSION);
        for (Map.Entry<String, Object> entry : sessionMap.entrySet()) {
          sessionDao.putSessionInfo(request, trcode, entry.getKey(), entry.getValue());
          logger.debug("Add some information to the session : " + entry);
        }
      }

    } catch (SessionTimeoutException ste) {
      // Session timeout
      journalDao.writeSessionError(transactionId, trcode, serverIp, clientIp,
          request.getRequestedSessionId(), new SimpleJsonResponse(false, "ERR000",
              errorMessageDao.getMessage("ERR000"), null));

      logger.warn("Session timeout!");
      logger.debug("End::handleMessage()");
      // ERR000 text comes from getMessage, while the trcode-based codes use getServerMessage.
      return buildErrorResponse(trcode, "ERR000", errorMessageDao.getMessage("ERR000"), null, null);

    } catch (NoSuchFieldException nsfe) {
      // 유효한 비즈니스 로직이 없음.
      journalDao.writeError(transactionId, trcode, serverIp, clientIp, session, new SimpleJsonResponse(
          false, trcode + SYSTEM_CODE + CODE_NO_BIZ_LOGIC, "Valid biz. logic Not Found!", null));

      logger.warn("Failed to get a biz logic of " + trcode + "! Cause: ", nsfe);

      logger.debug("End::handleMessage()");
      // The client gets the configured server message for the code, while the journal entry above
      // kept the fixed English text.
      return buildErrorResponse(trcode, trcode + SYSTEM_CODE + CODE_NO_BIZ_LOGIC, 
          errorMessageDao.getServerMessage(trcode + SYSTEM_CODE + CODE_NO_BIZ_LOGIC), null, null);
    }

    // 응답 메시지 로깅
    journalDao.writeClientResponse(transactionId, trcode, serverIp, clientIp, session, resJsonNode);

    logger.debug("  > RV(resNode) : " + resJsonNode);
    logger.debug("End::handleMessage()");
    return resJsonNode;
  }


  /**
   * 로그인 비즈니스 로직을 호출한다.<br>
   * 
   * @param reqJsonNode
   * @param request
   * @param loginKey
   * @return
   */
  public JsonNode handleLogin(JsonNode reqJsonNode, HttpServletRequest request, String loginKey) {
    // Login has no trcode from the caller, so a fixed LOGIN is used and the request header's
    // trcode must match it, ignoring case.
    String trcode = "LOGIN";

    logger.debug("Start::handleLogin()");
    logger.debug("  > trcode : " + trcode);
    logger.debug("  > reqJsonNode : " + reqJsonNode);
    logger.debug("  > request : " + request);

    MessageObject reqObj = null;
    MessageObject resObj = null;
    // No session exists before login, so an empty JSON object stands in for it in the journal
    // entries.
    MessageObject session = new MessageObject(MessageObject.TYPE.JSON, JsonNodeFactory.instance.objectNode());
    HttpSession newSession = null;
    JsonNode resJsonNode = null;

    String clientIp = resolveClientIp(request);

    long transactionId = this.newTransactionId();

    try {
      JsonNode error = validateRequest(trcode, transactionId, clientIp, reqJsonNode, request);
      if (error != null) {
        return error;
      }

      reqObj = new MessageObject(MessageObject.TYPE.JSON, reqJsonNode);

      journalDao.writeServerRequest(transactionId, trcode, serverIp, clientIp, session);

      // 비즈니스 로직을 수행하고 응답 메시지를 리턴 받는다.
      resObj = bizDao.executeLogin(reqObj, loginKey);

      journalDao.writeServerResponse(transactionId, trcode, serverIp, clientIp, session, resObj);

      // 에러 메시지 처리
      if (resObj.containsKey(MessageObject.TYPE.ERROR)) {
        // An ERROR from executeLogin becomes a header-only error response and leaves the HTTP
        // session untouched. Its text is looked up by the result code and its info text is passed
        // through.
        SimpleJsonResponse response = (SimpleJsonResponse) resObj.get(MessageObject.TYPE.ERROR);
        resJsonNode = buildErrorResponse(trcode, response.getResultCode(),
            errorMessageDao.getServerMessage(response.getResultCode()), response.getInfoText(),
            null);

      } else {
        // 응답 메시지 생성
        resJsonNode = this.buildResponseJsonHeader(resObj);

        // 기존 세션을 정리하고 새로 세션을 생성한다.
        sessionDao.clearSession(request);
        // The old session is cleared first, so the session entries added below land in a fresh
        // session with a new id.
        newSession = request.getSession(true);
        logger.debug("Creates new session : " + newSession.getId());

        // 세션 추가 정보는 "header"의 "result" 값이 "true"인 경우에만 처리
        if (resObj.containsKey(MessageObject.TYPE.SESSION)
            && resJsonNode.findPath("header").findPath("result").getBooleanValue()) {
          // Entries are stored under trcode LOGIN, and only when the built header reports result
          // true.
          HashMap<String, Object> sessionMap = (HashMap<String, Object>) resObj.get(MessageObject.TYPE.SESSION);
          for (Map.Entry<String, Object> entry : sessionMap.entrySet()) {
            sessionDao.putSessionInfo(request, trcode, entry.getKey(), entry.getValue());
            logger.debug("Add some information to the session : " + entry);
          }
        }
      }

    } catch (SessionTimeoutException ste) {
      // Session timeout
      journalDao.writeSessionError(transactionId, trcode, serverIp, clientIp,
          request.getRequestedSessionId(), new SimpleJsonResponse(false, "ERR000",
              errorMessageDao.getMessage("ERR000"), null));

      logger.warn("Session timeout!");
      logger.debug("End::handleLogin()");
      return buildErrorResponse(trcode, "ERR000", errorMessageDao.getMessage("ERR000"), null, null);

    } catch (NoSuchFieldException nsfe) {
      // 유효한 비즈니스 로직이 없음.
      journalDao.writeError(transactionId, trcode, serverIp, clientIp, session, new SimpleJsonResponse(
          false, trcode + SYSTEM_CODE + CODE_NO_BIZ_LOGIC, "Valid biz. logic Not Found!", null));

      logger.warn("Failed to get a biz logic of " + trcode + "! Cause: ", nsfe);

      logger.debug("End::handleLogin()");
      return buildErrorResponse(trcode, trcode + SYSTEM_CODE + CODE_NO_BIZ_LOGIC, 
          errorMessageDao.getServerMessage(trcode + SYSTEM_CODE + CODE_NO_BIZ_LOGIC), null, null);
    }

    // 응답 메시지 로깅
    journalDao.writeClientResponse(transactionId, trcode, serverIp, clientIp, session, resJsonNode);

    logger.debug("  > RV(resNode) : " + resJsonNode);
    logger.debug("End::handleLogin()");
    return resJsonNode;
  }


  /**
   * 로컬 Echo 테스트를 수행한다.
   * 
   * @param trcode
   * @param rawString
   * @return
   */
  public String echo(String trcode, String rawString) {
    // Runs the echo runner locally with a null session; nothing is journaled and no DAO is used.
    MessageProcessor processor = new EchoJsonMessageRunner();

    ObjectMapper mapper = new ObjectMapper();
    MessageObject reqObj = null;
    MessageObject resObj = null;
    MessageObject session = null;

    try {
      // Any parse failure returns the parse-failed code as SimpleJsonResponse text instead of
      // throwing.
      JsonNode reqJsonNode = mapper.readTree(rawString);
      reqObj = new MessageObject();
      reqObj.put(MessageObject.TYPE.JSON, reqJsonNode);
    } catch (Exception e) {
      return new SimpleJsonResponse(false, trcode + SYSTEM_CODE + CODE_PARSE_FAILED, "Failed to parsing Json!", null).toString();
    }

    // 비즈니스 로직을 수행하고 응답 메시지를 리턴 받는다.
    resObj = processor.process(trcode, session, reqObj);

    if (resObj.containsKey(MessageObject.TYPE.ERROR)) {
      // ERROR is the runner's code text, or the SimpleJsonResponse of buildResultObject, whose
      // text is its JSON.
      return resObj.get(MessageObject.TYPE.ERROR).toString();
    } else {
      // With neither ERROR nor JSON in the result, the caller gets the no-adaptor-response code,
      // e.g. ECHOSVLT1001 for trcode ECHO.
      if (resObj.containsKey(MessageObject.TYPE.JSON)) {
        JsonNode resJsonNode = (JsonNode) resObj.get(MessageObject.TYPE.JSON);
        return resJsonNode.toString();
      } else {
        return new SimpleJsonResponse(false, trcode + SYSTEM_CODE + CODE_NO_ADAPTOR_RESPONSE, "No response from adaptor!", null).toString();
      }
    }
  }


  /**
   * 응답 Json의 header 값을 채운다.
   * 
   * @param resObj
   * @return
   */
  public JsonNode buildResponseJsonHeader(MessageObject resObj) {
    logger.debug("Start::buildResponseJsonHeader()");
    logger.debug("  > obj : " + resObj);

    // Fills the header of the JSON held in resObj in place and returns that same node. The root
    // must be an ObjectNode when a header has to be added.
    JsonNode rootNode = (JsonNode) resObj.get(MessageObject.TYPE.JSON);

    // header node가 없으면 새로 만든다.
    JsonNode headerNode = rootNode.findPath("header");
    // findPath searches the whole tree, so a nested field named header is used when the root has
    // none; whichever node is found must be an object for the puts below.
    if (headerNode.isMissingNode()) {
      logger.warn("The header node is missing.");
      headerNode = ((ObjectNode) rootNode).putObject("header");
    }

    // 에러 여부에 따라 결과 값을 기록한다.
    if (resObj.containsKey(MessageObject.TYPE.ERROR)) {
      // On error, error_text is looked up by the result code and info_text is copied. On success,
      // any existing info_text is left as it was.
      SimpleJsonResponse response = (SimpleJsonResponse) resObj.get(MessageObject.TYPE.ERROR);
      ((ObjectNode) headerNode).put("result", false);
      ((ObjectNode) headerNode).put("error_code", response.getResultCode());
      ((ObjectNode) headerNode).put("error_text", errorMessageDao.getMessage(response.getResultCode()));
      ((ObjectNode) headerNode).put("info_text", response.getInfoText());
    } else {
      ((ObjectNode) headerNode).put("result", true);
      ((ObjectNode) headerNode).put("error_code", "");
      ((ObjectNode) headerNode).put("error_text", "");
    }

    logger.debug("  > RV(rootNode) : " + rootNode);
    logger.debug("End::buildResponseJsonHeader()");
    return rootNode;
  }


  /**
   * Error 발생 응답 Json 을 생성한다.
   * 
   * @param trcode
   * @param resultCode
   * @param resultMessage
   * @param infoText
   * @param etc
   * @return
   */
  public static JsonNode buildErrorResponse(String trcode, String resultCode,
      String resultMessage, String infoText, Map<String, String> etc) {
    logger.debug("Start::buildErrorResponse()");
    logger.debug("  > trcode : " + trcode);
    logger.debug("  > errorCode : " + resultCode);
    logger.debug("  > errorText : " + resultMessage);
    logger.debug("  > infoText : " + infoText);
    logger.debug("  > otherValues : " + etc);

    // Built fresh, so the error response holds only a header and no body.
    ObjectNode objNode = JsonNodeFactory.instance.objectNode();
    ObjectNode headerNode = objNode.objectNode();
    objNode.put("header", headerNode);

    headerNode.put("trcode", trcode);
    headerNode.put("result", false);
    headerNode.put("error_code", resultCode);
    headerNode.put("error_text", resultMessage);
    headerNode.put("info_text", infoText);

    // Extra entries are written after the standard fields, so a key such as result in etc
    // overwrites it. A null or empty etc adds nothing.
    if (etc != null && etc.size() > 0) {
      for (Map.Entry<String, String> entry : etc.entrySet()) {
        headerNode.put(entry.getKey(), entry.getValue());
      }
    }

    logger.debug("  > RV(objNode) : " + objNode);
    logger.debug("End::buildErrorResponse()");
    return objNode;
  }


  /**
   * Logs out. When userId is given it must equal the session's user_id; otherwise a failed LOGOUT
   * journal entry with HTTP_401 is written and SessionTimeoutException is thrown without clearing
   * the session. A null or empty userId skips the check, and every journal entry here uses
   * transaction id 0.
   */
  public void clearSession(HttpServletRequest request, String userId) throws SessionTimeoutException {
    logger.debug("Start::clearSession()");
    logger.debug("  > request : " + request);
    logger.debug("  > userId : " + userId);

    String clientIp = resolveClientIp(request);

    if (userId != null && userId.length() > 0) {
      try {
        Object sessionUserId = sessionDao.getSessionInfo(request, "user_id");
        if (userId.equals(sessionUserId)) {
          // success
        } else {
          SessionTimeoutException e = new SessionTimeoutException("user_id mismatch!");
          journalDao.writeSimple(0L, "LOGOUT", serverIp, clientIp, userId, false, "HTTP_401",
              e.getMessage());
          throw e;
        }
      } catch (SessionTimeoutException ee) {
        // Journals the failure as a failed LOGOUT and rethrows, so the clearing below is skipped.
        journalDao.writeSimple(0L, "LOGOUT", serverIp, clientIp, userId, false, "HTTP_401",
            ee.getMessage());
        throw ee;
      }
    }

    // Reached only when the user check passed or was skipped; the successful logout is journaled
    // after clearing.
    sessionDao.clearSession(request);
    journalDao.writeSimple(0L, "LOGOUT", serverIp, clientIp, userId, true, null, null);

    logger.debug("End::clearSession()");
  }


  /**
   * 요청 전문을 검증한다. 
   * @param trcode
   * @param transactionId
   * @param clientIp
   * @param reqJsonNode
   * @param request
   * @return 검증 실패 시 에러 응답, 통과 시 null
   */
  private JsonNode validateRequest(String trcode, long transactionId, String clientIp, JsonNode reqJsonNode,
      HttpServletRequest request) throws SessionTimeoutException {

    // Checks run in a fixed order: null request, then header, body and trcode match. The first
    // failure is journaled with its code and returned as an error response. A null request is
    // journaled only as an error, because the client request entry is written after this check.
    if (reqJsonNode == null) {
      journalDao.writeError(transactionId, trcode, serverIp, clientIp,
          sessionDao.getSessionInfoByJson(request, trcode), new SimpleJsonResponse(false,
              trcode + SYSTEM_CODE + CODE_PARSE_FAILED,
              "Failed to parse json!", null));

      logger.warn("Failed to parse request Json!");

      logger.debug("End::handleLogin()");
      return buildErrorResponse(trcode, trcode + SYSTEM_CODE + CODE_PARSE_FAILED, 
          errorMessageDao.getServerMessage(trcode + SYSTEM_CODE + CODE_PARSE_FAILED), null, null);
    }

    // 클라이언트 요청 메시지 로깅
    journalDao.writeClientRequest(transactionId, trcode, serverIp, clientIp,
        sessionDao.getSessionInfoByJson(request, trcode));

    // findPath searches the whole tree, so a header or body nested anywhere satisfies these two
    // checks.
    if (reqJsonNode.findPath("header").isMissingNode()) {
      journalDao.writeError(transactionId, trcode, serverIp, clientIp,
          sessionDao.getSessionInfoByJson(request, trcode), new SimpleJsonResponse(false,
              trcode + SYSTEM_CODE + CODE_HEADER_MISSING,
              "{header} Not Found!", null));

      logger.warn("Bad Json format!");

      logger.debug("End::handleLogin()");
      return buildErrorResponse(trcode, trcode + SYSTEM_CODE + CODE_HEADER_MISSING, 
          errorMessageDao.getServerMessage(trcode + SYSTEM_CODE + CODE_HEADER_MISSING), null, null);
    }

    if (reqJsonNode.findPath("body").isMissingNode()) {
      journalDao.writeError(transactionId, trcode, serverIp, clientIp,
          sessionDao.getSessionInfoByJson(request, trcode), new SimpleJsonResponse(false,
              trcode + SYSTEM_CODE + CODE_BODY_MISSING,
              "{body} Not Found!", null));

      logger.warn("Cannot find body node!");

      logger.debug("End::handleLogin()");
      return buildErrorResponse(trcode, trcode + SYSTEM_CODE + CODE_BODY_MISSING, 
          errorMessageDao.getServerMessage(trcode + SYSTEM_CODE + CODE_BODY_MISSING), null, null);
    }

    // trcode 일치 여부 확인
    if (!trcode.equalsIgnoreCase(reqJsonNode.path("header").path("trcode").getTextValue())) {
      // A missing header trcode gives null text, which equalsIgnoreCase treats as unequal. The
      // request is then reported as a mismatch with JSON = null.
      journalDao.writeError(transactionId, trcode, serverIp, clientIp,
          sessionDao.getSessionInfoByJson(request, trcode), new SimpleJsonResponse(false,
              trcode + SYSTEM_CODE + CODE_TRCODE_MISMATCH, 
              String.format("TRCode mismatching! > URI = %s, JSON = %s", trcode, reqJsonNode.path(
                  "header").path("trcode").getTextValue()), null));

      logger.warn("TRCode mismatching!");

      logger.debug("End::handleLogin()");
      return buildErrorResponse(trcode, trcode + SYSTEM_CODE + CODE_TRCODE_MISMATCH, 
          errorMessageDao.getServerMessage(trcode + SYSTEM_CODE + CODE_TRCODE_MISMATCH), null, null);
    }

    // login_session_id Text 값 가져오기
    String loginSessionId = reqJsonNode.findPath("login_session_id").getTextValue();
    // An absent login_session_id is only logged and does not reject the request.
    if (loginSessionId == null || loginSessionId.length() <= 0) {
      logger.debug("login_session_id is empty");
    }

    // null tells the caller that every check passed.
    return null;
  }


  /**
   * 클라이언트의 IP를 구한다.
   * 
   * @param request
   * @return
   */
  public String resolveClientIp(HttpServletRequest request) {
    String clientIp = null;
    String[] headerNames = {"Proxy-Client-IP", "proxy-client-ip", "PROXY-CLIENT-IP", //
        "X-Forwarded-For", "x-forwarded-for", "X-FORWARDED-FOR", //
        "HTTP_X_Forwarded-For", "http_x_forwarded-for", "HTTP_X_FORWARDED_FOR", //
        "WL-Proxy-Client-IP", "wl-proxy-client-ip", "WL-PROXY-CLIENT-IP"};

    // Headers are tried in list order and the first non-empty value wins. The value is returned as
    // sent, so a comma-separated X-Forwarded-For list is not split. getRemoteAddr is the fallback
    // when no header has a value.
    for (String hname : headerNames) {
      clientIp = request.getHeader(hname);
      if (clientIp != null && clientIp.length() > 0)
        break;
    }

    if (clientIp == null || clientIp.length() == 0) {
      clientIp = request.getRemoteAddr();
    }

    return clientIp;
  }


  /**
   * Reads the id and advances the counter under one lock, so two requests never share an id.
   */
  public synchronized long newTransactionId() {
    // The nested synchronized calls re-enter this object's lock, so the read and the advance stay
    // one step for other callers.
    long transactionId = this.nextTransactionId();
    this.advanceSequence();
    return transactionId;
  }


  private synchronized long nextTransactionId() {
    // The id is seedBase in the bits above 31 and the sequence in the low 31 bits. The sequence tops
    // out at Integer.MAX_VALUE, so it never carries into the seed part, and a seed below 2^31
    // stays within the long.
    return ((long) seedBase << 31) + sequence;
  }


  private synchronized void advanceSequence() {
    // At the limit the sequence restarts at 0 under a new seed, so the id changes in its high
    // part. With sequence Integer.MAX_VALUE, the next id is the new seed shifted 31 bits, plus 0.
    if (sequence == Integer.MAX_VALUE) {
      this.sequence = 0;
      this.reseed();
    } else {
      this.sequence++;
    }
  }


  private synchronized void reseed() {
    Calendar cal = Calendar.getInstance();

    // Packs clock fields: minute in bits 0-5, hour from bit 6, day of year from bit 12 and year
    // modulo 100 from bit 21. The result is then shifted left 4 and gets the low 4 bits of the
    // millisecond clock. Example: day 2, hour 3, minute 4 give 8192 + 192 + 4 = 8388; year
    // remainder 5 adds 10485760 for 10494148; shifted, that is 167906368, and millis bits 7 give
    // 167906375.
    this.seedBase = (cal.get(Calendar.DAY_OF_YEAR) << 12) + //
        (cal.get(Calendar.HOUR_OF_DAY) << 6) + //
        cal.get(Calendar.MINUTE);
    this.seedBase += ((cal.get(Calendar.YEAR) % 100) << 21);
    this.seedBase = (this.seedBase << 4) + (int) (System.currentTimeMillis() & 0x0f);
    logger.info("New Seed : " + this.seedBase);
  }

}
