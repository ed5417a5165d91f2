/*
 * Keeps a volatile flag that is set only when pop-ups are allowed and popCount < maxPopCount, so a
 * count of 2 with a maximum of 2 gives false.
 */
package com.garbelix.sdk.misc;

public final class LoginFlagHolder {

    public volatile boolean enabled;

    public boolean updateFlag(boolean canPopUp, int popCount, int maxPopCount) {
        enabled = canPopUp && popCount < maxPopCount;
        return enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
