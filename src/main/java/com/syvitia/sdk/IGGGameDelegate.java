package com.syvitia.sdk;

import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

/**
 * Implemented by the game: tells the SDK which character and server the player is on (used by
 * payment payloads and in-game reporting).
 */
public interface IGGGameDelegate {

    /**
     * Both getters should describe the player's character and server at call time.
     */
    IGGCharacter getCharacter();

    IGGServerInfo getServerInfo();
}
