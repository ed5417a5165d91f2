package com.garbelix.tsh.base

/**
 * Holds the dialog form of the ticket service. The instance is made on first use and dropped by
 * TSHybridDialogImpl.destroy; the dialog module switch is kept here, beside it.
 */
object TSHybridDialogSingleton {

    private var instance: TSHybridDialogImpl? = null

    /**
     * Null means the switch was never set, which is not the same as false.
     */
    var dialogModuleEnable: Boolean? = null
        private set

    @JvmStatic
    @Synchronized
    fun get(): TSHybridDialogImpl {
        // Created lazily under the object's lock, so concurrent first calls share one instance.
        return instance ?: TSHybridDialogImpl().also { instance = it }
    }

    @Synchronized
    fun setInstance(impl: TSHybridDialogImpl?) {
        instance = impl
    }

    fun setDialogModuleEnable(enable: Boolean?) {
        dialogModuleEnable = enable
    }
}
