/*
 * Supplies the password-reset page's game id from configuration and the default locale's language.
 * getAccessKey returns null, and the reset URL does not use it.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGConfigurationManager;

import java.util.Locale;

public class IGGEmailPasswordRetrieveDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {

    @Override
    public String getGameId() {
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getLang() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getAccessKey() {
        return null;
    }
}
