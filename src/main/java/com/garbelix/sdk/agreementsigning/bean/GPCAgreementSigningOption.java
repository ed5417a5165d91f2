package com.garbelix.sdk.agreementsigning.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One checkbox of a signing pop-up: its label (with placeholders), whether it must be ticked
 * (required 1), and the policies its placeholders name.
 */
public class GPCAgreementSigningOption {
    public static final String TAG = "GPCAgreementSigningOption";

    public String label;
    public int required;
    /**
     * Maps each placeholder of the label to its policy; starts empty, so it is non-null unless
     * setVariables passes null.
     */
    public Map<String, GPCAgreement> variables = new HashMap<>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public Map<String, GPCAgreement> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, GPCAgreement> variables) {
        this.variables = variables;
    }

    /**
     * label and required are required; policyIds maps each placeholder to a policy id, and an id
     * not among the given policies is dropped. Returns null when the object cannot be read.
     */
    public static GPCAgreementSigningOption createFromJsonObject(JSONObject json, Map<Integer, GPCAgreement> agreements) {
        // Any failure is logged and gives null, not a partial option.
        try {
            GPCAgreementSigningOption option = new GPCAgreementSigningOption();
            option.label = json.getString("label");
            option.required = json.getInt("required");
            JSONObject policies = json.optJSONObject("policyIds");
            if (policies != null) {
                // Iteration follows the JSON keys, but the HashMap keeps no order.
                Iterator<String> keys = policies.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // With policyIds {"terms": 3}, "terms" maps to policy 3 if it is given and is
                    // dropped if not. A non-numeric id throws, making the whole option null.
                    GPCAgreement agreement = agreements.get(policies.getInt(key));
                    if (agreement != null) {
                        option.variables.put(key, agreement);
                    }
                }
            }
            return option;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }
}
