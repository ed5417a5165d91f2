package tsh.hybrid.internal.helper

import android.app.Application
import com.syvitia.tsh.TSHUnreadMessageCountCallback

/**
 * What the ticket pages need from the game: its application and the unread count callback.
 */
class TSHSdkHelper private constructor() {

    /**
     * Null until the game calls setApplication, so readers must handle null.
     */
    var application: Application? = null
        private set
    var unreadMessageCountCallback: TSHUnreadMessageCountCallback? = null
        private set

    fun setApplication(application: Application) {
        this.application = application
    }

    /**
     * Setting it again replaces the earlier callback; only one is kept.
     */
    fun setUnreadMessageCountCallback(callback: TSHUnreadMessageCountCallback) {
        unreadMessageCountCallback = callback
    }

    companion object {
        private val instance = TSHSdkHelper()

        @JvmStatic
        fun sharedInstance(): TSHSdkHelper = instance
    }
}
