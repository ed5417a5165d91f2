/*
 * Collects events and hands them to up to four EventHubClient instances (default, internal, game
 * and experimental), and forwards user, game and session changes to them. onPreInit registers for
 * three notifications and keeps the context. onAsyncInit opens local storage, restores saved user
 * ids and may build the default client. When the primary app config notification arrives, its
 * metadata is stored, initialize() builds the three stream-backed clients from it, and events
 * queued through delayPush are drained. Identity changes reach the game and experimental clients,
 * and the internal client or, while it is null, the default client.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import com.garbelix.sdk.GPCConfiguration
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.bean.GPCPrimaryAppConfig
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.AWSGameKinesisStream
import com.garbelix.sdk.eventcollection.internal.AWSSDKKinesisStream
import com.garbelix.sdk.eventcollection.internal.GPCEventCollectionDefaultCompatProxy
import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.AWSKinesisStreamConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig.Mode
import com.garbelix.sdk.eventcollection.internal.bean.EventHubClientType
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent
import com.garbelix.sdk.eventcollection.internal.bean.StreamConfig
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.filter.EventLevelFilter
import com.garbelix.sdk.eventcollection.internal.filter.EventNameFilter
import com.garbelix.sdk.eventcollection.internal.filter.PerformanceSnapshotFilter
import com.garbelix.sdk.eventcollection.internal.filter.PerformanceSnapshotTimesCapFilter
import com.garbelix.sdk.eventcollection.internal.filter.UserPreferencesFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.DeviceEventTrigger
import com.garbelix.sdk.eventcollection.internal.trigger.FlushTrigger
import com.garbelix.sdk.eventcollection.internal.trigger.FlushingCycleTrigger
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.sdk.eventcollection.internal.trigger.VolumeTrigger
import com.garbelix.sdk.notification.GPCNotification
import com.garbelix.sdk.notification.GPCNotificationCenter
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent
import com.garbelix.sdk.utils.common.GPCConstant
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper
import com.garbelix.sdk.utils.modules.Module
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.DeviceUtil
import com.garbelix.util.LocalStorage
import com.garbelix.util.LogUtils

/**
 * Acts both as a notification observer and as an SDK module, so module lifecycle callbacks and
 * notification delivery together decide when clients exist.
 */
class EventHub : GPCNotificationCenter.Observer, Module {

    /**
     * Set only in onPreInit; onAsyncInit and createEventHubClient read it, so calling either first
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Updated from the main_activity_setted notification and given to the SDK and default clients
     * when they are built; cleared in onDestroy.
     */
    private var activity: Activity? = null
    /**
     * Built in onAsyncInit unless SHAWDOW_DEFAULTCLIENT_IGNORE is set. It receives SDK-type events
     * and identity changes only while internalClient is null, and reset() clears it without
     * rebuilding it.
     */
    var defaultClient: EventHubClient? = null
        private set
    var internalClient: EventHubClient? = null
        private set
    var gameClient: EventHubClient? = null
        private set
    var experimentalClient: EventHubClient? = null
        private set
    /**
     * Filled by setEventCollectionConfig and cleared by reset. That method replaces these objects
     * rather than editing them, so clients built before a call are not handed the new ones.
     */
    var sdkEventLimitConfig: EventLimitConfig? = null
    var gameEventLimitConfig: EventLimitConfig? = null
    var igxIdEventLimitConfig: EventLimitWithIGXIDConfig? = null

    /**
     * The id that was current before the last user change, as persisted by onUserIdChange;
     * onInitFinish compares it on the next start.
     */
    private var olderUserId: String? = null
    private var userId: String? = null
    private var gameId: String? = null
    private var ip: String? = null
    /**
     * The last olderUserId already reported to the clients, persisted so the same change is not
     * reported again after a restart.
     */
    private var handledUserId: String? = null
    private var localStorage: LocalStorage? = null

