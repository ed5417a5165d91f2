package com.garbelix.sdk.account.socialcircle;

/**
 * A third-party network whose account ids can be looked up; the name is sent as the social type,
 * e.g. "facebook".
 */
public class GPCAcceptedNetwork {
    /**
     * The name is final, so a network never changes its social type.
     */
    public final String name;

    public GPCAcceptedNetwork(String name) {
        this.name = name;
    }
}
