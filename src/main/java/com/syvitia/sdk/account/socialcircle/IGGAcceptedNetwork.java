package com.syvitia.sdk.account.socialcircle;

/**
 * A network the player's friends come from. Its name is the network type sent to the server
 * ("type"/"s_type") and the key of the stored upload list.
 */
public class IGGAcceptedNetwork {

    /**
     * It keys the stored upload list, so it must be the same string at upload and at lookup.
     */
    public String name;
}
