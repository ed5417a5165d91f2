/*
 * Routes each PGS account operation either to a handler registered on GPCPGSAccountProxy or, when
 * none is registered, to PgsAccountBackend. On the proxy path a new ResultDispatcher subclass
 * wraps the caller's callback: it turns a thrown handler exception or a malformed result into an
 * error code, lets only the first delivery through and calls back on the main thread. On the
 * backend path the callback reaches the backend unwrapped, so those guarantees must come from the
 * backend. Request objects get a new UUID and the session current at call time.
 */
package com.garbelix.sdk.misc;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.pgs.GPCPGSAccountProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** 针对 GPC PGS API 契约的共享通用收口。 */
public final class PgsAccountRouter {
    /**
     * Log tag for handler exceptions and for ignored duplicate callbacks.
     */
    public static final String TAG = "GPCPGSAccountRouter";

    /**
     * May be null or lack a handler for an operation; each method then falls back to the backend.
     */
    public final GPCPGSAccountProxy proxy;
    public final PgsAccountBackend backend;
    /**
     * Bound to the main looper, so every dispatcher created by this router delivers on the main
     * thread.
     */
    public final Handler mainHandler;


    public PgsAccountRouter(GPCPGSAccountProxy proxy, PgsAccountBackend backend) {
        this.proxy = proxy;
        this.backend = backend;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // Inner/anonymous classes access the outer main-thread handler.
    private Handler getMainHandler() {
        return mainHandler;
    }

    public void loginPgs(GPCPGSAccountProxy.Authorization authorization, GPCPGSAccountProxy.SessionCallback callback) {
        // A registered proxy handler takes precedence. Its result goes through a new dispatcher,
        // while the backend path receives the caller's callback directly.
        if (proxy != null && proxy.getLoginPGSHandler() != null) {
            ResultDispatcher<GPCSession> dispatcher = newDispatcher("loginPGS", callback);
            try {
                proxy.getLoginPGSHandler().login(authorization, new GPCPGSAccountProxy.SessionCallback() {
                    @Override
                    public void onComplete(GPCException error, GPCSession session) {
                        dispatcher.validateAndDeliver(error, session);
                    }
                });
            } catch (RuntimeException error) {
                // Only an exception thrown synchronously by the handler call lands here. It
                // becomes 117402 unless the handler already delivered a result.
                dispatcher.handleException(error);
            }
            return;
        }
        backend.loginPgs(authorization, callback);
    }

    public void deviceLogin(String loginEntry, GPCPGSAccountProxy.SessionCallback callback) {
        // Every request gets a fresh UUID, and loginEntry is carried in the request on both paths.
        final GPCPGSAccountProxy.DeviceLoginRequest request = new GPCPGSAccountProxy.DeviceLoginRequest(
                newRequestId(),
                loginEntry
        );
        if (proxy != null && proxy.getDeviceLoginHandler() != null) {
            ResultDispatcher<GPCSession> dispatcher = newDispatcher("deviceLogin", callback);
            try {
                proxy.getDeviceLoginHandler().login(request, new GPCPGSAccountProxy.SessionCallback() {
                    @Override
                    public void onComplete(GPCException error, GPCSession session) {
                        dispatcher.validateAndDeliver(error, session);
                    }
                });
            } catch (RuntimeException error) {
                dispatcher.handleException(error);
            }
            return;
        }
        backend.deviceLogin(request, callback);
    }

    /**
     * Session operations share SessionDispatcher, which requires a non-null session on success.
     */
    public final ResultDispatcher<GPCSession> newDispatcher(String operationName, GPCPGSAccountProxy.SessionCallback callback) {
        return new SessionDispatcher(this, operationName, callback);
    }

    public final String newRequestId() {
        return UUID.randomUUID().toString();
    }

    public void queryCurrentBinding(GPCPGSAccountProxy.CurrentBindingCallback callback) {
        // The current session is read once here, and both paths see this same snapshot.
        final GPCPGSAccountProxy.CurrentBindingRequest request = new GPCPGSAccountProxy.CurrentBindingRequest(
                newRequestId(),
                getCurrentSession()
        );
        if (proxy != null && proxy.getQueryCurrentPGSBindingHandler() != null) {
            ResultDispatcher<GPCPGSAccountProxy.CurrentBindingResult> dispatcher =
                    new CurrentBindingDispatcher(this, "queryCurrentPGSBinding", callback);
            try {
                proxy.getQueryCurrentPGSBindingHandler().query(request, new GPCPGSAccountProxy.CurrentBindingCallback() {
                    @Override
                    public void onComplete(GPCException error, GPCPGSAccountProxy.CurrentBindingResult result) {
                        dispatcher.validateAndDeliver(error, result);
                    }
                });
            } catch (RuntimeException error) {
                dispatcher.handleException(error);
            }
            return;
        }
        backend.queryCurrentBinding(request, callback);
    }

    public void checkPgsBinding(GPCPGSAccountProxy.Authorization authorization,
                                GPCPGSAccountProxy.BindingCheckCallback callback) {
        if (proxy != null && proxy.getCheckPGSBindingHandler() != null) {
            ResultDispatcher<GPCPGSAccountProxy.BindingCheckResult> dispatcher =
                    new BindingCheckDispatcher(this, "checkPGSBinding", callback);
            try {
                proxy.getCheckPGSBindingHandler().check(authorization, new GPCPGSAccountProxy.BindingCheckCallback() {
                    @Override
                    public void onComplete(GPCException error, GPCPGSAccountProxy.BindingCheckResult result) {
                        dispatcher.validateAndDeliver(error, result);
                    }
                });
            } catch (RuntimeException error) {
                dispatcher.handleException(error);
            }
            return;
        }
        backend.checkPgsBinding(authorization, callback);
    }

    public void createAndLoginPgs(GPCPGSAccountProxy.Authorization authorization,
                                  GPCPGSAccountProxy.SessionCallback callback) {
        // The callback is wrapped before the path is chosen, so both the proxy handler and the
        // backend mark a newly created account.
        final GPCPGSAccountProxy.SessionCallback wrapped = wrapNewAccountCallback(callback);
        if (proxy != null && proxy.getCreateAndLoginPGSHandler() != null) {
            // The dispatcher delivers to the wrapped callback, so the new-account flag is set on
            // the main thread just before the caller sees the session.
            ResultDispatcher<GPCSession> dispatcher = newDispatcher("createAndLoginPGS", wrapped);
            try {
                proxy.getCreateAndLoginPGSHandler().createAndLogin(authorization, new GPCPGSAccountProxy.SessionCallback() {
                    @Override
                    public void onComplete(GPCException error, GPCSession session) {
                        dispatcher.validateAndDeliver(error, session);
                    }
                });
            } catch (RuntimeException error) {
                dispatcher.handleException(error);
            }
            return;
        }
        backend.createAndLoginPgs(authorization, wrapped);
    }

    public void autoBindPgs(GPCPGSAccountProxy.Authorization authorization,
                            GPCPGSAccountProxy.AutoBindCallback callback) {
        // The request bundles a new request id, the session at call time and the authorization.
        // The default backend rejects it with 117105 when that session is null.
        final GPCPGSAccountProxy.AutoBindRequest request = new GPCPGSAccountProxy.AutoBindRequest(
                newRequestId(),
                getCurrentSession(),
                authorization
        );
        if (proxy != null && proxy.getAutoBindPGSHandler() != null) {
            ResultDispatcher<GPCPGSAccountProxy.AutoBindResult> dispatcher =
                    new AutoBindDispatcher(this, "autoBindPGS", callback);
            try {
                proxy.getAutoBindPGSHandler().bind(request, new GPCPGSAccountProxy.AutoBindCallback() {
                    @Override
                    public void onComplete(GPCException error, GPCPGSAccountProxy.AutoBindResult result) {
                        dispatcher.validateAndDeliver(error, result);
                    }
                });
            } catch (RuntimeException error) {
                dispatcher.handleException(error);
            }
            return;
        }
        backend.autoBindPgs(request, callback);
    }

    public void manualBindPgs(GPCPGSAccountProxy.Authorization authorization,
                              GPCPGSAccountProxy.ManualBindCallback callback) {
        // Built like the auto-bind request. The default backend also rejects it when the
        // authorization is null.
        final GPCPGSAccountProxy.ManualBindRequest request = new GPCPGSAccountProxy.ManualBindRequest(
                newRequestId(),
                getCurrentSession(),
                authorization
        );
        if (proxy != null && proxy.getManualBindPGSHandler() != null) {
            ResultDispatcher<GPCPGSAccountProxy.ManualBindResult> dispatcher =
                    new ManualBindDispatcher(this, "manualBindPGS", callback);
            try {
                proxy.getManualBindPGSHandler().bind(request, new GPCPGSAccountProxy.ManualBindCallback() {
                    @Override
                    public void onComplete(GPCException error, GPCPGSAccountProxy.ManualBindResult result) {
                        dispatcher.validateAndDeliver(error, result);
                    }
                });
            } catch (RuntimeException error) {
                dispatcher.handleException(error);
            }
            return;
        }
        backend.manualBindPgs(request, callback);
    }

    /**
     * Asks the shared session manager each time; the router caches no session.
     */
    public GPCSession getCurrentSession() {
        return GPCSessionManager.sharedInstance().currentSession();
    }

    /**
     * Marks the session as newly created only on a success that carries a session, then always
     * forwards the original error and session.
     */
    public final GPCPGSAccountProxy.SessionCallback wrapNewAccountCallback(final GPCPGSAccountProxy.SessionCallback callback) {
        return new GPCPGSAccountProxy.SessionCallback() {
            @Override
            public void onComplete(GPCException error, GPCSession session) {
                if (error != null && error.isNone() && session != null) {
                    session.setAccountNewlyCreated(true);
                }
                callback.onComplete(error, session);
            }
        };
    }

    /**
     * A non-static inner class, so each dispatcher holds its router and posts through that
     * router's main handler. One dispatcher serves exactly one call.
     */
    public abstract class ResultDispatcher<T> {
        /**
         * Flips to true on the first delivery, and any later delivery for the same call is logged
         * and dropped.
         */
        public final AtomicBoolean completed = new AtomicBoolean(false);
        public final String operationName;

        public ResultDispatcher(String operationName) {
            this.operationName = operationName;
        }

        /**
         * Logs the exception with the operation name, then reports 117402 with no result.
         */
        public final void handleException(RuntimeException error) {
            LogUtils.e(TAG, operationName + " handler exception", error);
            deliver(GPCException.exception("117402"), null);
        }

        /**
         * A null error becomes 117401, a success whose result fails isValid also becomes 117401,
         * and any other error is forwarded with its result as given. For example, a handler
         * reporting none with a null session fails SessionDispatcher.isValid, so the caller gets
         * 117401.
         */
        public final void validateAndDeliver(GPCException error, T result) {
            if (error == null) {
                deliver(GPCException.exception("117401"), null);
                return;
            }
            if (error.isNone() && !isValid(result)) {
                deliver(GPCException.exception("117401"), null);
                return;
            }
            deliver(error, result);
        }

        public final void deliver(final GPCException exception, final T result) {
            // compareAndSet lets the first caller win even across threads, for example a handler
            // that calls back twice or throws after calling back.
            if (!completed.compareAndSet(false, true)) {
                LogUtils.w(TAG, operationName + " ignored duplicate callback");
                return;
            }

            Runnable runOnMain = new Runnable() {
                @Override
                public void run() {
                    dispatchComplete(exception, result);
                }
            };
            // When already on the main thread, the callback runs synchronously within the
            // handler's call; otherwise it is posted to run later.
            if (Looper.myLooper() == getMainHandler().getLooper()) {
                runOnMain.run();
            } else {
                getMainHandler().post(runOnMain);
            }
        }

        /**
         * Called only for success errors, to decide whether the result is usable.
         */
        public abstract boolean isValid(T result);

        /**
         * Runs on the main thread, at most once per dispatcher.
         */
        public abstract void dispatchComplete(GPCException exception, T result);
    }

}
