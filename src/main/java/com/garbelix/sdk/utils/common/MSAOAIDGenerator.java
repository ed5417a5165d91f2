/*
 * Obtains the device OAID through MdidSdkHelper and turns its asynchronous callback into a
 * blocking call with a timeout. generate times and delegates to fetchMsa. fetchMsa registers a
 * listener with InitSdk, and the listener pushes the id, or an empty string, into a queue. The
 * calling thread then waits on that queue for up to the configured timeout. An empty id, a timeout
 * or any thrown error all end as null.
 */
package com.garbelix.sdk.utils.common;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.util.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MSAOAIDGenerator implements OAIDGenerator {
    private static final String TAG = "MSAOAIDGenerator";

    /**
     * Together with unit, this bounds how long fetchMsa blocks the calling thread while it waits
     * for the listener callback.
     */
    private final long timeout;
    private final TimeUnit unit;
    /**
     * This value is negated and then passed as the second argument to InitSdk.
     */
    private boolean isDebug;

    public MSAOAIDGenerator(boolean isDebug, final long timeout, final TimeUnit unit) {
        this.isDebug = isDebug;
        this.timeout = timeout;
        this.unit = unit;
    }

    /**
     * This always returns true, so generate always calls fetchMsa and isAvailable always reports
     * true.
     */
    public static boolean isAvailableAtRuntime() {
        return true;
    }


    /**
     * The calling thread blocks for up to timeout/unit. An Info comes back only when a non-empty
     * id arrives in time; otherwise the result is null.
     */
    public Info fetchMsa(Context context) {
        try {
            final Context contextThis = context;
            Info msaInfo = null;
            final long startTime = System.currentTimeMillis();
            // The queue carries the id from the SDK callback to the waiting caller. It is
            // unbounded, so offer never blocks the callback.
            final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
            final int errCode = MdidSdkHelper.InitSdk(contextThis, !isDebug, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    try {
                        String id = "";
                        // A null supplier yields an empty id, which fetchMsa then treats the same
                        // as no result.
                        if (null == idSupplier) {
                            id = "";
                        } else {
                            id = idSupplier.getOAID();
                        }

                        LogUtils.d(TAG, "result:" + id);
                        // startTime is taken before InitSdk, so the elapsed time reported here
                        // includes SDK initialisation as well as the id lookup.
                        long usedTime = System.currentTimeMillis() - startTime;
                        SDKEventHelper.Companion.logGenerateOAIDTimeEvent(usedTime);
                        // If anything above throws, the catch only logs, nothing is queued, and
                        // the caller waits out the full timeout.
                        queue.offer(id);
                    } catch (Throwable tr) {
                        LogUtils.e(TAG, "", tr);
                    }
                }
            });
            // A nonzero init code is only logged. The method still goes on to poll, so it waits up
            // to the timeout even when an error code was returned.
            if (errCode != 0) {
                String error;
                switch (errCode) {
                    case 1008610:
                        error = "Init error begin";
                        break;
                    case 1008611:
                        error = "Unsupported manufacturer";
                        break;
                    case 1008612:
                        error = "Unsupported device";
                        break;
                    case 1008613:
                        error = "Error loading configuration file";
                        break;
                    case 1008614:
                        error = "Callback will be executed in a different thread";
                        break;
                    case 1008615:
                        error = "Reflection call error";
                        break;
                    default:
                        // Codes not listed above are logged as their plain number.
                        error = String.valueOf(errCode);
                        break;
                }

                LogUtils.w(TAG, "error:" + error);
            }

            // 获取结果
            String oaid = queue.poll(timeout, unit);
            // poll returns null on timeout. TextUtils.isEmpty treats null and an empty string
            // alike, so both leave msaInfo null.
            if (!TextUtils.isEmpty(oaid)) {
                msaInfo = new Info(oaid);
            }
            return msaInfo;
        } catch (Throwable tr) {
            LogUtils.e(TAG, "", tr);
            return null;
        }
    }

    @Override
    public String generate(Context context) {
        try {
            final long startTime = System.currentTimeMillis();
            Info info = null;
            // isAvailableAtRuntime always returns true, so this branch always runs.
            if (isAvailableAtRuntime()) {
                info = fetchMsa(context);
            }
            long endTime = System.currentTimeMillis();
            // The logged duration includes any time spent waiting in poll, up to the full timeout.
            LogUtils.d(TAG, "Fetch " + (endTime - startTime) + " ms");

            if (null == info) {
                return null;
            }
            return info.id;
        } catch (Throwable tr) {
            LogUtils.e(TAG, "", tr);
            return null;
        }
    }

    @Override
    public boolean isAvailable() {
        return MSAOAIDGenerator.isAvailableAtRuntime();
    }


    /**
     * Holds the fetched id. fetchMsa uses only the one-argument constructor, so lat stays null
     * there.
     */
    public static class Info {
        private final String id;
        /**
         * A Boolean rather than a boolean, so null can mean that no value was given.
         */
        private final Boolean lat;

        public Info(String id) {
            this(id, null);
        }

        public Info(String id, Boolean lat) {
            this.id = id;
            this.lat = lat;
        }

        /**
         * OAID
         */
        public String getId() {
            return id;
        }

        /**
         * 是否limit ad tracking
         */
        public Boolean getLat() {
            return lat;
        }
    }
}
