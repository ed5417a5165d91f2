/*
 * Builds and holds the clients that buffer and upload collected events, driven by the module
 * lifecycle and by the primary app config notification. onPreInit must run first, since it
 * subscribes to that notification and stores the context every later step reads. onAsyncInit opens
 * local storage, restores the saved IGG id and may build a flush-only default client. Each config
 * notification saves the metadata and calls initialize, which turns the stored config into limit
 * settings and builds the game, experimental and SDK clients from them. Game id and IGG id changes
 * are then forwarded to those three clients.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import android.text.TextUtils

import com.syvitia.sdk.bean.IGGPrimaryAppConfig
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.AWSGameKinesisStream
import com.syvitia.sdk.eventcollection.internal.AWSSDKKinesisStream
import com.syvitia.sdk.eventcollection.internal.IGGEventCollectionDefaultCompatProxy
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventLevelFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventNameFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.DeviceEventTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushingCycleTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.VolumeTrigger
import com.syvitia.sdk.notification.IGGNotification
import com.syvitia.sdk.notification.IGGNotificationCenter
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent
import com.syvitia.sdk.utils.modules.Module
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils

class EventHub : IGGNotificationCenter.Observer, Module {
    companion object {
        private const val TAG = "EventHub"
        private const val KEY_CONFIG = "config"
        private const val KEY_IGG_ID = "igg_id"

        /**
         * Lives in the companion, so it is shared by every instance, and it is read only in
         * onAsyncInit; setting it after that call leaves an existing default client in place.
         */
        private var SHAWDOW_DEFAULTCLIENT_IGNORE = false

        fun setShawdowDefaultClientIgnore(ignore: Boolean) {
            SHAWDOW_DEFAULTCLIENT_IGNORE = ignore
        }
    }

    /**
     * Assigned in onPreInit; onAsyncInit and every client builder read it, so calling them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    var internalClient: EventHubClient? = null //SDK
        private set
    var gameClient: EventHubClient? = null // 游戏
        private set
    var experimentalClient: EventHubClient? = null // 实验
        private set
    /**
     * Built once in onAsyncInit and never replaced by reset or initialize, so it keeps working
     * across config reloads.
     */
    private var defaultClient: DefaultEventHubClient? = null //事件收集的影子
    private var localStorage: LocalStorage? = null
    /**
     * Restored from storage in onAsyncInit and used as the previous value when onIGGIdChange
     * forwards a new id.
     */
    private var IGGId: String? = null
    private var gameId: String? = null

    private var gameVersionName = ""
    private var ip: String? = null //the client device ip from the primary app config

    private var mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal //default mode

    /**
     * Read when clients are constructed; assigning new objects here does not change what already
     * built clients were given, which is why initialize rebuilds the clients after applying a
     * config.
     */
    var gameEventLimitConfig: EventLimitConfig? = null
    var sdkEventLimitConfig: EventLimitConfig? = null

    var iggIdEventLimitConfig: EventLimitWithIGGIDConfig? = null

    private var proxy: IGGEventCollectionCompatProxy = IGGEventCollectionDefaultCompatProxy()

    /**
     * Drops the three client references without calling anything on them; defaultClient, ip, the
     * ids and the proxy are kept.
     */
    fun reset() {
        mode = EventCollectionConfig.Mode.Normal //default mode
        gameEventLimitConfig = null
        sdkEventLimitConfig = null
        iggIdEventLimitConfig = null
        gameClient = null
        experimentalClient = null
        internalClient = null
    }

    override fun onPreInit(context: Context) {
        LogUtils.d(TAG, "onCreate")
        // The same topic string is removed in onDestroy, so both must change together.
        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", this)
        this.context = context
    }

    override fun onAsyncInit() {
        // Until this runs, getData returns null, which makes generateConfig and so initialize give
        // up.
        localStorage = LocalStorage(this.context, "event_collection.profile")
        if (localStorage != null) {
            IGGId = localStorage!!.readString(KEY_IGG_ID)
        }
        gameVersionName = DeviceUtil.getAppVersionName(this.context)

        // The default client gets only a FlushTrigger and a Normal mode, with no stream config, so
        // it exists before any app config has loaded.
        if (!SHAWDOW_DEFAULTCLIENT_IGNORE) {
            val trigger = UploadingTrigger()
            trigger.addTrigger(FlushTrigger())
            val contextProvider = EventPacketContextProvider(proxy)
            defaultClient = DefaultEventHubClient(this.context, EventCollectionConfig.Mode.Normal, trigger, null, contextProvider, "", gameVersionName)
            defaultClient?.onEventHubInit()
        }
    }

    override fun onInitFinish() {
    }

    override fun onDestroy() {
        ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", this)
    }

    override fun onNotification(notification: IGGNotification?) {
        LogUtils.d(TAG, "onNotification")
        if (notification != null) {
            // The cast assumes the payload is a LoadedPrimaryAppConfigEvent, the only topic this
            // observer registers for.
            val appConfig = notification.`object` as LoadedPrimaryAppConfigEvent
            processAppConfig(appConfig.primaryAppConfig)
        }
    }

    private fun processAppConfig(appConfig: IGGPrimaryAppConfig) {
        val metaData = appConfig.metaData
        // Saved before initialize so generateConfig reads it back from storage; null metadata is
        // not written, so the previously stored config is reused.
        writeData(metaData) //save data
        ip = appConfig.clientIP

        initialize()
    }

    @Synchronized
    fun initialize() {
        LogUtils.i(TAG, "initialize")
        // A null config returns before reset, so any clients from an earlier call stay as they
        // were.
        var config = generateConfig()
        if (config == null) {
            LogUtils.e(TAG, "AWSKinesisStreamConfig is null, Appconfig loaded?")
            return
        }

        val gameClientStreamService = AWSGameKinesisStream(config.generateGameStreamConfig())
        val sdkStreamService = AWSSDKKinesisStream(config.generateSdkStreamConfig())
        // The experimental client uses the game stream class but the SDK stream config.
        val gameTraceStreamService = AWSGameKinesisStream(config.generateSdkStreamConfig())

        val eventCollectionData = getData()
        // If create returns null here, reset has already cleared the limits, so the clients below
        // are built in Normal mode with null limit configs.
        if (!TextUtils.isEmpty(eventCollectionData)) {
            reset()
            setEventCollectionConfig(EventCollectionConfig.create(eventCollectionData, gameVersionName))
        }
        // The clients must be built after the config is applied, because createEventHubClient
        // reads mode, ip and the limit configs at construction.
        gameClient(gameClientStreamService)
        experimentalClient(gameTraceStreamService)
        internalClient(sdkStreamService)

        LogUtils.d(TAG, "EventHub flush at initialization.") // always try flush local data
        // Each new client is told the hub is initialized so it can try to flush locally cached
        // data.
        gameClient?.onEventHubInit()
        experimentalClient?.onEventHubInit()
        internalClient?.onEventHubInit()
    }

    @Synchronized
    fun generateConfig(): AWSKinesisStreamConfig? {
        val metaData = getData()
        // Returns null when the stored config fails verification for this game version, and also
        // when nothing was ever stored or onAsyncInit has not created the storage yet.
        return if (metaData != null) {
            when {
                AWSKinesisStreamConfig.verifyEventCollection(metaData, gameVersionName) -> {
                    AWSKinesisStreamConfig.create(metaData)
                }
                else -> {
                    null
                }
            }
        } else {
            null
        }
    }

    fun getDefaultClient(): EventHubClient? {
        return defaultClient
    }

    @Synchronized
    fun gameClient(streamService: IStreamService): EventHubClient? {
        // The game and experimental clients share this cache path, the GAME type and
        // gameEventLimitConfig; only their stream service differs.
        gameClient = createEventHubClient(streamService, EventHubClientType.GAME, ModulesManager.pathModule().getCacheRootDir() + "/EventCollection/game/KinesisRecorder", gameEventLimitConfig)
        return gameClient
    }

    @Synchronized
    fun experimentalClient(streamService: IStreamService): EventHubClient? {
        experimentalClient = createEventHubClient(streamService, EventHubClientType.GAME, ModulesManager.pathModule().getCacheRootDir() + "/EventCollection/game/KinesisRecorder", gameEventLimitConfig)
        return experimentalClient
    }

    @Synchronized
    fun internalClient(streamService: IStreamService): EventHubClient? {
        internalClient = createEventHubClient(streamService, EventHubClientType.SDK, ModulesManager.pathModule().getCacheRootDir() + "/EventCollection/sdk/KinesisRecorder", sdkEventLimitConfig)
        return internalClient
    }

    /**
     * Both client kinds get the same trigger chain (device events, volume and flushing cycle) and
     * the same level and name filters, all holding the current proxy and IGG id limits; only the
     * client class chosen by type differs.
     */
    private fun createEventHubClient(streamService: IStreamService, type: EventHubClientType, cachePath: String, eventLimitConfig: EventLimitConfig?): EventHubClient {
        val trigger = UploadingTrigger()
        trigger.addTrigger(DeviceEventTrigger())
        trigger.addTrigger(VolumeTrigger(this.context, type, cachePath, proxy, eventLimitConfig, iggIdEventLimitConfig))
        trigger.addTrigger(FlushingCycleTrigger(this.context, type, proxy, eventLimitConfig, iggIdEventLimitConfig))

        return if (EventHubClientType.GAME == type) {
            GameEventHubClient(this.context, mode, streamService, trigger,
                    arrayListOf(
                            EventLevelFilter(proxy, eventLimitConfig, iggIdEventLimitConfig),
                            EventNameFilter(proxy, eventLimitConfig, iggIdEventLimitConfig)),
                    EventPacketContextProvider(proxy),
                    ip, gameVersionName)
        } else {
            SDKEventHubClient(this.context, mode, streamService, trigger,
                    arrayListOf(
                            EventLevelFilter(proxy, eventLimitConfig, iggIdEventLimitConfig),
                            EventNameFilter(proxy, eventLimitConfig, iggIdEventLimitConfig)),
                    EventPacketContextProvider(proxy),
                    ip, gameVersionName)
        }
    }

    /**
     * Clients are told only when a previous id exists and the new one is non-null and different.
     * Example: null to "A" just stores "A"; "A" to "B" forwards ("A","B"); "B" to null forwards
     * nothing but stores null, so a later "C" is stored without forwarding.
     */
    override fun onGameIdChange(oldGameId: String?, gameId: String?) {
        LogUtils.i(TAG, "onGameIdChanged:" + gameId + ", current gameId:" + this.gameId)

        val currentGameId = this.gameId
        if (currentGameId != null && !gameId.equals(currentGameId) && gameId != null) {

            gameClient?.onGameIdChanged(currentGameId, gameId)
            experimentalClient?.onGameIdChanged(currentGameId, gameId)
            internalClient?.onGameIdChanged(currentGameId, gameId)
        }
        this@EventHub.gameId = gameId
    }

    /**
     * Kotlin's nullable equals treats two nulls as equal, so null to null does nothing. Example:
     * restored "1" changed to "2" forwards ("1","2") and saves "2"; "2" to null forwards nothing
     * but still saves null.
     */
    override fun onIGGIdChange(oldIGGId: String?, IGGId: String?) {
        LogUtils.i(TAG, "onIGGIdChanged:" + IGGId + ", current iggid:" + this.IGGId)

        if (!IGGId.equals(this.IGGId)) {
            if (IGGId != null) {
                gameClient?.onIGGIdChanged(this.IGGId, IGGId)
                experimentalClient?.onIGGIdChanged(this.IGGId, IGGId)
                internalClient?.onIGGIdChanged(this.IGGId, IGGId)
            }
            localStorage?.writeString(KEY_IGG_ID, IGGId)
        }
        this@EventHub.IGGId = IGGId
    }

    /**
     * Each call creates fresh limit objects rather than editing the old ones, so clients built
     * before keep their earlier settings; a null config leaves mode and limits as they are.
     */
    protected fun setEventCollectionConfig(config: EventCollectionConfig?) {
        if (null == config) {
            return
        }
        mode = config.mode

        sdkEventLimitConfig = EventLimitConfig("sdk")
        sdkEventLimitConfig!!.maxRecordCount = config.sdkMaxRecordCount
        sdkEventLimitConfig!!.maxCacheSize = config.sdkMaxCacheSize
        sdkEventLimitConfig!!.sendInternal = config.sdkSendInternal
        sdkEventLimitConfig!!.eventLevel = config.sdkEventLevel
        sdkEventLimitConfig!!.eventNameFilters = config.sdkEventNameFilters

        gameEventLimitConfig = EventLimitConfig("game")
        gameEventLimitConfig!!.maxRecordCount = config.gameMaxRecordCount
        gameEventLimitConfig!!.maxCacheSize = config.gameMaxCacheSize
        gameEventLimitConfig!!.sendInternal = config.gameSendInternal
        gameEventLimitConfig!!.eventLevel = config.gameEventLevel
        gameEventLimitConfig!!.eventNameFilters = config.gameEventNameFilters

        iggIdEventLimitConfig = EventLimitWithIGGIDConfig("IGGID")
        iggIdEventLimitConfig!!.maxRecordCount = config.currentIGGIDMaxRecordCount
        iggIdEventLimitConfig!!.maxCacheSize = config.currentIGGIDMaxCacheSize
        iggIdEventLimitConfig!!.sendInternal = config.currentIGGIDSendInternal
        iggIdEventLimitConfig!!.eventLevel = config.currentIGGIDEventLevel
        iggIdEventLimitConfig!!.eventNameFilters = config.currentIGGIDEventNameFilters
        iggIdEventLimitConfig!!.IGGIDs = config.currentIGGIDs

        LogUtils.d(TAG, "ip:" + ip)
        LogUtils.d(TAG, "mode:" + mode)
        LogUtils.d(TAG, "limit:" + sdkEventLimitConfig)
        LogUtils.d(TAG, "limit:" + gameEventLimitConfig)
        LogUtils.d(TAG, "limit:" + iggIdEventLimitConfig)
    }

    /**
     * Skips null so a missing value never overwrites the last stored config.
     */
    private fun writeData(data: String?) {
        if (data != null) {
            localStorage?.writeString(KEY_CONFIG, data)
        }
    }

    fun getData(): String? {
        return localStorage?.readString(KEY_CONFIG)
    }

    /**
     * Clients and filters built earlier were given the previous proxy; only objects built after
     * this call, such as clients from the next initialize, receive the new one.
     */
    fun setProxy(proxy: IGGEventCollectionCompatProxy) {
        this.proxy = proxy
    }

    fun getProxy(): IGGEventCollectionCompatProxy {
        return proxy
    }


    /**
     * Reaches the three stream clients only; the default client's buffer is not purged here.
     */
    fun purgeBuffer(){
        gameClient?.purgeBuffer()
        experimentalClient?.purgeBuffer()
        internalClient?.purgeBuffer()
    }
}
