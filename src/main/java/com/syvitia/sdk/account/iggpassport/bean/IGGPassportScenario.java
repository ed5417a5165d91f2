package com.syvitia.sdk.account.iggpassport.bean;

/**
 * What the passport page is opened for; the value travels in the params proxy and the native
 * scheme, and the web view picks its entry URL by it.
 */
public enum IGGPassportScenario {
    /**
     * The numbers 1 and 2 travel, not the ordinals, so reordering the constants does not change
     * them.
     */
    IGGPassportScenarioLogin(1),
    IGGPassportScenarioBinding(2);

    private final int scenario;

    IGGPassportScenario(int scenario) {
        this.scenario = scenario;
    }

    public int getScenario() {
        return scenario;
    }
}
