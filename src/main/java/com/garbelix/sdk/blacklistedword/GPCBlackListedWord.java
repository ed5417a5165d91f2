package com.garbelix.sdk.blacklistedword;

import com.garbelix.sdk.blacklistedword.listener.GPCDetectGameTacticsListener;
import com.garbelix.sdk.blacklistedword.listener.GPCUserGeneratedContentDetector;

/**
 * Entry of the user-generated-content (blacklisted word) check.
 */
public class GPCBlackListedWord {

    /**
     * A detector for one scenario. Its texts are checked in order under the queue tag, when the
     * user's policy for the scenario (or the game's tactics listener, which may override it) asks
     * for a check.
     *
     * @param scenario The scenario the user's policy is looked up for
     * @param queueTag Returned with every result of this detector
     * @param listener The game's tactics, may be null
     */
    public GPCUserGeneratedContentDetector createDetector(String scenario, String queueTag, GPCDetectGameTacticsListener listener) {
        // Every call builds a new detector, even for a scenario and queue tag already used.
        return new GPCUserGeneratedContentDetectorImpl(scenario, queueTag, listener);
    }
}
