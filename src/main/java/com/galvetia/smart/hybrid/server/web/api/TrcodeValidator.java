package com.galvetia.smart.hybrid.server.web.api;

/**
 * <pre>
 * trcodeValidator Interface<br>
 * 
 * </pre>
 * 
 */
public interface TrcodeValidator {
    /**
     * TRCode 유효성 검증
     */
    public boolean validate(String trcode);

    /**
     * TRCode escape 처리
     */
    public String escape(String body);
}
