/*
 * Gives the PGS flow a way to load the current user's profile asynchronously and to cache a
 * binding profile.
 */
package com.garbelix.sdk.account.pgs;

import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;

public interface GPCPGSBindingContext {

    void loadCurrentUserProfile(UserProfileListener listener);

    void cacheUserBindingProfile(
        GPCUserBindingProfile profile
    );

    /**
     * Defaults to a plain load, so an implementer overrides it only where a refresh must differ.
     */
    default void refreshCurrentUserProfile(UserProfileListener listener) {
        loadCurrentUserProfile(listener);
    }

    interface UserProfileListener {

        void onComplete(GPCException error, GPCUserProfile profile);
    }
}
