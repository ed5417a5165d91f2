package com.garbelix.sdk.realname;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;

/***
 * 实名认证验证回调
 */
public interface GPCVerificationSubmitListener {
    /**
     * 实名认证验证回调
     * @param error 错误记录
     * @param result 结果
     */
    void onResult(GPCException error, GPCRealNameVerificationResult result);
}
