package com.garbelix.sdk.agreementsigning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Consent keys the server has on record for the user, split by answer; both lists start empty.
 */
public class GPCCacheConsents {
    /**
     * No setters exist; both lists stay non-null unless these public fields are reassigned
     * directly.
     */
    public List<String> agrees = new ArrayList<>();
    public List<String> disagrees = new ArrayList<>();

    public List<String> getAgrees() {
        return agrees;
    }

    public List<String> getDisagrees() {
        return disagrees;
    }
}
