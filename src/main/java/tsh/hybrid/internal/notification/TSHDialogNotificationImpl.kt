package tsh.hybrid.internal.notification

import android.content.Intent

/**
 * The tap hands the game the ticket for IGGTSHybridDialog.onNewIntent (KEY_TSH_DIALOG).
 */
class TSHDialogNotificationImpl : DefaultNotificationFactory() {

    override fun addExtras(intent: Intent, config: TSHNotificationConfig) {
        // KEY_TSH_DIALOG, not SHOW_TICKET_DETAIL, routes the ticket to the dialog.
        intent.putExtra("KEY_TSH_DIALOG", "SHOW_TICKET_DETAIL")
        intent.putExtra("TICKET_DETAIL_ID", config.questionId)
    }
}