    private var gameVersionName: String = ""
    private var gameVersionCode: String = ""
    private var mode: Mode = Mode.Normal
    private var isDelayInit: Boolean = false
    /**
     * Passed to every trigger, filter, packet provider and client built here; assigning a new
     * proxy later does not change what existing clients were given.
     */
    var proxy: GPCEventCollectionCompatProxy = GPCEventCollectionDefaultCompatProxy()
    /**
     * Becomes true once either app config notification has been handled; until then delayPush only
     * queues. onDestroy sets it back to false.
     */
    var inited: Boolean = false

    // Events queued until the clients are ready to send them
    private val delayEvents = mutableListOf<DelayEvent>()

    /**
     * A null config leaves mode and all limits unchanged. The method builds three limit objects
     * named "sdk", "game" and "Users". Only the sdk and user id objects get the detail flag, and
     * only the user id object carries a list of user ids.
     */
    fun setEventCollectionConfig(config: EventCollectionConfig?) {
        if (config == null) {
            return
        }
        this.mode = config.mode
        this.sdkEventLimitConfig = EventLimitConfig("sdk")
        this.sdkEventLimitConfig?.maxRecordCount = config.getSDKMaxRecordCount()
        this.sdkEventLimitConfig?.maxCacheSize = config.getSDKMaxCacheSize()
        this.sdkEventLimitConfig?.sendInternal = config.getSDKSendInternal()
        this.sdkEventLimitConfig?.eventLevel = config.getSDKEventLevel()
        this.sdkEventLimitConfig?.eventNameFilters = config.getSDKEventNameFilters()
        this.sdkEventLimitConfig?.isSDKDetail =
            config.getSDKDetaiEnable()

        this.gameEventLimitConfig = EventLimitConfig("game")
        this.gameEventLimitConfig?.maxRecordCount = config.getGameMaxRecordCount()
        this.gameEventLimitConfig?.maxCacheSize = config.getGameMaxCacheSize()
        this.gameEventLimitConfig?.sendInternal = config.getGameSendInternal()
        this.gameEventLimitConfig?.eventLevel = config.getGameEventLevel()
        this.gameEventLimitConfig?.eventNameFilters = config.getGameEventNameFilters()

        this.igxIdEventLimitConfig = EventLimitWithIGXIDConfig("Users")
        this.igxIdEventLimitConfig?.maxRecordCount = config.getCurrentIGXIDMaxRecordCount()
        this.igxIdEventLimitConfig?.maxCacheSize = config.getCurrentIGXIDMaxCacheSize()
        this.igxIdEventLimitConfig?.sendInternal = config.getCurrentIGXIDSendInternal()
        this.igxIdEventLimitConfig?.eventLevel = config.getCurrentIGXIDEventLevel()
        this.igxIdEventLimitConfig?.eventNameFilters = config.getCurrentUserIdEventNameFilters()
        this.igxIdEventLimitConfig?.userIds = config.getCurrentIGXIDs()
        this.igxIdEventLimitConfig?.isSDKDetail =
            config.getCurrentIGXIDSDKDetaiEnable()

        LogUtils.d("EventHub", "ip:" + this.ip)
        LogUtils.d("EventHub", "mode:" + this.mode)
        LogUtils.d("EventHub", "limit:" + this.sdkEventLimitConfig)
        LogUtils.d("EventHub", "limit:" + this.gameEventLimitConfig)
        LogUtils.d("EventHub", "limit:" + this.igxIdEventLimitConfig)
    }

