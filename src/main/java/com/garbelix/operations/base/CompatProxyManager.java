/*
 * Keeps one process-wide manager that puts a fixed wrapper in front of an OperationsCompatProxy
 * supplied by the host. Callers get the wrapper from getProxy() and never see the host object
 * directly. Each wrapper method forwards to the host proxy last passed to setProxy. If none is
 * set, or the host call throws, the method logs the exception and falls back to an empty string,
 * false, or a "-1" completion. setProxy swaps the host proxy and then fires the listener, which
 * re-initialises GPCI18NHelper.
 */
package com.garbelix.operations.base;

import android.os.Handler;
import android.os.Message;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
public class CompatProxyManager {
    /**
     * Host implementation; it stays null until setProxy is called. Each wrapper method re-checks
     * it on every call, so it can be replaced or cleared at any time.
     */
    protected OperationsCompatProxy outsideProxy;
    private final static String TAG = "CompactProxyManager";
    private static CompatProxyManager sInstance;
    /**
     * Runs on every setProxy call, including with null, and reads the game id through the wrapper,
     * so a null host proxy initialises GPCI18NHelper with an empty id.
     */
    private final ProxyListener listener = new ProxyListener() {
        @Override
        public void onProxyChanged(OperationsCompatProxy proxy) {
            GPCI18NHelper.init(ModulesManager.getContext(), sharedInstance().getProxy().getGameId());
        }
    };
    /**
     * The wrapper is created once per manager and never reassigned, so callers can keep a
     * reference while the host proxy underneath changes.
     */
    protected OperationsCompatProxy proxy = new OperationsCompatProxy() {
        @Override
        public String getGameId() {
            try {
                if (outsideProxy != null) {
                    return outsideProxy.getGameId();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getGameId error.", e);
            }
            return "";
        }

        @Override
        public void getSSOTokenForWeb(OperationsCompatProxy.GetWebSSOTokenListener listener) {
            try {
                if (outsideProxy != null) {
                    outsideProxy.getSSOTokenForWeb(listener);
                    return;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getSSOTokenForWeb error.", e);
            }
            // Reached both when no host proxy is set and when the host call threw, so the caller's
            // listener still gets a completion, with a "-1" code and an empty token.
            listener.onComplete("-1", "");
        }

        @Override
        public String getSecretKey() {
            try {
                if (outsideProxy != null) {
                    return outsideProxy.getSecretKey();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getSecretKey error.", e);
            }
            return "";
        }

        @Override
        public String getUserId() {
            try {
                if (outsideProxy != null) {
                    return outsideProxy.getUserId();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getUserId error.", e);
            }
            return "";
        }

        @Override
        public boolean postGlobalMessage(Message msg, Handler.Callback callback) {
            try {
                if (outsideProxy != null) {
                    return outsideProxy.postGlobalMessage(msg, callback);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy postGlobalMessage error.", e);
            }
            return false;
        }
    };

    /**
     * Creates the instance lazily under the class lock; the first caller creates it and every
     * later caller gets the same instance.
     */
    public static synchronized CompatProxyManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new CompatProxyManager();
        }
        return sInstance;
    }

    public OperationsCompatProxy getProxy() {
        return this.proxy;
    }

    /**
     * The field is assigned before the listener runs, so the listener's read through getProxy()
     * already forwards to the new host proxy.
     */
    public void setProxy(OperationsCompatProxy outSideProxy) {
        this.outsideProxy = outSideProxy;
        if (listener != null) {
            listener.onProxyChanged(outSideProxy);
        }
    }

    public interface ProxyListener {
        void onProxyChanged(OperationsCompatProxy proxy);
    }

}
