/*
 * Groups the third-party and passport bind scenes, creating each once around the same guideline so
 * that bindings made through either scene are added to one place. The getters return these same
 * instances on every call.
 */
package com.garbelix.sdk.accountmanagementguideline;

import android.content.Context;

import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCPassportBindingScene;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCThirdPartyAccountBindingScene;

/**
 * Bind scenes of the account management guideline; both are built once and share the guideline.
 */
public class GPCAccountBindScene {
    public final GPCThirdPartyAccountBindingScene thirdPartyAccountBindingScene;
    public final GPCPassportBindingScene passportBindingScene;

    public GPCAccountBindScene(Context context, GPCAccountManagementGuideline guideline) {
        thirdPartyAccountBindingScene = new GPCThirdPartyAccountBindingScene(guideline);
        passportBindingScene = new GPCPassportBindingScene(guideline);
    }

    public GPCThirdPartyAccountBindingScene getThirdPartyAccountBindingScene() {
        return thirdPartyAccountBindingScene;
    }

    public GPCPassportBindingScene getPassportBindingScene() {
        return passportBindingScene;
    }
}
