/*
 * Kinesis stream that caches unsent records under EventCollection/sdk in the path module's cache
 * root, apart from the other streams.
 */
package com.garbelix.sdk.eventcollection.internal

import com.garbelix.sdk.eventcollection.internal.bean.StreamConfig
import com.garbelix.sdk.utils.modules.ModulesManager

class AWSSDKKinesisStream(
        config: StreamConfig
) : AWSKinesisStream(config) {
    override fun getCacheDir(): String {
        return ModulesManager.pathModule().getCacheRootDir() + "/EventCollection/sdk"
    }
}
