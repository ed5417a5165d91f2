package com.garbelix.operations.migrate;

/**
 * What OperationsSDK.initWithConfig hands the modules: the family configuration text (null to use
 * the configuration file) and a proxy that reads the game id and secret key when asked.
 */
public class Configuration {

    private String familyConfTxt;
    /**
     * Unset unless the caller set one; then the id getters return null.
     */
    private ConfigurationProxy proxy;

    public String getFamilyConfTxt() {
        return familyConfTxt;
    }

    public void setFamilyConfTxt(String familyConfTxt) {
        this.familyConfTxt = familyConfTxt;
    }

    public ConfigurationProxy getProxy() {
        return proxy;
    }

    public void setProxy(ConfigurationProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Null without a proxy.
     */
    public String getGameId() {
        // Asked on every call, so a change in the proxy's ids is seen at once.
        return proxy == null ? null : proxy.getGameId();
    }

    public String getSecretKey() {
        return proxy == null ? null : proxy.getSecretKey();
    }

    public interface ConfigurationProxy {
        String getGameId();

        String getSecretKey();
    }
}
