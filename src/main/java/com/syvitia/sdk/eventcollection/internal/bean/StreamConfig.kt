/*
 * A mutable holder for credentials, region and stream name, each starting as an empty string.
 */
package com.syvitia.sdk.eventcollection.internal.bean

open class StreamConfig {
    var accessKeyId: String = ""
    var secretKey: String = ""
    var region: String = ""
    var streamName: String = ""
}
