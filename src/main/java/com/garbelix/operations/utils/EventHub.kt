package com.garbelix.operations.utils

import com.garbelix.util.LogUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * In-process event bus between the Operations SDK screens and modules. Listeners run on the
 * thread that posts; an event counts as handled when any listener returns true.
 */
object EventHub {

    private const val TAG = "EventHub"

    /**
     * Copy-on-write lists let postEvent iterate while listeners register or unregister, even from
     * inside onReceive.
     */
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<OnEventListener>>()

    interface OnEventListener {
        fun onReceive(eventName: String, msg: String?): Boolean
    }

    @JvmStatic
    fun register(eventName: String, listener: OnEventListener) {
        val list = listeners.getOrPut(eventName) { CopyOnWriteArrayList() }
        // A listener is kept once per event, so registering it twice still calls it once.
        if (!list.contains(listener)) {
            list.add(listener)
        }
    }

    @JvmStatic
    fun unRegister(eventName: String, listener: OnEventListener) {
        listeners[eventName]?.remove(listener)
    }

    /**
     * Every listener of the event is called, even after one has handled it.
     */
    @JvmStatic
    fun postEvent(eventName: String, msg: String?): Boolean {
        var handled = false
        listeners[eventName]?.forEach {
            // Each call is guarded, so one throwing listener is logged and the others still run.
            try {
                if (it.onReceive(eventName, msg)) {
                    handled = true
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "postEvent $eventName", e)
            }
        }
        LogUtils.d(TAG, "postEvent $eventName handled:$handled")
        return handled
    }
}
