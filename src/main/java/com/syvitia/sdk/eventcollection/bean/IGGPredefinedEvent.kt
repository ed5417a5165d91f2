package com.syvitia.sdk.eventcollection.bean

/**
 * Model class which you can use to customize Event Collection .
 */
class IGGPredefinedEvent(var name: String, var importance: IGGEventImportance)
