package tsh.hybrid.internal.notification

import android.content.Intent

/**
 * The tap hands the game the ticket with the extras of the ticket activity
 * (IGGTSHIntentHelper.getTicketPanel).
 */
class TSHActivityNotificationImpl : DefaultNotificationFactory() {

    override fun addExtras(intent: Intent, config: TSHNotificationConfig) {
        // These key names must match what the ticket activity reads.
        intent.putExtra("SHOW_TICKET_DETAIL", "SHOW_TICKET_DETAIL")
        intent.putExtra("TICKET_DETAIL_ID", config.questionId)
    }
}
