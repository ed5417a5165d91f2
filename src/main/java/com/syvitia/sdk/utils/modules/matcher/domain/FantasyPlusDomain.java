/*
 * Supplies the fixed domain fantasyplus.game.tw, which BaseURLMatcher uses for the FP family.
 */
package com.syvitia.sdk.utils.modules.matcher.domain;

/**
 * fantasyplus domain URL
 */
public class FantasyPlusDomain implements IURLDomain {
    @Override
    public String domain() {
        return "fantasyplus.game.tw";
    }
}
