/*
 * Three URL rules; getName gives the rule name keying each rule's remembered prefix.
 */
package com.garbelix.sdk.service.helper.prefixengine;

public enum RuleType {
    UMS("ums_rr"),
    PMS("pms_rr"),
    APIGATEWAY("api_gateway");

    private String name;

    RuleType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
