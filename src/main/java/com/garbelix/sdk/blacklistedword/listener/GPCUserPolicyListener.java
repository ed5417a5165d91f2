package com.garbelix.sdk.blacklistedword.listener;

import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentScenarioPolicy;
import com.garbelix.sdk.error.GPCException;

/**
 * Result of the user policy request; policy is null on failure.
 */
public interface GPCUserPolicyListener {
    /**
     * An empty policy reads None for every scenario, so no texts get checked.
     */
    void onComplete(GPCException exception, GPCUserGeneratedContentScenarioPolicy policy);
}
