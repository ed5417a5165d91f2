package com.garbelix.sdk.payment.service.bean;

/**
 * A created QR payment order: the URL to show as a QR code and the order serial to wait on.
 */
public class GPCQRPayResponse {
    /**
     * Both fields stay null until their setters run.
     */
    private String codeURL;
    /**
     * The serial that the wait for payment is tied to.
     */
    private String sn;

    public String getCodeURL() {
        return codeURL;
    }

    public void setCodeURL(String codeURL) {
        this.codeURL = codeURL;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
