package com.garbelix.sdk.utils.common.eventcollection

/**
 * Payload of the "sdk.api.failed" event; the IGG tree's event payload.
 */
typealias SDKEvent = com.syvitia.sdk.utils.common.eventcollection.SDKEvent
