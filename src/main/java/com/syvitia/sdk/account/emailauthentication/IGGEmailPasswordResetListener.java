/*
 * Declares one callback; the reset outcome arrives as an IGGException.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

/**
 * 邮箱密码重置结果回调
 */
public interface IGGEmailPasswordResetListener {

    void onResult(IGGException exception);
}
