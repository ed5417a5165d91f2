/*
 * Default values for the password change page, read at each call: the game id from the shared
 * configuration, the access key of the current session, and the device's default language code.
 * getAccessKey needs a logged-in session because it dereferences it.
 */
package com.garbelix.sdk.account.emailauthentication;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;

import java.util.Locale;

public class GPCEmailPasswordModificationDefaultCompatProxy implements GPCEmailPasswordDialogCompatProxy {
    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getAccessKey() {
        return GPCSessionManager.sharedInstance().currentSession().getAccesskey();
    }

    @Override
    public String getLang() {
        return Locale.getDefault().getLanguage();
    }
}
