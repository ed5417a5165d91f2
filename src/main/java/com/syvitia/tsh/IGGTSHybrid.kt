package com.syvitia.tsh

import com.syvitia.tsh.base.BaseTSHybrid

/**
 * The ticket service shown as activities (TYPE_ACTIVITY); one instance for the game.
 */
class IGGTSHybrid private constructor() : BaseTSHybrid() {

    override fun getType(): String = TYPE_ACTIVITY

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls share one instance.
         */
        private val instance by lazy { IGGTSHybrid() }

        @JvmStatic
        fun sharedInstance(): IGGTSHybrid = instance
    }
}
