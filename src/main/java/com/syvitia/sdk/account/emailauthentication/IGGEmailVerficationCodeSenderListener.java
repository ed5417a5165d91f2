/*
 * One callback carries both outcomes; check the exception before reading the result.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

/**
 * 邮件验证码发送结果回调，失败时result为null
 */
public interface IGGEmailVerficationCodeSenderListener {

    void onSend(IGGException exception, IGGEmailVerficationCodeSenderResult result);
}
