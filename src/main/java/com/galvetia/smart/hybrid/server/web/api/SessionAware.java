package com.galvetia.smart.hybrid.server.web.api;

import com.galvetia.smart.session.ISmartSession;

/**
 * 세션 및 사용자 관련 처리 작업 정의
 * 
 */
public interface SessionAware {
    /**
     * 세션 인증 전?후 동작하는 기능 정의
     * 
     * @param startTime
     *            시작 시간
     * @param transactionType
     *            거래 타입
     * @param clientId
     *            클라이언트 식별자
     * @param sessionVo
     *            세션
     * @param clientOs
     *            클라이언트 OS 정보
     * @param appVersion
     *            클라이언트 버전
     */
    public void beforeCreation(long startTime, String transactionType, String clientId, ISmartSession sessionVo, String clientOs, String appVersion);

    /**
     * Counterpart of beforeCreation, taking the same parameters in the same order, so an
     * implementation can pair the two calls by clientId and startTime.
     */
    public void afterCreation(long startTime, String transactionType, String clientId, ISmartSession sessionVo, String clientOs, String appVersion);

    /**
     * 세션이 비인증 상태로 바뀌기 전?후 동작하는 기능 정의
     * 
     * @param startTime
     *            세션 타임아웃 기준 시간
     * @param transactionType
     *            거래 타입
     * @param clientId
     *            클라이언트 식별자
     * @param sessionVo
     *            세션
     * @param clientOs
     *            클라이언트 OS 정보
     * @param appVersion
     *            클라이언트 버전
     */
    public void beforeClear(long startTime, String transactionType, String clientId, ISmartSession sessionVo, String clientOs, String appVersion);

    /**
     * Unlike beforeClear, this receives only the session id as a String, not the ISmartSession
     * object.
     */
    public void afterClear(long startTime, String transactionType, String clientId, String sessionId, String clientOs, String appVersion);

}
