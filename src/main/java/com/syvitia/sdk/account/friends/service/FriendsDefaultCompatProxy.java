/*
 * Default source of the game id and access key for friends requests, read from the shared
 * configuration and from the current session.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.friends.IGGFriendsCompatProxy;

public class FriendsDefaultCompatProxy implements IGGFriendsCompatProxy {

    @Override
    public String getGameId() {
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getAccessKey() {
        // With no current session the key is an empty string, not null.
        if(IGGSessionManager.sharedInstance().currentSession() == null) {
            return "";
        }
        return IGGSessionManager.sharedInstance().currentSession().getAccesskey();
    }

}
