/*
 * Callback for a third-party bind: the exception, the already-bound id, or the new binding
 * profile.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

public interface BindThirdPartyAccountListener {
    void onComplete(IGGException exception, String boundIggId, IGGUserBindingProfile bindingProfile);
}
