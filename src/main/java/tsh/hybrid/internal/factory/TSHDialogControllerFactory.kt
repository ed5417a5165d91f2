package tsh.hybrid.internal.factory

import tsh.hybrid.internal.dialog.TSHDialogController

/**
 * Readies the ticket panel before a new controller is created: one panel at a time, so any panel
 * still open is closed first.
 */
class TSHDialogControllerFactory private constructor() {

    fun prepare() {
        // Call before createController so that at most one panel stays open.
        TSHDialogController.close()
    }

    companion object {
        private val instance = TSHDialogControllerFactory()

        @JvmStatic
        fun sharedInstance(): TSHDialogControllerFactory = instance
    }
}
