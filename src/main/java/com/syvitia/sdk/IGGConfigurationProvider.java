/*
 * Holds the parameters for starting the SDK. The constructor takes the values marked as required:
 * application, gameId, secretKey, paymentKey and gameDelegate. The rest start from field defaults
 * and change through plain setters. Compared with IGGConfigurationBuilder it also carries the
 * Application and a push type, and has no UMS transport flag, enhanced secret key or external
 * storage flag. Every field, the required ones included, stays writable after construction.
 */
package com.syvitia.sdk;

import android.app.Application;

import com.syvitia.sdk.bean.ComplianceReviewConfiguration;
import com.syvitia.sdk.push.bean.PushType;

public class IGGConfigurationProvider {

    /**
     * Has no default and is not a constructor argument, so it is null until setAppId is called.
     */
    private String appId;
    /**
     * Same default family as the IGGConfiguration constructor.
     */
    private IGGSDKConstant.IGGFamily family = IGGSDKConstant.IGGFamily.IGG;
    /**
     * The data and regional centers both start as SND and can be set separately.
     */
    private IGGSDKConstant.IGGIDC dataCenter = IGGSDKConstant.IGGIDC.SND;
    private IGGSDKConstant.IGGIDC regionalCenter = IGGSDKConstant.IGGIDC.SND;
    private boolean switchHttps = false;
    private boolean chinaMainland = false;
    /**
     * Null means no compliance review, the same meaning IGGConfiguration.inComplianceReview gives
     * its own field.
     */
    private ComplianceReviewConfiguration complianceReviewConfiguration = null;

    // must
    private Application application;
    private String gameId;
    private String secretKey;
    private String paymentKey;
    private IGGGameDelegate gameDelegate;
    /**
     * Push delivery defaults to FCM when setPushType is not called.
     */
    private PushType pushType = PushType.FCM;

    /**
     * Stores the five arguments as given, without null or empty checks, so a null passed here is
     * kept.
     */
    public IGGConfigurationProvider(Application application, String gameId, String secretKey, String paymentKey, IGGGameDelegate gameDelegate){
        this.application = application;
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.paymentKey = paymentKey;
        this.gameDelegate = gameDelegate;
    }


    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }

    public void setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
    }

    public IGGSDKConstant.IGGIDC getDataCenter() {
        return dataCenter;
    }

    public void setDataCenter(IGGSDKConstant.IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
    }

    public IGGSDKConstant.IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public void setRegionalCenter(IGGSDKConstant.IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }

    public void setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    public void setComplianceReviewConfiguration(ComplianceReviewConfiguration complianceReviewConfiguration) {
        this.complianceReviewConfiguration = complianceReviewConfiguration;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public PushType getPushType() {
        return pushType;
    }

    public void setPushType(PushType pushType) {
        this.pushType = pushType;
    }

    /**
     * Builds one line listing every field in declaration order and wraps the four String fields in
     * single quotes. Any null prints as null, and secretKey and paymentKey appear in full.
     */
    @Override
    public String toString() {
        return "IGGConfigurationProvider{" +
                "appId='" + appId + '\'' +
                ", family=" + family +
                ", dataCenter=" + dataCenter +
                ", regionalCenter=" + regionalCenter +
                ", switchHttps=" + switchHttps +
                ", chinaMainland=" + chinaMainland +
                ", complianceReviewConfiguration=" + complianceReviewConfiguration +
                ", application=" + application +
                ", gameId='" + gameId + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", paymentKey='" + paymentKey + '\'' +
                ", gameDelegate=" + gameDelegate+
                ", pushType=" + pushType +
                '}';
    }
}
