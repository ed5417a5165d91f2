package com.garbelix.sdk.accountmanagementguideline;

import java.util.ArrayList;
import java.util.List;

/**
 * Default proxy of the account management guideline.
 */
public class GPCAccountManagerGuidelineDefaultCompatProxy implements GPCAccountManagerGuidelineCompatProxy {
    /**
     * Returns a new empty list each time, so by default no type filter is sent when requesting
     * bindings.
     */
    @Override
    public List<String> getSupportedLoginTypes() {
        // Callers may add to the list without affecting later calls.
        return new ArrayList<String>();
    }
}
