package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGGuestLoginScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGPassportLoginScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGThirdPartyAccountLoginScene;

/**
 * <p>This class is a scene of account management Guideline for login account.</p>
 */


public class IGGAccountLoginScene {
    private IGGLogin login;
    private IGGGuestLoginScene guestLoginScene;
    private IGGThirdPartyAccountLoginScene thirdPartyAccountLoginScene;
    private IGGPassportLoginScene passportLoginScene;

    /**
     * All three login sub-scenes are created once, here, and wrap the same IGGLogin. A login
     * started through any of them therefore acts on that one object.
     */
    public IGGAccountLoginScene(Context context, IGGLogin login) {
        this.login = login;
        guestLoginScene = new IGGGuestLoginScene(login);
        thirdPartyAccountLoginScene = new IGGThirdPartyAccountLoginScene(login);
        passportLoginScene = new IGGPassportLoginScene(login);
    }


    /**
     * <p>Returns a login scene by IGGGuestLoginScene.
     *
     * </p>
     * @return A scene instance IGGGuestLoginScene.
     */
    public IGGGuestLoginScene getGuestLoginScene() {
        // Returns the instance created in the constructor, so repeated calls share its state.
        return guestLoginScene;
    }

    /**
     * <p>Returns a login scene by IGGThirdPartyAccountLoginScene.
     *
     * </p>
     * @return A scene instance IGGThirdPartyAccountLoginScene.
     */
    public IGGThirdPartyAccountLoginScene getThirdPartyAccountLoginScene() {
        // The same instance on every call, as created in the constructor.
        return thirdPartyAccountLoginScene;
    }

    /**
     * <p>Returns a login scene by IGGPassportLoginScene.
     *
     * </p>
     * @return A scene instance IGGPassportLoginScene.
     */
    public IGGPassportLoginScene getIGGPassportLoginScene() {
        // The same instance on every call, as created in the constructor.
        return passportLoginScene;
    }
}
