package com.garbelix.sdk.service.network.http.request;

import java.util.Map;

/**
 * HTTPRequestHeadersDelegate
 * @desc http请求头信息回调
 *
 */
public interface HTTPRequestHeadersDelegate {

	/**
	 * 获取headers
	 * @return
	 */
	Map<String, String> getHeaders();
}
