/*
 * Keeps one process-wide TSHCompactProxy in a lazily created, synchronized singleton. A caller
 * registers the proxy with setTSHCompactProxy, and readers such as the web view controller fetch
 * it afterwards. Until then the getter returns null.
 */
package com.syvitia.tsh.compact

class TSHCompactProxyManager {

    companion object {
        const val TAG = "TSHCompactProxyManager"

        /**
         * Synchronized so that concurrent first calls share one instance.
         */
        @Synchronized
        fun sharedInstance(): TSHCompactProxyManager {
            if (instance == null) {
                instance = TSHCompactProxyManager()
            }
            return instance!!
        }

        private var instance: TSHCompactProxyManager? = null
    }

    private var compactProxy: TSHCompactProxy? = null

    fun setTSHCompactProxy(compactProxy: TSHCompactProxy) {
        this.compactProxy = compactProxy
    }

    fun getTSHCompactProxy(): TSHCompactProxy? {
        return compactProxy
    }
}
