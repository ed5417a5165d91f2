/*
 * Estimates server time as an offset added to the device's elapsed-realtime clock, and updates
 * that offset from two sources. After onPreInit registers an observer, each non-local primary app
 * config notification that carries a server time sets the offset, unless an NTP result is still
 * inside its one-minute window. syncServerTime runs an NTP query in an IGGSDKTask against one of
 * three fixed servers and, on success, sets the offset and opens that window. A ReentrantLock
 * serializes the two kinds of update and lets syncServerTime skip while an update holds it.
 * Readers should call getSeverTimestamp only once isSynchronizedServerTime returns true.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;
import android.os.SystemClock;

import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;
import com.syvitia.util.NTPServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServerTimeModule implements Module {
    private static final String TAG = "ServerTimeModule";

    private Context context;


    /**
     * Server time minus elapsedRealtime, in milliseconds; it stays zero until the first update.
     */
    private long severOffsetTimestamp = 0;//差值
    private AtomicBoolean isSynchronized = new AtomicBoolean(false);//是否已经同步过
    /**
     * The elapsedRealtime value until which the last NTP result is preferred. While it is zero
     * there has been no NTP success, so every current time is past it.
     */
    private long expiresTimeNTP = 0; //NTP结果的过期时间

    private static final long TIME_PERIOD = 60 * 1000; //1分钟
    /**
     * Index into NTP_SERVER. It only advances on an NTP IOException and stops at the last entry
     * instead of wrapping.
     */
    public int ntpServerSelector = 0; //NTP_SERVER数组下标

    private static final List<String> NTP_SERVER = new ArrayList<>();

    private static final int NTP_SERVER_TIME_OUT = 5000;

    /**
     * Guards the offset updates from the config observer and from the NTP task. It is separate
     * from the synchronized monitor on this object.
     */
    private Lock lock = new ReentrantLock();

    //默认三个NTP服务器
    static {
        NTP_SERVER.add("time.google.com");
        NTP_SERVER.add("time.apple.com");
        NTP_SERVER.add("time.windows.com");
    }

    private static ServerTimeModule sInstance;

    private ServerTimeModule(){

    }

    /**
     * Lazily creates the single instance. ModulesManager registers this same instance, so module
     * lookups and direct callers share state.
     */
    public static ServerTimeModule sharedInstance() {
        if(sInstance == null){
            sInstance = new ServerTimeModule();
        }
        return sInstance;
    }

    @Override
    public void onPreInit(Context context) {
        this.context = context;
        // The observer must be added before the primary app config loads in order to receive it;
        // onDestroy removes it under the same name.
        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", observer);
    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public synchronized void onDestroy() {
        ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", observer);
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onIGGIdChange(String oldIggId, String newIggId) {

    }

    /**
     * 监听primary config通知
     */
    private IGGNotificationCenter.Observer observer = new IGGNotificationCenter.Observer() {
        @Override
        public void onNotification(IGGNotification notification) {
            {
                if (notification == null || notification.getObject() == null ) {
                    return;
                }
                // Any other event type is ignored without taking the lock.
                if (notification.getObject() instanceof LoadedPrimaryAppConfigEvent){
                    lock.lock();
                    try {
                        // A recent NTP result wins over config time: within 60 seconds of an NTP
                        // success, the config time is dropped.
                        if (SystemClock.elapsedRealtime() < expiresTimeNTP){
                            LogUtils.d(TAG, "last NTP Success Time in time period，ignore appconfig time.");
                            return;
                        }

                        LoadedPrimaryAppConfigEvent event = (LoadedPrimaryAppConfigEvent) notification.getObject();
                        LogUtils.d(TAG,"rec Primary AppConfig notify.");
                        // A locally stored config carries no fresh server time, so it is not used.
                        if (event.getPrimaryAppConfig().isLocalConfig()) {
                            LogUtils.d(TAG, "local time.");
                            return;
                        }

                        if (event.getTime() == null){
                            LogUtils.e(TAG,"Primary config time is null");
                            return;
                        }

                        // requestTime is the round trip that updateServerTime halves, so negative
                        // values are rejected.
                        if (event.getRequestTime() < 0){
                            LogUtils.e(TAG,"RequestTime less than 0.");
                            return;
                        }

                        LogUtils.d(TAG,"server time:"+ event.getTime().getTimestamp() + ",request time:"+event.getRequestTime());
                        // The timestamp is in seconds, hence the ×1000 below; if it is null, the
                        // device clock is used, converted to seconds first.
                        long serverTime = event.getTime().getTimestamp() == null ? System.currentTimeMillis() / 1000 : event.getTime().getTimestamp(); //默认用本机时间
                        updateServerTime(serverTime * 1000 ,event.getRequestTime());
                        isSynchronized .set(true);

                        LogUtils.d(TAG, "severOffsetTimestamp:"+ severOffsetTimestamp);
                    } finally {
                        lock.unlock();
                    }

                }
            }
        }
    };

    /**
     * 更新时间
     * @param serverTime
     * @param requestTime
     */
    public synchronized void updateServerTime(long serverTime, long requestTime) {
        // Adds half the round trip, which assumes the delay is equal in each direction. For
        // example, serverTime 10,000,000, elapsedRealtime 4,000 and requestTime 200 give an offset
        // of 9,996,100; at elapsedRealtime 5,000, getSeverTimestamp then returns 10,001,100.
        severOffsetTimestamp = serverTime - SystemClock.elapsedRealtime() + requestTime/2 ;
    }

    /**
     * 获取服务器时间
     * @return
     */
    synchronized public long getSeverTimestamp(){
        // Uses elapsedRealtime rather than the wall clock, so changes to the device clock after a
        // sync do not shift the result.
        return severOffsetTimestamp + SystemClock.elapsedRealtime();
    }

    /**
     * 是否同步过服务器时间
     * @return
     */
    synchronized public boolean isSynchronizedServerTime(){
        return isSynchronized.get();
    }

    /**
     * 同步服务器时间，用NTP
     */
    synchronized public void syncServerTime() {
        LogUtils.d(TAG,"syncServerTime");
        // tryLock makes the call return at once when another update holds the lock, instead of
        // queueing a second query.
        if (lock.tryLock()) {
            try {
                LogUtils.d(TAG,"in lock");
                // Skips the query within 60 seconds of the last NTP success. Failures do not open
                // this window, so a failed query can be retried at once.
                if (SystemClock.elapsedRealtime() < expiresTimeNTP){
                    LogUtils.d(TAG,"last NTP Success Time in time period.");
                    return;
                }
                // This call only schedules the task. The outer lock is released in the finally
                // below right after scheduling, and the task takes the lock again itself.
                new IGGSDKTask().excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Void>() {
                    @Override
                    public Void run() throws Exception {
                        LogUtils.d(TAG,"start task");
                        lock.lock();
                        try {
                            LogUtils.d(TAG,"start task in lock");
                            LogUtils.d(TAG,"Sync Server Time NTP.");
                            NTPServer.clearCachedInfo();
                            NTPServer ntpServer = new NTPServer();
                            // requestTime first holds the start instant. After initialize it holds
                            // the elapsed milliseconds of the whole query.
                            long requestTime = System.currentTimeMillis();
                            //在initialize前设置超时时间
                            ntpServer.withConnectionTimeout(NTP_SERVER_TIME_OUT);
                            String server = NTP_SERVER.get(ntpServerSelector);
                            LogUtils.d(TAG,"NTP Server:" + server);
                            ntpServer.initialize(server);
                            requestTime = System.currentTimeMillis() - requestTime;
                            long serverTime = NTPServer.now().getTime();
                            LogUtils.d(TAG,"server time:"+ serverTime + ",request time:"+requestTime);
                            // The window opens only when initialize has returned without an
                            // exception.
                            expiresTimeNTP = SystemClock.elapsedRealtime() + TIME_PERIOD;
                            updateServerTime(serverTime, requestTime);
                            isSynchronized.set(true);
                        } catch (IOException e) {
                            LogUtils.e(TAG,"",e);
                            if (ntpServerSelector + 1 < NTP_SERVER.size()){
                                ntpServerSelector ++;
                            }
                        } finally {
                            lock.unlock();
                        }
                        return null;
                    }
                }, null);
            } finally {
                lock.unlock();
            }
        } else {
            return;
        }
    }

    public long getSeverOffsetTimestamp() {
        return severOffsetTimestamp;
    }

    public void setSeverOffsetTimestamp(long severOffsetTimestamp) {
        this.severOffsetTimestamp = severOffsetTimestamp;
    }

    public AtomicBoolean getIsSynchronized() {
        return isSynchronized;
    }

    public void setIsSynchronized(AtomicBoolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    public long getExpiresTimeNTP() {
        return expiresTimeNTP;
    }

    public void setExpiresTimeNTP(long expiresTimeNTP) {
        this.expiresTimeNTP = expiresTimeNTP;
    }

    public int getNtpServerSelector() {
        return ntpServerSelector;
    }

    public void setNtpServerSelector(int ntpServerSelector) {
        this.ntpServerSelector = ntpServerSelector;
    }

    public IGGNotificationCenter.Observer getObserver() {
        return observer;
    }

    public void setObserver(IGGNotificationCenter.Observer observer) {
        this.observer = observer;
    }


}
