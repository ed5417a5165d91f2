package com.garbelix.sdk.eventcollection.bean

/**
 * Model class which you can use to customize Event Collection .
 */
class GPCPredefinedEvent(var name: String, var importance: GPCEventImportance)
