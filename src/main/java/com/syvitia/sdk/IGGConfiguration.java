package com.syvitia.sdk;

import com.syvitia.sdk.bean.ComplianceReviewConfiguration;

/**
 * 业务配置类，业务通过IGGConfigurationBuilder进行配置，通过IGGConfigurationManager进行管理
 * 该参数需要在初始化时个配置
 */
@SuppressWarnings("unused")
public class IGGConfiguration {
    /**
     * Defaults: family IGG, UMS transport security off, and no compliance review configuration, so
     * inComplianceReview() starts false.
     */
    protected IGGConfiguration() {
        // The builder copies its family unconditionally, so this default survives only if the
        // configuration is never built from a builder.
        family = IGGSDKConstant.IGGFamily.IGG;
        UMSTransportSecurityEnabled = false;
        complianceReviewConfiguration = null;
    }
    /**
     * Every field below is plain state with no validation; null and empty values are stored as
     * given.
     */
    private String appId;
    private String gameId;
    private String secretKey;
    private String paymentKey;
    private IGGGameDelegate gameDelegate;

    /**
     * Data center and regional center stay null unless a builder or setter assigns them; unlike
     * the provider, this class gives them no default.
     */
    private IGGSDKConstant.IGGIDC dataCenter;
    private IGGSDKConstant.IGGIDC regionalCenter;
    /**
     * Family starts as IGG from the constructor but a builder overwrites it, including with null.
     */
    private IGGSDKConstant.IGGFamily family;
    private boolean switchHttps;
    private boolean UMSTransportSecurityEnabled;
    private String enhancedSecretKey;
    private boolean chinaMainland;
    /**
     * Null here means compliance review mode is off; any non-null value turns it on, whatever its
     * contents.
     */
    private ComplianceReviewConfiguration  complianceReviewConfiguration;

    /**
     * Gets app id.
     *
     * @return the app id
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Sets app id.
     *
     * @param appId the app id
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Gets game id.
     *
     * @return the game id
     */
    public String getGameId() {
        return gameId;
    }

    /**
     * Sets game id.
     *
     * @param gameId the game id
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Gets secret key.
     *
     * @return the secret key
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Sets secret key.
     *
     * @param secretKey the secret key
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Gets payment key.
     *
     * @return the payment key
     */
    public String getPaymentKey() {
        return paymentKey;
    }

    /**
     * Sets payment key.
     *
     * @param paymentKey the payment key
     */
    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    /**
     * Gets data center.
     *
     * @return the data center
     */
    public IGGSDKConstant.IGGIDC getDataCenter() {
        return dataCenter;
    }

    /**
     * Sets data center.
     *
     * @param dataCenter the data center
     */
    public void setDataCenter(IGGSDKConstant.IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
    }

    /**
     * Gets regional center.
     *
     * @return the regional center
     */
    public IGGSDKConstant.IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    /**
     * Sets regional center.
     *
     * @param regionalCenter the regional center
     */
    public void setRegionalCenter(IGGSDKConstant.IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
    }

    /**
     * Gets family.
     *
     * @return the family
     */
    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }

    /**
     * Sets family.
     *
     * @param family the family
     */
    public void setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
    }

    /**
     * Is switch https boolean.
     *
     * @return the boolean
     */
    public boolean isSwitchHttps() {
        return switchHttps;
    }

    /**
     * Sets switch https.
     *
     * @param switchHttps the switch https
     */
    public void setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
    }

    /**
     * Is ums transport security enabled boolean.
     *
     * @return the boolean
     */
    public boolean isUMSTransportSecurityEnabled() {
        return UMSTransportSecurityEnabled;
    }

    /**
     * Sets ums transport security enabled.
     *
     * @param UMSTransportSecurityEnabled the ums transport security enabled
     */
    public void setUMSTransportSecurityEnabled(boolean UMSTransportSecurityEnabled) {
        this.UMSTransportSecurityEnabled = UMSTransportSecurityEnabled;
    }

    /**
     * Gets enhanced secret key.
     *
     * @return the enhanced secret key
     */
    public String getEnhancedSecretKey() {
        return enhancedSecretKey;
    }

    /**
     * Sets enhanced secret key.
     *
     * @param enhancedSecretKey the enhanced secret key
     */
    public void setEnhancedSecretKey(String enhancedSecretKey) {
        this.enhancedSecretKey = enhancedSecretKey;
    }

    /**
     * Is china mainland boolean.
     *
     * @return the boolean
     */
    public boolean isChinaMainland() {
        return chinaMainland;
    }

    /**
     * Sets china mainland.
     *
     * @param chinaMainland the china mainland
     */
    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    /**
     * Gets compliance review configuration.
     *
     * @return the compliance review configuration
     */
    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    /**
     * Sets compliance review configuration.
     *
     * @param complianceReviewConfiguration the compliance review configuration
     */
    public void setComplianceReviewConfiguration(ComplianceReviewConfiguration complianceReviewConfiguration) {
        // Passing null here switches the configuration out of compliance review mode.
        this.complianceReviewConfiguration = complianceReviewConfiguration;
    }

    /**
     * Gets game delegate.
     *
     * @return the game delegate
     */
    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    /**
     * Sets game delegate.
     *
     * @param gameDelegate the game delegate
     */
    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    /**
     * Is compliance review mode boolean.
     *
     * @return the boolean
     */
    public boolean inComplianceReview() {
        // Compliance review mode is derived only from presence: setting a configuration object
        // enables it, and setting null disables it.
        return null != complianceReviewConfiguration;
    }
}
