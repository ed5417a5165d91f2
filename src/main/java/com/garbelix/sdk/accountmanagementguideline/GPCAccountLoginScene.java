/*
 * Groups the guest, third-party and passport login scenes, each built once around the same
 * GPCLogin so that every scene logs in through that one object. The fields are final and the
 * getters return them unchanged.
 */
package com.garbelix.sdk.accountmanagementguideline;

import android.content.Context;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCGuestLoginScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCThirdPartyAccountLoginScene;

/**
 * Login scenes of the account management guideline; all three are built once around the same
 * GPCLogin.
 */
public class GPCAccountLoginScene {
    public final GPCGuestLoginScene guestLoginScene;
    public final GPCThirdPartyAccountLoginScene thirdPartyAccountLoginScene;
    public final GPCPassportLoginScene passportLoginScene;

    public GPCAccountLoginScene(Context context, GPCLogin login) {
        guestLoginScene = new GPCGuestLoginScene(login);
        thirdPartyAccountLoginScene = new GPCThirdPartyAccountLoginScene(login);
        // Each passport scene creates its own passport login manager, so onActivityResult should
        // reach the same scene instance that called checkCandidate.
        passportLoginScene = new GPCPassportLoginScene(login);
    }

    public GPCGuestLoginScene getGuestLoginScene() {
        return guestLoginScene;
    }

    public GPCThirdPartyAccountLoginScene getThirdPartyAccountLoginScene() {
        return thirdPartyAccountLoginScene;
    }

    public GPCPassportLoginScene getPassportLoginScene() {
        return passportLoginScene;
    }
}
