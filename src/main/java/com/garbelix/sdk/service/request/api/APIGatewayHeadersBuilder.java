package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;

import java.util.Map;

/**
 * 生成签名头部
 */
public interface APIGatewayHeadersBuilder {
	/**
	 * 根据请求生成登陆头部
	 */
	public Map<String, String> build(HTTPRequest request);
}
