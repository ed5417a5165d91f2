/*
 * Declares the seven asynchronous PGS account operations that PgsAccountRouter falls back to, each
 * reporting through its callback. The router passes the caller's callback unchanged, except for
 * createAndLoginPgs, whose callback already marks a successful session as newly created. Each
 * request object comes with a fresh UUID request id and, where the request has one, the session
 * current at call time.
 */
package com.garbelix.sdk.misc;

import com.garbelix.sdk.account.pgs.GPCPGSAccountProxy;

/** 当 proxy 未注册对应处理器时使用的后备实现。 */
public interface PgsAccountBackend {
    void loginPgs(GPCPGSAccountProxy.Authorization authorization, GPCPGSAccountProxy.SessionCallback callback);

    void deviceLogin(GPCPGSAccountProxy.DeviceLoginRequest request, GPCPGSAccountProxy.SessionCallback callback);

    void queryCurrentBinding(GPCPGSAccountProxy.CurrentBindingRequest request,
                             GPCPGSAccountProxy.CurrentBindingCallback callback);

    void checkPgsBinding(GPCPGSAccountProxy.Authorization authorization,
                         GPCPGSAccountProxy.BindingCheckCallback callback);

    void createAndLoginPgs(GPCPGSAccountProxy.Authorization authorization,
                           GPCPGSAccountProxy.SessionCallback callback);

    void autoBindPgs(GPCPGSAccountProxy.AutoBindRequest request,
                     GPCPGSAccountProxy.AutoBindCallback callback);

    void manualBindPgs(GPCPGSAccountProxy.ManualBindRequest request,
                       GPCPGSAccountProxy.ManualBindCallback callback);
}
