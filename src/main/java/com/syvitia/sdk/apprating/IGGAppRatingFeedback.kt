/*
 * Immutable holder for a rating score, a feedback type and the feedback text.
 */
package com.syvitia.sdk.apprating

class IGGAppRatingFeedback(
        val score: Int,
        val type: String,
        val content: String
)
