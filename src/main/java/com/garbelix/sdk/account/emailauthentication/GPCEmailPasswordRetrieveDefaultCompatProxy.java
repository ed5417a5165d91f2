package com.garbelix.sdk.account.emailauthentication;

import com.garbelix.sdk.GPCConfigurationManager;

import java.util.Locale;

/**
 * The reset page is opened without a login, so no access key is supplied.
 */
public class GPCEmailPasswordRetrieveDefaultCompatProxy implements GPCEmailPasswordDialogCompatProxy {
    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getAccessKey() {
        // Null, not "", so URL building must cope with a missing key.
        return null;
    }

    @Override
    public String getLang() {
        // Language code only, for example "en", with no region part. It is read per call.
        return Locale.getDefault().getLanguage();
    }
}
