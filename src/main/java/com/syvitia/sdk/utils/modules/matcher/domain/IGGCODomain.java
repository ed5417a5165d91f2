/*
 * Supplies the fixed domain syvitia.com, which BaseURLMatcher uses for the IGG family and as its
 * fallback.
 */
package com.syvitia.sdk.utils.modules.matcher.domain;

/**
 * igg.com domain URL
 */
public class IGGCODomain implements IURLDomain {

    @Override
    public String domain() {
        return "syvitia.com";
    }
}
