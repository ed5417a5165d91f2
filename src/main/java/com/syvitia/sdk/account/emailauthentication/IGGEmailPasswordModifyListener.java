/*
 * Declares one callback; the modify outcome arrives as an IGGException.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

/**
 * 邮箱密码修改结果回调
 */
public interface IGGEmailPasswordModifyListener {

    void onResult(IGGException exception);
}
