/*
 * One-method callback that delivers the login outcome as an IGGException paired with an
 * IGGSession.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.error.IGGException;

/**
 * 登录结果回调：成功时exception为noneException且session有效，失败时session为null
 */
public interface IGGLoginListener {

    void onLoginFinished(IGGException exception, IGGSession session);
}
