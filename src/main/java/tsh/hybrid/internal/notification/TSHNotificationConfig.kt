package tsh.hybrid.internal.notification

/**
 * One CRM push as the notification factories show it.
 */
class TSHNotificationConfig {
    var title: String? = null
    var content: String? = null
    var questionId: String? = null
    /**
     * Icons of 0 mean none given. An empty launch activity means the launcher.
     */
    var smallIcon: Int = 0
    var largeIcon: Int = 0
    var launchActivityName: String = ""
}
