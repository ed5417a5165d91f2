package com.garbelix.sdk.accountmanagementguideline;

import java.util.List;

/**
 * Lets the game choose which login types the binding profile request asks for.
 */
public interface GPCAccountManagerGuidelineCompatProxy {
    /**
     * Return an empty list to send no login type filter.
     */
    List<String> getSupportedLoginTypes();
}
