/*
 * Collects SDK configuration values through chainable setters and copies them into an
 * IGGConfiguration with build. Each setter stores one field and returns the same builder. The
 * builder keeps its values after build, so one builder can fill several configurations, and later
 * setter calls only affect later build calls. Fields never set keep Java defaults, null for
 * references and false for booleans, because the constructor only reassigns two fields to those
 * same values.
 */
package com.syvitia.sdk;

import com.syvitia.sdk.bean.ComplianceReviewConfiguration;

@SuppressWarnings("unused")
public class IGGConfigurationBuilder {
    /**
     * Unlike the IGGConfiguration constructor, this does not give family a default, so it stays
     * null unless setFamily is called.
     */
    public IGGConfigurationBuilder() {
        UMSTransportSecurityEnabled = false;
        complianceReviewConfiguration = null;
    }

    private String appId;
    private String gameId;
    private String secretKey;
    private String paymentKey;
    private IGGSDKConstant.IGGIDC dataCenter;
    private IGGSDKConstant.IGGIDC regionalCenter;
    private IGGSDKConstant.IGGFamily family;
    private boolean switchHttps;
    private boolean UMSTransportSecurityEnabled;
    private String enhancedSecretKey;
    private boolean chinaMainland;
    private boolean useExternalStorage;
    /**
     * Once built, a non-null value makes IGGConfiguration.inComplianceReview return true; null
     * keeps compliance review off.
     */
    private ComplianceReviewConfiguration  complianceReviewConfiguration;
    private IGGGameDelegate gameDelegate;

    /**
     * Returns this so calls chain, e.g. new
     * IGGConfigurationBuilder().setGameId(g).setSecretKey(k).build(cfg).
     */
    public IGGConfigurationBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public IGGConfigurationBuilder setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public IGGConfigurationBuilder setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public IGGConfigurationBuilder setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
        return this;
    }

    public IGGConfigurationBuilder setDataCenter(IGGSDKConstant.IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
        return this;
    }

    public IGGConfigurationBuilder setRegionalCenter(IGGSDKConstant.IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
        return this;
    }

    public IGGConfigurationBuilder setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
        return this;
    }

    public IGGConfigurationBuilder setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
        return this;
    }

    public IGGConfigurationBuilder setUMSTransportSecurityEnabled(boolean UMSTransportSecurityEnabled) {
        this.UMSTransportSecurityEnabled = UMSTransportSecurityEnabled;
        return this;
    }

    public IGGConfigurationBuilder setEnhancedSecretKey(String enhancedSecretKey) {
        this.enhancedSecretKey = enhancedSecretKey;
        return this;
    }

    public IGGConfigurationBuilder setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
        return this;
    }

    public IGGConfigurationBuilder setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
        return this;
    }

    public IGGConfigurationBuilder setComplianceReviewConfiguration(ComplianceReviewConfiguration complianceReviewConfiguration) {
        this.complianceReviewConfiguration = complianceReviewConfiguration;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public IGGSDKConstant.IGGIDC getDataCenter() {
        return dataCenter;
    }

    public IGGSDKConstant.IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }

    public boolean isUMSTransportSecurityEnabled() {
        return UMSTransportSecurityEnabled;
    }

    public String getEnhancedSecretKey() {
        return enhancedSecretKey;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public boolean isUseExternalStorage() {
        return useExternalStorage;
    }

    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    /**
     * Chainable like the other setters; build passes this same delegate object to the
     * configuration.
     */
    public IGGConfigurationBuilder setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
        return this;
    }

    /**
     * Overwrites every matching field of configuration, nulls and false included, so a field never
     * set on the builder replaces any earlier value. For example, an appId stored by
     * IGGConfigurationManager.onPreInit becomes null if setAppId was not called, and the IGG
     * family default becomes null unless setFamily was called. configuration must not be null,
     * because the first call dereferences it.
     */
    public void build(IGGConfiguration configuration) {
        configuration.setAppId(this.getAppId());
        configuration.setGameId(this.getGameId());
        configuration.setSecretKey(this.getSecretKey());
        configuration.setPaymentKey(this.getPaymentKey());
        configuration.setDataCenter(this.getDataCenter());
        configuration.setRegionalCenter(this.getRegionalCenter());
        configuration.setFamily(this.getFamily());
        configuration.setSwitchHttps(this.isSwitchHttps());
        configuration.setUMSTransportSecurityEnabled(this.isUMSTransportSecurityEnabled());
        configuration.setEnhancedSecretKey(this.getEnhancedSecretKey());
        configuration.setChinaMainland(this.isChinaMainland());
        // The same ComplianceReviewConfiguration object is handed over, not a copy, so later
        // changes to it show through the configuration.
        configuration.setComplianceReviewConfiguration(this.getComplianceReviewConfiguration());
        configuration.setGameDelegate(this.getGameDelegate());
    }
}
