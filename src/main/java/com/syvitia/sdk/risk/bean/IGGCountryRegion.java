package com.syvitia.sdk.risk.bean;

/**
 * UNKNOWN carries "OTHER", not its own name, so code matching on getData() must use that string.
 */
public enum IGGCountryRegion {

    /**中国, 大陆地区, CN*/
    CN("CN"),
    /**印度, IN*/
    IN("IN"),
    /**other 代表剩余的所有国家或地区*/
    UNKNOWN("OTHER")
    ;

    private String data;

    IGGCountryRegion(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
