package tsh.hybrid.internal.broadcast

import com.garbelix.operations.utils.EventHub

/**
 * In-process broadcast to the open ticket pages (the panels listen on EventHub): send tells
 * whether a receiver took the message.
 */
object BroadcastSender {

    interface Receiver {
        fun onReceive(action: String, data: String): Boolean
    }

    private val receivers = mutableListOf<Receiver>()

    @JvmStatic
    @Synchronized
    fun register(receiver: Receiver) {
        receivers.add(receiver)
    }

    @JvmStatic
    @Synchronized
    fun unregister(receiver: Receiver) {
        receivers.remove(receiver)
    }

    @JvmStatic
    @Synchronized
    fun send(action: String, data: String): Boolean {
        var taken = false
        // A copy is walked so that a receiver may register or unregister from inside onReceive.
        for (receiver in receivers.toList()) {
            // The call comes first so that || never skips a receiver after an earlier one took the
            // message.
            taken = receiver.onReceive(action, data) || taken
        }
        // EventHub is always posted too. The message counts as taken if either side took it.
        return EventHub.postEvent(action, data) || taken
    }
}