    /**
     * Builds one client with its own upload triggers and filter chain. The shared user id limits
     * go to every trigger and filter next to the per-type limits.
     */
    private fun createEventHubClient(
        recorder: IStreamService,
        clientType: EventHubClientType,
        bufferStoragePath: String,
        eventLimitConfig: EventLimitConfig?,
    ): EventHubClient {

        // Each client gets a device trigger, a volume trigger tied to the buffer path and a cycle
        // trigger, all inside one UploadingTrigger.
        val uploadingTrigger = UploadingTrigger()
        uploadingTrigger.addTrigger(DeviceEventTrigger())
        uploadingTrigger.addTrigger(
            VolumeTrigger(
                context, clientType, bufferStoragePath,
                proxy, eventLimitConfig, igxIdEventLimitConfig
            )
        )
        uploadingTrigger.addTrigger(
            FlushingCycleTrigger(
                context,
                clientType,
                proxy,
                eventLimitConfig,
                igxIdEventLimitConfig
            )
        )
        // Level and name filters always come first. The optional filters are appended after them
        // in a fixed order.
        val eventFilterList = mutableListOf<EventFilter>()
        val eventLevelFilter = EventLevelFilter(proxy, eventLimitConfig, igxIdEventLimitConfig)
        eventFilterList.add(eventLevelFilter)
        val eventNameFilter = EventNameFilter(proxy, eventLimitConfig, igxIdEventLimitConfig)
        eventFilterList.add(eventNameFilter)
        // The snapshot filter is added when isPerformanceSnapshot is 0. With a null limit config,
        // only the level and name filters are used.
        if (eventLimitConfig != null && eventLimitConfig.isPerformanceSnapshot == 0) {
            LogUtils.d("EventHub", "usering PerformanceSnapshotFilter")
            eventFilterList.add(PerformanceSnapshotFilter())
        }
        if (eventLimitConfig != null && eventLimitConfig.isUserPreferences == 0) {
            LogUtils.d("EventHub", "usering UserPreferencesFilter")
            eventFilterList.add(UserPreferencesFilter())
        }
        // The times cap filter is added for any non-null limit config, whatever the two flags
        // above hold.
        if (eventLimitConfig != null) {
            eventFilterList.add(
                PerformanceSnapshotTimesCapFilter(
                    eventLimitConfig.performanceSnapshotTimesCap
                )
            )
        }
        // GAME builds a GameEventHubClient, which is given no activity. Every other type, SDK
        // included, builds an SDKEventHubClient.
        if (EventHubClientType.GAME === clientType) {
            return GameEventHubClient(
                context,
                mode,
                recorder,
                uploadingTrigger,
                ArrayList(eventFilterList),
                EventPacketContextProvider(proxy),
                ip,
                gameVersionName,
                gameVersionCode,
                eventLimitConfig,
                igxIdEventLimitConfig,
                proxy,
            )
        } else {
            return SDKEventHubClient(
                activity,
                context,
                mode,
                recorder,
                uploadingTrigger,
                ArrayList(eventFilterList),
                EventPacketContextProvider(proxy),
                ip,
                gameVersionName,
                gameVersionCode,
                eventLimitConfig,
                igxIdEventLimitConfig,
                proxy,
            )
        }
    }

    /**
     * Requires stored metadata that passes verification. If it is missing or fails, the method
     * logs and returns, and the existing clients and limits stay as they are.
     */
    @Synchronized
    fun initialize() {
        LogUtils.i("EventHub", "initialize")
        val streamConfig = generateConfig()
        if (streamConfig == null) {
            LogUtils.e("EventHub", "AWSKinesisStreamConfig is null, Appconfig loaded?")
            return
        }
        // Three streams are built from the same stream config: the game stream from its game part,
        // and the SDK and experimental streams from its SDK part.
        val gameStream = AWSGameKinesisStream(streamConfig.generateGameStreamConfig())
        val sdkStream = AWSSDKKinesisStream(streamConfig.generateSdkStreamConfig())
        val experimentalStream = AWSGameKinesisStream(streamConfig.generateSdkStreamConfig())
        val data = getData()
        if (!TextUtils.isEmpty(data)) {
            // reset() runs before parsing so limits from an earlier config do not survive. It also
            // drops defaultClient, which is not rebuilt here, so afterwards SDK-type events and
            // identity changes go to internalClient.
            reset()
            val config = EventCollectionConfig.create(data, gameVersionName)
            setEventCollectionConfig(config)
        }
        // Clients are built after setEventCollectionConfig so they receive the new limit objects;
        // building them first would hand them the null or previous limits.
        gameClient(gameStream)
        experimentalClient(experimentalStream)
        internalClient(sdkStream)
        LogUtils.d("EventHub", "EventHub flush at initialization.")
        // onEventHubInit runs only after all three clients exist.
        gameClient?.onEventHubInit()
        experimentalClient?.onEventHubInit()
        internalClient?.onEventHubInit()
    }

