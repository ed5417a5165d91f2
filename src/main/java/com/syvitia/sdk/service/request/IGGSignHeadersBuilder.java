/*
 * Abstract header builder that hands its subclass a path string to sign and returns a copy of the
 * map buildHeaders gives back. The string is the URL path plus a query built from the URL query
 * and any string body content.
 */
package com.syvitia.sdk.service.request;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.request.api.APIGatewayHeadersBuilder;
import com.syvitia.util.LogUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户可以用此类生成签名头部, 请自行用相应语言实现此类.
 * 
 */
@Deprecated
public abstract class IGGSignHeadersBuilder implements APIGatewayHeadersBuilder {
	private static final String TAG = "IGGSignHeadersBuilder";
	
	@Override
	public Map<String, String> build(HTTPRequest request) {
		Map<String, String> headers = new HashMap<>();

		String path = getPath(request);
		String query = request.getUrl().getQuery();

		if (request.getBody() != null && request.getBody() instanceof HTTPRequestStringBody) {
			HTTPRequestStringBody bodyBytes = (HTTPRequestStringBody) request.getBody();
			if (bodyBytes != null) {
				// The body content becomes the query when the URL has none and is joined with "&"
				// otherwise; for example path "/a", query "x=1" and body "y=2" give "/a?x=1&y=2".
				if (query == null || "".equals(query)) {
					query = bodyBytes.getContent();
				} else if (bodyBytes.getContent() != null && !"".equals(bodyBytes.getContent())) {
					query = query + "&" + bodyBytes.getContent();
				}
			}
		}

		if (query != null && !"".equals(query)) {
			// The query is URL-decoded before it is appended, while the log line shows the raw
			// form.
			path += "?" + URLDecoder.decode(query);
			LogUtils.d(TAG, "http request query:" + query);
		}

        Map<String, String> extraHeaders = new HashMap<>();
		Map<String, String> resultMap = buildHeaders(path, extraHeaders);

		headers.putAll(resultMap);

		return headers;
	}

	/**
	 * 获取请求路径.
	 * 
	 * @param request http请求
	 * @return 请求路径.
	 */
	public String getPath(HTTPRequest request) {
		return request.getUrl().getPath();
	}

	/**
	 * 根据请求路径生成登陆头部
	 */
	public abstract Map<String, String> buildHeaders(String path, Map<String, String> params);
	
}
