/*
 * Lists the three server rule families, each paired with a fixed string key that getName returns.
 */
package com.syvitia.sdk.service.helper.prefixengine;

public enum IGGRuleType {
    UMS("ums_rr"),
    PMS("pms_rr"),
    APIGATEWAY("api_gateway");

    private String name;

    IGGRuleType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
