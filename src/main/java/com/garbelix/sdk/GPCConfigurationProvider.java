/*
 * Collects the SDK integration settings in public mutable fields with defaults and turns them into
 * a GPCConfiguration; the constructor requires four of them. Fields can be changed directly or
 * through the setters before createConfiguration is called, and each call builds a new
 * GPCConfiguration from the current values. application and pushType stay on the provider and are
 * not passed to the configuration.
 */
package com.garbelix.sdk;

import android.app.Activity;
import android.app.Application;

import com.syvitia.sdk.push.bean.PushType;

public class GPCConfigurationProvider {
    /**
     * Defaults when left untouched: every boolean is false, pushType is FCM and iapItemsPageSize
     * is 100; googlePGSWebClientId stays null unless it is set.
     */
    public boolean chinaMainland = false;

    public Application application;
    public String gameId;
    public GPCGameDelegate gameDelegate;
    public PushType pushType = PushType.FCM;

    public boolean oaidEnabled = false;
    /**
     * Passed through unchecked, so 0 or a negative size reaches the configuration unchanged.
     */
    public int iapItemsPageSize = 100;

    public Activity mainActivity;
    public String googlePGSWebClientId;
    public boolean processRepaymentPurchaseEnable = false;

    /**
     * Copied into the configuration by setDelayInit. GPCIdsManager reads the configuration's
     * isDelayInit to move ADID and OAID creation, and the OAID import check, from init into
     * onDelayedInit.
     */
    public boolean delayInit = false;
    public boolean httpCryptoEnable = false;
    public boolean generateUDIDFromUUID = false;

    /**
     * Stores the four values without null checks; the other settings keep their field defaults
     * until set.
     */
    public GPCConfigurationProvider(Application application, Activity mainActivity, String gameId, GPCGameDelegate gameDelegate) {
        this.application = application;
        this.mainActivity = mainActivity;
        this.gameId = gameId;
        this.gameDelegate = gameDelegate;
    }

    /**
     * Reads every value through the getters rather than the fields, so a subclass that overrides a
     * getter changes what the configuration receives; a fresh GPCConfiguration is built on each
     * call.
     */
    public GPCConfiguration createConfiguration() {
        GPCConfiguration configuration = new GPCConfiguration();
        configuration.setGameId(getGameId());
        configuration.setChinaMainland(isChinaMainland());
        configuration.setGameDelegate(getGameDelegate());
        configuration.setIsOAIDEnabled(isOAIDEnabled());
        configuration.setMainActivity(getMainActivity());
        configuration.setGooglePGSWebClientId(getGooglePGSWebClientId());
        configuration.setIapItemsPageSize(getIapItemsPageSize());
        configuration.setProcessRepaymentPurchaseEnable(isProcessRepaymentPurchaseEnable());
        configuration.setDelayInit(isDelayInit());
        configuration.setHTTPCryptoEnable(isHTTPCryptoEnable());
        configuration.setGenerateUDIDFromUUID(isGenerateUDIDFromUUID());
        return configuration;
    }

    public Application getApplication() {
        return application;
    }

    public GPCGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGooglePGSWebClientId() {
        return googlePGSWebClientId;
    }

    public int getIapItemsPageSize() {
        return iapItemsPageSize;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public PushType getPushType() {
        return pushType;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public boolean isDelayInit() {
        return delayInit;
    }

    public boolean isGenerateUDIDFromUUID() {
        return generateUDIDFromUUID;
    }

    public boolean isHTTPCryptoEnable() {
        return httpCryptoEnable;
    }

    public boolean isOAIDEnabled() {
        return oaidEnabled;
    }

    public boolean isProcessRepaymentPurchaseEnable() {
        return processRepaymentPurchaseEnable;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public void setDelayInit(boolean delayInit) {
        this.delayInit = delayInit;
    }

    public void setGameDelegate(GPCGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGenerateUDIDFromUUID(boolean generateUDIDFromUUID) {
        this.generateUDIDFromUUID = generateUDIDFromUUID;
    }

    public void setGooglePGSWebClientId(String googlePGSWebClientId) {
        this.googlePGSWebClientId = googlePGSWebClientId;
    }

    public void setHTTPCryptoEnable(boolean httpCryptoEnable) {
        this.httpCryptoEnable = httpCryptoEnable;
    }

    public void setIapItemsPageSize(int iapItemsPageSize) {
        this.iapItemsPageSize = iapItemsPageSize;
    }

    /**
     * Setter for oaidEnabled. Once that value reaches the configuration,
     * GPCIdsManager.checkOAIDImport throws GPCThrowException if no OAID generator is available.
     */
    public void setIsOAIDEnabled(boolean oaidEnabled) {
        this.oaidEnabled = oaidEnabled;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setProcessRepaymentPurchaseEnable(boolean processRepaymentPurchaseEnable) {
        this.processRepaymentPurchaseEnable = processRepaymentPurchaseEnable;
    }

    public void setPushType(PushType pushType) {
        this.pushType = pushType;
    }

    /**
     * Prints every field except processRepaymentPurchaseEnable. gameId and googlePGSWebClientId
     * are wrapped in quotes, so a null shows as 'null'; application and mainActivity use their own
     * toString.
     */
    @Override
    public String toString() {
        return "GPCConfigurationProvider{" +
                " chinaMainland=" + chinaMainland +
                ", application=" + application +
                ", gameId='" + gameId + '\'' +
                ", gameDelegate=" + gameDelegate +
                ", pushType=" + pushType +
                ", isOAIDEnabled=" + oaidEnabled +
                ", iapItemsPageSize=" + iapItemsPageSize +
                ", mainActivity=" + mainActivity +
                ", googlePGSWebClientId='" + googlePGSWebClientId + '\'' +
                ", isDelayInit=" + delayInit +
                ", isHTTPCryptoEnable=" + httpCryptoEnable +
                ", generateUDIDFromUUID=" + generateUDIDFromUUID +
                '}';
    }
}
