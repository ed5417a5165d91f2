package com.garbelix.sdk.account.pgs;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;

/**
 * autoLogin 的結果
 *
 * @see IGPCGooglePGS#autoLogin(GPCAutoLoginGooglePGSResultListener)
 */
public interface GPCAutoLoginGooglePGSResultListener {
    /**
     * @param error   失敗時的錯誤
     * @param session 新的session
     */
    void onLogined(GPCException error, GPCSession session);
}