    /**
     * Restores mode to Normal and clears all limits and all four client references; ip, ids,
     * versions and the queued delayEvents are kept.
     */
    fun reset() {
        mode = Mode.Normal
        sdkEventLimitConfig = null
        gameEventLimitConfig = null
        igxIdEventLimitConfig = null
        gameClient = null
        experimentalClient = null
        internalClient = null
        defaultClient = null
    }

    /**
     * Returns null when storage is not yet opened, nothing is stored, or the stored string fails
     * verification against gameVersionName.
     */
    @Synchronized
    fun generateConfig(): AWSKinesisStreamConfig? {
        val data = getData()
        if (data != null) {
            if (AWSKinesisStreamConfig.verifyEventCollection(data, gameVersionName)) {
                return AWSKinesisStreamConfig.create(data)
            }
        }
        return null
    }

    /**
     * Replaces gameClient on every call; it uses the game buffer directory and
     * gameEventLimitConfig as they are at call time.
     */
    @Synchronized
    fun gameClient(gameParticleStream: IStreamService): EventHubClient? {
        gameClient = createEventHubClient(
            gameParticleStream,
            EventHubClientType.GAME,
            ModulesManager.pathModule().getCacheRootDir() + "/EventCollection/game/KinesisRecorder",
            gameEventLimitConfig,
        )
        return gameClient
    }

    /**
     * Built the same way as the game client, with GAME type, the same buffer path and the same
     * game limits; only the stream passed in differs.
     */
    @Synchronized
    fun experimentalClient(gameParticleStream: IStreamService): EventHubClient? {
        experimentalClient = createEventHubClient(
            gameParticleStream,
            EventHubClientType.GAME,
            ModulesManager.pathModule().getCacheRootDir() + "/EventCollection/game/KinesisRecorder",
            gameEventLimitConfig,
        )
        return experimentalClient
    }

    /**
     * Uses SDK type, the sdk buffer directory and sdkEventLimitConfig, so it becomes an
     * SDKEventHubClient.
     */
    @Synchronized
    fun internalClient(amazonStream: IStreamService): EventHubClient? {
        internalClient = createEventHubClient(
            amazonStream,
            EventHubClientType.SDK,
            ModulesManager.pathModule().getCacheRootDir() + "/EventCollection/sdk/KinesisRecorder",
            sdkEventLimitConfig,
        )
        return internalClient
    }

    /**
     * The three names registered here are the ones onNotification handles and onDestroy removes.
     * The stored context is what onAsyncInit needs.
     */
    override fun onPreInit(context: Context, configuration: GPCConfiguration) {
        LogUtils.d("EventHub", "onCreate")
        ModulesManager.notificationCenter()
            .addObserver("primary_app_config_notification", this)
        ModulesManager.notificationCenter().addObserver("main_activity_setted", this)
        ModulesManager.notificationCenter()
            .addObserver("primary_app_config_load_failed_notification", this)
        this.context = context
        isDelayInit = configuration.isDelayInit()
    }

