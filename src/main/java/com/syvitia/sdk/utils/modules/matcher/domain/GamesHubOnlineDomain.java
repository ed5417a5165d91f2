/*
 * Supplies the fixed domain gameshub-online.com, which BaseURLMatcher uses for the GAMES_HUB
 * family.
 */
package com.syvitia.sdk.utils.modules.matcher.domain;

/**
 * gameshub-online.com domain URL
 */
public class GamesHubOnlineDomain implements IURLDomain {

    @Override
    public String domain() {
        return "gameshub-online.com";
    }
}
