package com.garbelix.sdk.eventcollection.internal.bean

/**
 * The IGG tree's stream settings (access key, secret, region, stream name).
 */
open class StreamConfig : com.syvitia.sdk.eventcollection.internal.bean.StreamConfig()
