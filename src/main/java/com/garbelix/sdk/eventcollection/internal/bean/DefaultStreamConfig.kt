package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.util.AESUtils

/**
 * Fallback stream settings; each constant is Base64 AES-ECB ciphertext decrypted with the same key
 * when the object is built.
 */
class DefaultStreamConfig : StreamConfig() {

    companion object {
        private const val DECRYPT_SECRET_KEY = "xGHeUGala5YVO5NL"
        private const val ACCESSKEY_ID = "QzHfsSTBV4tUcANXhMF6bzILIDxLrUcLGwR7YisEU75="
        private const val SECRET_KEY =
            "WYkB8SVQCpZansEjwBuHn8fNZOVY7o+l4OVO+sbunnKLJS6axf1hpNd5X5MFP0/Y"
        private const val REGION = "w8bsRvcm/BuNMye/jeYsvg=="
        private const val STREAM_NAME = "mFDQvYQdH0ozL47YBmK1AA=="
    }

    /**
     * Decryption runs per instance, so every construction repeats the work.
     */
    init {
        accessKeyId = AESUtils.decryptWithECB(ACCESSKEY_ID, DECRYPT_SECRET_KEY)
        secretKey = AESUtils.decryptWithECB(SECRET_KEY, DECRYPT_SECRET_KEY)
        region = AESUtils.decryptWithECB(REGION, DECRYPT_SECRET_KEY)
        streamName = AESUtils.decryptWithECB(STREAM_NAME, DECRYPT_SECRET_KEY)
    }

}
