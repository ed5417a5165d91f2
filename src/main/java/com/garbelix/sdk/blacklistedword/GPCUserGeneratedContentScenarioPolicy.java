package com.garbelix.sdk.blacklistedword;

import org.json.JSONObject;

/**
 * The user's policy per scenario, read from the data of /business/game_censor/censor/user/v1/policies:
 * {"policies":{"scenario":1,...}}. The original object is kept for the cache.
 */
public class GPCUserGeneratedContentScenarioPolicy {
    /**
     * Kept as given, even when null. policies is never null.
     */
    public final JSONObject originData;
    public final JSONObject policies;

    public GPCUserGeneratedContentScenarioPolicy(JSONObject data) {
        this.originData = data;
        // A null data, or one without a "policies" object, gives an empty object, so getPolicy
        // never reads from null.
        JSONObject policies = data == null ? null : data.optJSONObject("policies");
        this.policies = policies == null ? new JSONObject() : policies;
    }

    /**
     * A scenario the policy does not name is not checked (None).
     */
    public GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType getPolicy(String scenario) {
        if (scenario == null || !policies.has(scenario)) {
            return GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType.None;
        }
        // optInt gives 0 for a value it cannot read as a number, which maps to None. A numeric
        // string such as "1" is read as its number.
        return GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType.getByValue(policies.optInt(scenario));
    }

    public JSONObject getOriginData() {
        return originData;
    }
}
