package com.garbelix.sdk.accountmanagementguideline.loginscene;

/**
 * Result of the passport candidate check. When not bound, getContext().createAndLogin creates the
 * account; otherwise getContext().login logs in.
 */
public class GPCPassportLoginResult {
    /**
     * false until set. A failed check still leaves a result with whatever values the check
     * returned.
     */
    private boolean hasBound;
    private String userId;
    private GPCPassportLoginContext context;

    public boolean isHasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The context carries the passport token that login or createAndLogin need. It is null only if
     * never set.
     */
    public GPCPassportLoginContext getContext() {
        return context;
    }

    public void setContext(GPCPassportLoginContext context) {
        this.context = context;
    }
}
