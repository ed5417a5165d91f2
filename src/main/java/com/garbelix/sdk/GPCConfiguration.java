/*
 * Mutable settings holder for the SDK: callers fill it through setters and other code reads it
 * through getters, while copyFrom pulls most fields from another instance. No setter validates its
 * input, so nulls, empty strings and any int are stored as given. Compliance review is not a
 * separate flag; it follows from whether a review configuration is set. Fields hold plain
 * references, so the delegate and the Activity are shared with whoever supplied them.
 */
package com.garbelix.sdk;

import android.app.Activity;

import com.garbelix.sdk.bean.ComplianceReviewConfiguration;

/**
 * The GPC Android SDK's configuration.
 */
public class GPCConfiguration {

    private String gameId;

    private String secretKey;

    private boolean chinaMainland;

    /**
     * Null means the SDK is not in compliance review, and inComplianceReview checks only this
     * nullness.
     */
    private ComplianceReviewConfiguration complianceReviewConfiguration = null;

    /**
     * Default used when the page size is never set; setIapItemsPageSize stores any int, including
     * zero or negatives, without checks.
     */
    private int iapItemsPageSize = 100;

    private boolean isOAIDEnabled = false;

    /**
     * ADID starts enabled while OAID starts disabled, so leaving both unset gives ADID on and OAID
     * off.
     */
    private boolean isADIDEnabled = true;

    private GPCGameDelegate gameDelegate;

    /**
     * Holds a strong reference to the Activity for as long as this configuration object lives.
     */
    private Activity mainActivity;

    private String googlePGSWebClientId;

    private boolean isProcessRepaymentPurchaseEnable = false;

    private boolean isDelayInit = false;

    private boolean isHTTPCryptoEnable = false;

    private boolean generateUDIDFromUUID = false;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    /** Returns whether if SDK is in compliance review or not. */
    public boolean inComplianceReview() {
        return complianceReviewConfiguration != null;
    }

    @Deprecated
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /** Gives a new configuration for SDK to enter compliance review. */
    @Deprecated
    public void setComplianceReviewConfiguration(
            ComplianceReviewConfiguration complianceReviewConfiguration) {
        // Passing null here takes the SDK out of compliance review, since inComplianceReview then
        // returns false.
        this.complianceReviewConfiguration = complianceReviewConfiguration;
    }

    /** Returns current configuration if it is in compliance review. */
    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    /**
     * Set the page size of iap items list when query items, the default is 100.
     */
    public void setIapItemsPageSize(int iapItemsPageSize) {
        this.iapItemsPageSize = iapItemsPageSize;
    }

    public int getIapItemsPageSize() {
        return iapItemsPageSize;
    }

    /** Returns whether OAID is enabled or not. */
    public boolean isOAIDEnabled() {
        return isOAIDEnabled;
    }

    /**
     * Set if app enables OAID or not.
     */
    public void setIsOAIDEnabled(boolean isOAIDEnabled) {
        this.isOAIDEnabled = isOAIDEnabled;
    }

    public boolean isADIDEnabled() {
        return isADIDEnabled;
    }

    /**
     * Set if app enables ADID or not.
     */
    public void setADIDEnabled(boolean ADIDEnabled) {
        isADIDEnabled = ADIDEnabled;
    }

    public GPCGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(GPCGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public String getGooglePGSWebClientId() {
        return googlePGSWebClientId;
    }

    public void setGooglePGSWebClientId(String googlePGSWebClientId) {
        this.googlePGSWebClientId = googlePGSWebClientId;
    }

    public boolean isProcessRepaymentPurchaseEnable() {
        return this.isProcessRepaymentPurchaseEnable;
    }

    public void setProcessRepaymentPurchaseEnable(boolean enable) {
        this.isProcessRepaymentPurchaseEnable = enable;
    }

    public boolean isDelayInit() { return isDelayInit; }

    /**
     * Pass true if you want GPC Java API only be initialized when GPCCore.initialize() is called.
     */
    public void setDelayInit(boolean delayInit) {
        isDelayInit = delayInit;
    }

    public boolean isHTTPCryptoEnable() {
        return isHTTPCryptoEnable;
    }

    public void setHTTPCryptoEnable(boolean HTTPCryptoEnable) {
        isHTTPCryptoEnable = HTTPCryptoEnable;
    }

    public boolean isGenerateUDIDFromUUID() {
        return generateUDIDFromUUID;
    }

    public void setGenerateUDIDFromUUID(boolean generateUDIDFromUUID) {
        this.generateUDIDFromUUID = generateUDIDFromUUID;
    }

    /**
     * Copies field by field through the setters, so any logic later added to a setter also runs
     * here. It leaves secretKey, complianceReviewConfiguration and isADIDEnabled untouched, so
     * those keep this instance's values; for example, copying from a source with ADID off still
     * leaves ADID on here if it was on. A null argument throws NullPointerException at the first
     * getter call.
     */
    public void copyFrom(GPCConfiguration configuration) {
        setGameId(configuration.getGameId());
        setChinaMainland(configuration.isChinaMainland());
        setIsOAIDEnabled(configuration.isOAIDEnabled());
        // Only the reference is copied, so both configurations then point at the same delegate,
        // and likewise the same Activity below.
        setGameDelegate(configuration.getGameDelegate());
        setIapItemsPageSize(configuration.getIapItemsPageSize());
        setMainActivity(configuration.getMainActivity());
        setGooglePGSWebClientId(configuration.getGooglePGSWebClientId());
        setDelayInit(configuration.isDelayInit());
        setProcessRepaymentPurchaseEnable(configuration.isProcessRepaymentPurchaseEnable());
        setHTTPCryptoEnable(configuration.isHTTPCryptoEnable());
        setGenerateUDIDFromUUID(configuration.isGenerateUDIDFromUUID());
    }

}
