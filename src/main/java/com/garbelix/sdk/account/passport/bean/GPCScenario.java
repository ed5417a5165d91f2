package com.garbelix.sdk.account.passport.bean;

/**
 * What the passport page is opened for; the activity picks its entry URL by this value.
 */
public enum GPCScenario {
    PassportScenarioLogin(1),
    PassportScenarioBinding(2);

    /**
     * Passed to the page as 1 or 2 through getScenario(), not as the ordinal.
     */
    private final int scenario;

    GPCScenario(int scenario) {
        this.scenario = scenario;
    }

    public int getScenario() {
        return scenario;
    }
}
