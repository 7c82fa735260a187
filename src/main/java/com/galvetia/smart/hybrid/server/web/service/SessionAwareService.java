/*
 * Implements the SessionAware lifecycle hooks, mostly by logging session creation and clearing.
 * When trace logging is enabled, beforeCreation logs the request details and invalidates the
 * session it receives, swallowing any exception; otherwise it only logs its end line.
 * afterCreation and afterClear log the session id at debug level, and beforeClear does nothing.
 * isTraceable picks the trace branch from the logger's level number.
 */
package com.galvetia.smart.hybrid.server.web.service;

import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LogType;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.server.web.api.SessionAware;
import com.galvetia.smart.session.ISmartSession;

public class SessionAwareService implements SessionAware {

  /** Logger */
  private static ILogger logger = LoggerService.getLogger(SessionAwareService.class);


  @Override
  public void beforeCreation(long transactionId, String userId, String deviceId, ISmartSession newSession,
      String serverIp, String clientIp) {
    if (SessionAwareService.isTraceable()) {
      logger.trace(transactionId, "Start::beforeCreation()");
      logger.trace(transactionId, "  > transactionId : " + transactionId);
      logger.trace(transactionId, "  > userId : " + userId);
      logger.trace(transactionId, "  > deviceId : " + deviceId);
      logger.trace(transactionId, "  > serverIp : " + serverIp);
      logger.trace(transactionId, "  > clientIp : " + clientIp);

      // A failure in getId or invalidate is caught and logged as an unknown id, so this hook does
      // not throw from here.
      try {
        logger.trace(transactionId, "  > session ID : " + newSession.getId());
        logger.trace(transactionId, "Will clear the session.");
        newSession.invalidate();
      } catch (Exception e) {
        logger.trace(transactionId, "  > session ID : Unknown");
      }
    }
    // Logged outside the trace branch, so it is attempted even when tracing is off.
    logger.trace(transactionId, "End::beforeCreation()");
  }


  @Override
  public void afterCreation(long transactionId, String userId, String deviceId,
      ISmartSession session, String serverIp, String clientIp) {
    logger.debug(transactionId, "Created new session : " + session.getId());
  }


  /**
   * Nothing happens before a session is cleared.
   */
  @Override
  public void beforeClear(long transactionId, String appKey, String trcode, ISmartSession session,
      String serverIp, String clientIp) {
  }


  @Override
  public void afterClear(long transactionId, String appKey, String trcode, String sessionId,
      String serverIp, String clientIp) {
    logger.debug(transactionId, "Success to invalidate the session : " + sessionId);
  }


  /**
   * Returns whether logging trace of this logger is enabled or not.
   *
   * @return <code>true</code> if logging trace of this logger is enabled
   */
  protected static boolean isTraceable() {
    // Tracing counts as enabled when the configured level number is at least the TRACE level
    // number.
    if (logger.getLoggingLevel().getLevel() >= (LogType.TRACE.getLevel())) {
      return true;
    } else {
      return false;
    }
  }

}
