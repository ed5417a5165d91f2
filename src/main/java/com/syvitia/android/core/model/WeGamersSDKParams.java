/*
 * Mutable holder for the settings a game passes in: account id, sdk id, session key, nickname,
 * server choice, skin and orientation. Setters store values as given with no checks, and getters
 * return them unchanged.
 */
package com.syvitia.android.core.model;

import com.syvitia.android.WegamersSDK;

/**
 * WeGamers游戏参数, 由游戏设置
 */
public class WeGamersSDKParams {
    private String gameAccountId;
    private String sdkId;
    private String sessionkey;
    private String nickName;
    /**
     * Defaults to NET_SERVER_OUT until setServerType is called; passing null stores null.
     */
    private WegamersSDK.NET_SERVER serverType = WegamersSDK.NET_SERVER.NET_SERVER_OUT;
    /** 不为空时代替serverType的地址 */
    private String httpUrl;
    /**
     * skinType and isLandscape start at 0 and false when never set.
     */
    private int skinType;
    private boolean isLandscape;

    public String getGameAccountId() {
        return gameAccountId;
    }

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public String getSessionkey() {
        return sessionkey;
    }

    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public WegamersSDK.NET_SERVER getServerType() {
        return serverType;
    }

    public void setServerType(WegamersSDK.NET_SERVER serverType) {
        this.serverType = serverType;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }
}
