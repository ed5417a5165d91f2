/*
 * Bundles an internal event with its escalation and importance as one mutable data class value,
 * compared and copied by these three fields.
 */
package com.garbelix.sdk.utils.common.eventcollection

import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent

data class PendingSendEvent(
	var event: GPCInternalEvent,
	var eventEscalation: GPCEventEscalation,
	var eventImportance: GPCEventImportance
)
