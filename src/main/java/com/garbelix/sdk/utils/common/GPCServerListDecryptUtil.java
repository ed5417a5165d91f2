package com.garbelix.sdk.utils.common;

import com.syvitia.sdk.utils.common.IGGServerListDecryptUtil;

/**
 * Decrypts the app config metadata with the key the SDK ships; the IGG tree's decryptor.
 */
public class GPCServerListDecryptUtil extends IGGServerListDecryptUtil {
}