    override fun onAsyncInit() {
        // Storage opens here, so getData, writeData and all id persistence do nothing before this
        // method runs.
        localStorage = LocalStorage(context, "event_collection.profile")

        this.userId = localStorage?.readString(KEY_USER_ID)
        // When the current key is empty, it falls back to an older storage key; onUserIdChange
        // deletes that key on the next change.
        if (TextUtils.isEmpty(this.userId)) {
            this.userId =
                localStorage?.readString(GPCConstant.DEPRECATED_FIELD.getP3())
        }
        this.olderUserId = localStorage?.readString(KEY_ORIGIN_USER_ID)
        this.handledUserId = localStorage?.readString(KEY_HANDLED_USER_ID)

        // Version strings are captured here, so config verification and clients built earlier see
        // empty strings.
        this.gameVersionName = DeviceUtil.getAppVersionName(context)
        this.gameVersionCode = DeviceUtil.getAppVersionCode(context).toString()


        // The flag must be set through setShawdowDefaultClientIgnore before this runs to skip the
        // default client.
        if (!SHAWDOW_DEFAULTCLIENT_IGNORE) {
            val uploadingTrigger = UploadingTrigger()
            uploadingTrigger.addTrigger(FlushTrigger())
            var streamConfig = StreamConfig()
            // A fresh StreamConfig is used when the local config manager has none; the second null
            // check keeps that fallback if the repeated call returns null.
            if (ModulesManager.getLocalConfigManager()
                    .getStreamConfig() != null
            ) {
                streamConfig = ModulesManager.getLocalConfigManager().getStreamConfig()
            }
            if (streamConfig == null) {
                streamConfig = StreamConfig()
            }
            // The default client gets no ip and no limit objects, and only a flush trigger.
            defaultClient = DefaultEventHubClient(
                activity,
                context,
                uploadingTrigger = uploadingTrigger,
                eventPacketContextProvider = EventPacketContextProvider(proxy),
                ip = "",
                gameVersionName = gameVersionName,
                gameVersionCode = gameVersionCode,
                eventLimitConfig = null,
                igxIdEventLimitConfig = null,
                proxy = proxy,
                streamConfig = streamConfig,
            )
        }
    }

    override fun onDelayedInit() {
    }

