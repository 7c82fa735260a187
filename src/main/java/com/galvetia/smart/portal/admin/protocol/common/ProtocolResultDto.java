package com.galvetia.smart.portal.admin.protocol.common;

/**
 * The answer of a protocol call: FAIL until the call succeeds.
 */
public class ProtocolResultDto {
    /**
     * No value is checked; setResultCode accepts any string, including null.
     */
    private String resultCode = "FAIL";

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
