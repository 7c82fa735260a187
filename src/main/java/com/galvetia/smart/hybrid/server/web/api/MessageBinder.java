/*
 * Declares the steps the server core uses to handle a REST message of body type T: bind turns the
 * raw body into T, checkAndGetSessionInfo resolves the session or throws SessionTimeoutException,
 * checkMessage validates the JSON body, and dispatch produces the MessageObject reply.
 */
package com.galvetia.smart.hybrid.server.web.api;

import com.galvetia.smart.hybrid.common.server.MessageObject;
import com.galvetia.smart.hybrid.server.web.exception.SessionTimeoutException;
import com.galvetia.smart.hybrid.server.web.model.TransactionInfo;
import com.galvetia.smart.session.ISmartSession;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.JsonNode;

/**
 * 서버코어 모듈에서 REST 통신 메시지 처리를 위해 사용하는 인터페이스
 */
public interface MessageBinder<T> {
    public T bind(String body);

    public ISmartSession checkAndGetSessionInfo(TransactionInfo trnInfo, HttpServletRequest request) throws SessionTimeoutException;

    public String checkMessage(TransactionInfo auditLoggingDto, JsonNode msgBody);

    public MessageObject dispatch(TransactionInfo auditLoggingDto, JsonNode msgBody, ISmartSession session);
}
