/*
 * Supplies what the password-change page needs: the configured game id, the current session's
 * access key, and the default locale's language code, for example "en". Each value is read fresh
 * on every call.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;

import java.util.Locale;

public class IGGEmailPasswordModificationDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {
    @Override
    public String getGameId() {
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getAccessKey() {
        return IGGSessionManager.sharedInstance().currentSession().getAccesskey();
    }

    @Override
    public String getLang() {
        return Locale.getDefault().getLanguage();
    }
}
