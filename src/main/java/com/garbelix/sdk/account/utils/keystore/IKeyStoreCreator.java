package com.garbelix.sdk.account.utils.keystore;

import android.content.Context;

import java.security.Key;

/**
 * Source of the secret keys KeystoreStorage encrypts with, one key per alias.
 */
public interface IKeyStoreCreator {
    /**
     * Opens the key store; throws when it is not available on this device.
     */
    void init() throws Exception;

    /**
     * Returns the key stored under the alias, creating it on first use.
     */
    Key getKey(Context context, String alias) throws Exception;
}
