package com.garbelix.sdk.eventcollection.bean

/**
 * Raises an event's level within its importance band: the packet level is importance plus
 * escalation, so BASIC spans 1..3, IMPORTANT 4..6 and CRUCIAL 7..9.
 */
enum class GPCEventEscalation(val value: Int) {
    NONE(0),
    LEVEL_1(1),
    /**
     * LEVEL_2 is the largest step, so the bands never overlap: 1 + 2 = 3 stays below IMPORTANT's
     * 4.
     */
    LEVEL_2(2);
}
