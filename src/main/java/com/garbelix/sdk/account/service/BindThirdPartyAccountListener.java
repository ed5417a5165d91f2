package com.garbelix.sdk.account.service;

import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.error.GPCException;

/**
 * Result of a bind. boundUserId is set when the account is already bound to another user; the
 * binding profile is set only on success.
 */
public interface BindThirdPartyAccountListener {
    /**
     * The binding scenes pass bindingProfile to the guideline even on failure, when it is null.
     */
    void onComplete(GPCException exception, String boundUserId, GPCUserBindingProfile bindingProfile);
}
