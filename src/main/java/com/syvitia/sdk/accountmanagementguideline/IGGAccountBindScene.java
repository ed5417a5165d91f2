package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGPassportBindingScene;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;

/**
 * <p>This class is a scene of bind account of account management Guideline.</p>
 */


public class IGGAccountBindScene {
    private IGGAccountManagementGuideline guideline;
    private IGGThirdPartyAccountBindingScene thirdPartyAccountBindingScene;
    private IGGPassportBindingScene passportBindingScene;

    /**
     * Both binding sub-scenes are built once, here, and share the given guideline. The getters
     * always return these same instances.
     */
    public IGGAccountBindScene(Context context, IGGAccountManagementGuideline guideline) {
        thirdPartyAccountBindingScene = new IGGThirdPartyAccountBindingScene(guideline);
        passportBindingScene = new IGGPassportBindingScene(guideline);
    }

    /**
     * <p>Returns a bind scene by IGGThirdPartyAccountBindingScene.
     *
     * </p>
     * @return A scene instance IGGThirdPartyAccountBindingScene.
     */
    public IGGThirdPartyAccountBindingScene getThirdPartyAccountBindingScene() {
        // Returns the instance created in the constructor, never a new one.
        return thirdPartyAccountBindingScene;
    }

    /**
     * <p>Returns a bind scene by IGGPassportBindingScene.
     *
     * </p>
     * @return A scene instance IGGPassportBindingScene.
     */
    public IGGPassportBindingScene getIGGPassportBindingScene() {
        return passportBindingScene;
    }

}
