package com.syvitia.sdk.account.iggpassport.bean;

/**
 * Token returned by a successful passport login, used as the "iggaccount" platform token.
 */
public class IGGPassportTokenResult {

    /**
     * Null unless set; only a successful login fills it.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
