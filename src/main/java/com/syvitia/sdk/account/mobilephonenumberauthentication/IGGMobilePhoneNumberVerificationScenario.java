package com.syvitia.sdk.account.mobilephonenumberauthentication;

/**
 * Steps of a phone number rebind. The type names are the literal values sent as the "scenario"
 * parameter and signed with it.
 */
public enum IGGMobilePhoneNumberVerificationScenario {

    /**
     * Verifying the number currently bound.
     */
    CHANGE_STEP_CURRENT("change_step_current"),

    /**
     * Binding the new number.
     */
    CHANGE_STEP_NEW("change_step_new");

    /**
     * This text is both sent and signed, so changing it changes the request and its signature. The
     * constant name can change freely.
     */
    private String typeName;

    IGGMobilePhoneNumberVerificationScenario(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
