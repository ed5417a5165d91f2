/*
 * Supplies a domain obtained by decrypting a fixed hex string with AESUtils and keeps the result
 * in a static field shared by all instances.
 */
package com.syvitia.sdk.utils.modules.matcher.domain;

import android.text.TextUtils;

import com.syvitia.util.AESUtils;
import com.syvitia.util.LogUtils;

public class OneSSDomain implements IURLDomain {
    private static final String TAG = "OneSSDomain";

    protected static String sDomain;

    private static final String SECRET_KEY = "YOUR_AES_KEY";

    @Override
    public String domain() {
        // Decryption runs again on each call while the cached value is empty; if it throws, the
        // error is logged and the current value, possibly null, is returned.
        if (TextUtils.isEmpty(sDomain)) {
            try {
                String content = AESUtils.decryptHex("2874BE94DBEAE91AD5907BA8320B5F00", SECRET_KEY);
                sDomain = content;
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        return sDomain;
    }
}
