package com.galvetia.smart.hybrid.server.web.api;

import com.galvetia.smart.hybrid.server.web.model.TransactionInfo;
import com.galvetia.smart.session.ISmartSession;

import org.codehaus.jackson.JsonNode;

/**
 * 메시지 처리 전?후 동작하는 작업 정의
 * 
 */
public interface MessageAware {
    /**
     * 메시지 처리 전에 동작하는 기능 정의
     * 
     * @param auditLoggingDto
     *            로깅 데이터
     * @param transactionType
     *            거래 타입
     * @param message
     *            request 메시지
     * @param session
     *            세션
     */
    public void before(TransactionInfo auditLoggingDto, String transactionType, JsonNode message, ISmartSession session);

    /**
     * 메시지 처리 후에 동작하는 기능 정의
     * 
     * @param auditLoggingDto
     *            로깅 데이터
     * @param message
     *            request 메시지
     * @param result
     *            response 메시지
     * @param session
     *            세션
     */
    public void after(TransactionInfo auditLoggingDto, JsonNode message, JsonNode result, ISmartSession session);
}
