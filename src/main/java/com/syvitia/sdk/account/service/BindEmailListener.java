package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

/**
 * isBound is true only together with noneException; boundEmail is null on failure.
 */
public interface BindEmailListener {
	/**
	 * 
	 * @param isBound
	 *            是否绑定成功
	 * @param boundEmail
	 *            返回的绑定结果
	 */
	public void onBind(IGGException exception, boolean isBound, String boundEmail);
}