    /**
     * Reports a user change saved by an earlier run. With olderUserId "A", handledUserId null and
     * current "B", the clients get (A, B) and "A" is stored as handled. The next start with the
     * same values skips it, as does a current id equal to "A". Exceptions are only logged.
     */
    override fun onInitFinish() {
        try {
            // Pending events are flushed before the user check, even when no user is logged in.
            SDKEventHelper.flushPendingSendEvent()
            if (!TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getUserId())) {
                val currentUserId =
                    GPCSessionManager.sharedInstance().currentSession().getUserId()
                if (!TextUtils.isEmpty(olderUserId) && !handledUserId.equals(olderUserId) && !currentUserId.equals(
                        olderUserId
                    )
                ) {
                    LogUtils.d(
                        "EventHub",
                        "onUserIdChanged:" + olderUserId + ", current userId:" + currentUserId
                    )
                    gameClient?.onUserIdChanged(olderUserId, currentUserId)
                    experimentalClient?.onUserIdChanged(olderUserId, currentUserId)
                    if (internalClient != null) {
                        internalClient?.onUserIdChanged(olderUserId, currentUserId)
                    } else {
                        defaultClient?.onUserIdChanged(olderUserId, currentUserId)
                    }
                    localStorage?.writeString(KEY_HANDLED_USER_ID, olderUserId)
                }
            }
        } catch (e: Exception) {
            LogUtils.e("EventHub", "", e)
        }
    }

    override fun onNotification(notification: GPCNotification?) {
        LogUtils.d("EventHub", "onNotification")
        if (notification == null) {
            return
        }
        if ("primary_app_config_notification"
                .equals(notification.getName())
        ) {
            // The object is cast directly to LoadedPrimaryAppConfigEvent. Metadata and ip are
            // stored before initialize reads them, queued events drain only after the clients
            // exist, and inited is set last.
            val `object` = notification.getObject()
            val primaryAppConfig = (`object` as LoadedPrimaryAppConfigEvent).getPrimaryAppConfig()
            processAppConfig(primaryAppConfig)
            initialize()
            pushDelayPush()
            inited = true
        } else if ("main_activity_setted".equals(notification.getName())) {
            // A null object clears the activity, and the result goes to every client that exists,
            // default included.
            if (notification.getObject() == null) {
                activity = null
            } else {
                val `object` = notification.getObject()
                activity = `object` as Activity
            }
            defaultClient?.updateActivity(activity)
            internalClient?.updateActivity(activity)
            gameClient?.updateActivity(activity)
            experimentalClient?.updateActivity(activity)
        } else if ("primary_app_config_load_failed_notification"
                .equals(notification.getName())
        ) {
            // On failure, no stream clients are built. The default client is started and receives
            // queued SDK-type events, while GAME-type events stay queued because gameClient is
            // null.
            defaultClient?.onEventHubInit()
            pushDelayPush()
            inited = true
        }
    }

    /**
     * writeData skips null, so a config without metadata leaves the previously stored string in
     * place for initialize.
     */
    private fun processAppConfig(config: GPCPrimaryAppConfig) {
        writeData(config.getMetaData())
        ip = config.getClientIP()
    }

    /**
     * Always queues the event first and drains the queue only once inited is true, so order across
     * calls is kept.
     */
    @Synchronized
    fun delayPush(
        type: EventHubClientType,
        event: GPCInternalEvent,
        eventEscalation: GPCEventEscalation,
        eventImportance: GPCEventImportance
    ) {
        LogUtils.d("EventHub", "delayPush:" + event.getName())
        val delayEvent = DelayEvent(type, event, eventEscalation, eventImportance)
        delayEvents.add(delayEvent)
        if (inited) pushDelayPush()
    }

    /**
     * GAME events stay queued while gameClient is null. Other events go to internalClient or else
     * defaultClient, and are removed in both branches, including when defaultClient is also null.
     * An exception stops the loop: events already sent are removed and the rest stay queued.
     */
    @Synchronized
    fun pushDelayPush() {
        LogUtils.d("EventHub", "pushDelayPush")
        try {
            val ite: MutableListIterator<DelayEvent> = delayEvents.listIterator()
            while (ite.hasNext()) {
                val delayEvent = ite.next()
                if (EventHubClientType.GAME === delayEvent.type) {
                    if (gameClient != null) {
                        gameClient?.send(
                            delayEvent.event,
                            delayEvent.eventEscalation,
                            delayEvent.eventImportance
                        )
                        ite.remove()
                    }
                } else {
                    if (internalClient != null) {
                        internalClient?.send(
                            delayEvent.event,
                            delayEvent.eventEscalation,
                            delayEvent.eventImportance
                        )
                        ite.remove()
                    } else {
                        defaultClient?.send(
                            delayEvent.event,
                            delayEvent.eventEscalation,
                            delayEvent.eventImportance
                        )
                        ite.remove()
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.d("EventHub", "logGenerateOAIDTimeEvent Exception")
            LogUtils.d("EventHub", "", e)
        }
    }

    /**
     * Clients receive the stored id as the old id, not the oldUserId argument. That argument is
     * persisted as originUserId for onInitFinish. For example, stored "A" and a new "B" give
     * clients (A, B) and store userId B. A null new id notifies no client but is still written.
     */
    override fun onUserIdChange(oldUserId: String?, userId: String?) {
        LogUtils.d("EventHub", "onIGXIdChange:" + userId + ", current userId:" + this.userId)
        if (!userId.equals(this.userId)) {
            if (userId != null) {
                gameClient?.onUserIdChange(this.userId, userId)
                experimentalClient?.onUserIdChange(this.userId, userId)
                if (internalClient != null) {
                    internalClient?.onUserIdChange(this.userId, userId)
                } else {
                    defaultClient?.onUserIdChange(this.userId, userId)
                }
            }
            localStorage?.writeString(KEY_USER_ID, userId)
            localStorage?.writeString(KEY_ORIGIN_USER_ID, oldUserId)
            localStorage?.remove(GPCConstant.DEPRECATED_FIELD.getP3())
        }
        this.userId = userId
    }

    /**
     * The first id only gets recorded. Later, clients are told only when a previous id is known
     * and the new one is non-null and different, so null to "g1" records and "g1" to "g2"
     * notifies. The game id is not persisted.
     */
    override fun onGameIdChange(oldGameId: String?, gameId: String?) {
        LogUtils.d("EventHub", "onGameIdChanged:" + gameId + ", current gameId:" + this.gameId)
        if (this.gameId != null) {
            if (!gameId.equals(this.gameId) && gameId != null) {
                gameClient?.onGameIdChanged(this.gameId, gameId)
                experimentalClient?.onGameIdChanged(this.gameId, gameId)
                if (internalClient != null) {
                    internalClient?.onGameIdChanged(this.gameId, gameId)
                } else {
                    defaultClient?.onGameIdChanged(this.gameId, gameId)
                }
            }
        }
        this.gameId = gameId
    }

    /**
     * Forwarded on every call without comparing the ids, following the same internal-or-default
     * rule as the other changes.
     */
    override fun onSessionIdChange(previousId: String?, current: String) {
        LogUtils.d("EventHub", "onSessionIdChange:" + previousId + ", current :" + current)
        gameClient?.onSessionIdChange(previousId, current)
        experimentalClient?.onSessionIdChange(previousId, current)
        if (internalClient != null) {
            internalClient?.onSessionIdChange(previousId, current)
        } else {
            defaultClient?.onSessionIdChange(previousId, current)
        }
    }

    /**
     * Returns null until onAsyncInit has opened storage.
     */
    fun getData(): String? {
        return localStorage?.readString(KEY_CONFIG)
    }

    private fun writeData(data: String?) {
        if (data != null) {
            localStorage?.writeString(KEY_CONFIG, data)
        }
    }

    /**
     * Clears only the three stream-backed clients' buffers; the default client is not included.
     */
    fun purgeBuffer() {
        gameClient?.purgeBuffer()
        experimentalClient?.purgeBuffer()
        internalClient?.purgeBuffer()
    }

    /**
     * Removes the same three observers registered in onPreInit. Since inited is false afterwards,
     * later delayPush calls only queue.
     */
    override fun onDestroy() {
        ModulesManager.notificationCenter()
            .removeObserver("primary_app_config_notification", this)
        ModulesManager.notificationCenter()
            .removeObserver("main_activity_setted", this)
        ModulesManager.notificationCenter().removeObserver(
            "primary_app_config_load_failed_notification", this
        )
        activity = null
        defaultClient?.onDestroy()
        internalClient?.onDestroy()
        gameClient?.onDestroy()
        experimentalClient?.onDestroy()
        inited = false
    }

    companion object {
        private const val TAG = "EventHub"
        private const val KEY_CONFIG = "config"

        private const val KEY_USER_ID = "userId"
        private const val KEY_ORIGIN_USER_ID = "originUserId"
        private const val KEY_HANDLED_USER_ID = "handledUserId"

        /**
         * Lives in the companion object, so it applies to every EventHub instance and is read only
         * when onAsyncInit runs.
         */
        private var SHAWDOW_DEFAULTCLIENT_IGNORE = false
        fun setShawdowDefaultClientIgnore(shawdowDefaultClientIgnore: Boolean) {
            SHAWDOW_DEFAULTCLIENT_IGNORE = shawdowDefaultClientIgnore
        }

        /**
         * Holds the arguments of one delayPush call until a client of the matching type exists.
         */
        class DelayEvent(
            var type: EventHubClientType,
            var event: GPCInternalEvent,
            var eventEscalation: GPCEventEscalation,
            var eventImportance: GPCEventImportance
        )
    }
}
