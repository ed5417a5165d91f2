package com.garbelix.sdk.agreementsigning.auth;

import android.content.Context;

/**
 * The guardian verification panel: a web page where a guardian confirms a child's consent. setParams
 * comes before showPanel.
 */
public interface GuardianVerification {

    void setParams(GPCGuardianVerificationParams params);

    void setGuardianVerificationCompatProxy(GPCGuardianVerificationCompatProxy proxy);

    /**
     * Needs a Context to show the web page; set params and proxy before calling.
     */
    void showPanel(Context context);

    void closePanel();
}
