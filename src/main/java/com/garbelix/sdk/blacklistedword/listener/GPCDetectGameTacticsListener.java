package com.garbelix.sdk.blacklistedword.listener;

import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentConst;

/**
 * Lets the game decide, from the user's policy for the scenario, whether texts are checked.
 */
public interface GPCDetectGameTacticsListener {
    /**
     * Returns the policy to apply, which may differ from the user's policy passed in.
     */
    GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType onComplete(
            GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType policyType);
}
