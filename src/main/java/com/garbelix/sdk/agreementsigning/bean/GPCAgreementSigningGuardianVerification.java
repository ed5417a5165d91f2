/*
 * Holds the two age choices of the KR guardian question and parses them from the reply. The
 * childhood choice also carries a url and a status, and GPCAgreementSigningController later
 * attaches the guardian panel to it.
 */
package com.garbelix.sdk.agreementsigning.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guardian question of a signing pop-up (KR): the two age choices. Both stay null when the
 * server sends no guardianVerification object.
 */
public class GPCAgreementSigningGuardianVerification {
    public GPCGuardianVerificationAboveAdolescence aboveAdolescence;
    public GPCGuardianVerificationChildhood childhood;

    public GPCGuardianVerificationAboveAdolescence getAboveAdolescence() {
        return aboveAdolescence;
    }

    public void setAboveAdolescence(GPCGuardianVerificationAboveAdolescence aboveAdolescence) {
        this.aboveAdolescence = aboveAdolescence;
    }

    public GPCGuardianVerificationChildhood getChildhood() {
        return childhood;
    }

    public void setChildhood(GPCGuardianVerificationChildhood childhood) {
        this.childhood = childhood;
    }

    /**
     * Both keys are required in a present object; only childhood.url is optional.
     */
    public static GPCAgreementSigningGuardianVerification createFromJsonObject(JSONObject json) throws JSONException {
        GPCAgreementSigningGuardianVerification verification = new GPCAgreementSigningGuardianVerification();
        // A missing object yields an empty instance, not null, so callers can read the getters
        // without first checking the container.
        if (json == null) {
            return verification;
        }
        // getJSONObject and getInt throw JSONException when a key is absent; the exception goes to
        // the caller and no object is returned.
        JSONObject adolescentJson = json.getJSONObject("aboveAdolescence");
        GPCGuardianVerificationAboveAdolescence adolescence = new GPCGuardianVerificationAboveAdolescence();
        adolescence.label = adolescentJson.getString("label");
        adolescence.value = adolescentJson.getInt("value");

        JSONObject childJson = json.getJSONObject("childhood");
        GPCGuardianVerificationChildhood childhood = new GPCGuardianVerificationChildhood();
        childhood.label = childJson.getString("label");
        childhood.value = childJson.getInt("value");
        // optString gives "" when url is absent, so a missing url does not fail parsing.
        childhood.url = childJson.optString("url");
        childhood.status = childJson.getInt("status");

        // Both choices are assigned only after both have parsed, so a returned instance has either
        // both set or neither.
        verification.aboveAdolescence = adolescence;
        verification.childhood = childhood;
        return verification;
    }
}
