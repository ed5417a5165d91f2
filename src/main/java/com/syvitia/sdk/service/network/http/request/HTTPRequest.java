/*
 * Holds one mutable HTTP request: URL, method, headers, body, per-request config, header delegate
 * and write listener. The nested Builder takes the URL as a string, optionally appending encoded
 * query parameters, and parses it in build. newBuilder seeds a Builder from an existing request so
 * a variant can be made. enableDoOutput decides whether the connection writes a body, and only GET
 * consults the stored flag.
 */
package com.syvitia.sdk.service.network.http.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * HTTPRequest
 * @desc 请求
 *
 */
public class HTTPRequest {

	/**
	 * Only GET is compared in this class; the other constants name the methods that carry a body.
	 */
	public static final String GET = "GET";

	public static final String POST = "POST";

	public static final String PUT = "PUT";

	public static final String PATCH = "PATCH";

	/**请求URL*/
	private URL url;

	/**请求方法*/
	private String method;

	/**
	 * 是否允许执行OutPutStream写入请求操作，
	 * android http默认只在请求方法为POST/PUT/PATCH时才允许执行写入，
	 * 设置为TRUE能使请求方法GET允许写入
	 * */
	private boolean enableDoOutput;

	/**请求的HTTP头信息*/
	private HTTPRequestHeaders headers = new HTTPRequestHeaders();

	/**请求BODY数据*/
	private HTTPRequestBody body;

	/**请求头信息代理*/
	private HTTPRequestHeadersDelegate headersDelegate;

	/** 请求配置 */
	private HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig();

	private HTTPRequestWriteListener writeListener;

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * For GET the stored flag decides, default false; every other method, including a null method,
	 * returns true. Example: method "DELETE" gives true whatever the flag. TextUtils.equals treats
	 * a null method against GET as unequal.
	 */
	public boolean enableDoOutput() {
		if(TextUtils.equals(method, GET)) {
			return enableDoOutput;
		}

		return true;
	}

	public HTTPRequestHeaders getHeaders() {
		return headers;
	}

	public void setHeaders(HTTPRequestHeaders headers) {
		this.headers = headers;
	}

	public HTTPRequestBody getBody() {
		return body;
	}

	public void setBody(HTTPRequestBody body) {
		this.body = body;
	}

	public HTTPRequestHeadersDelegate getHeadersDelegate() {
		return headersDelegate;
	}

	public void setHeadersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
		this.headersDelegate = headersDelegate;
	}

	public HTTPRequestConfig getHttpRequestConfig() {
		return httpRequestConfig;
	}

	/**
	 * Null is ignored, so the field is never null; build relies on this when the builder has no
	 * config.
	 */
	public void setHttpRequestConfig(@NonNull HTTPRequestConfig httpRequestConfig) {
		if(null == httpRequestConfig) {
			return;
		}
		this.httpRequestConfig = httpRequestConfig;
	}

	public HTTPRequestWriteListener getWriteListener() {
		return writeListener;
	}

	public void setWriteListener(HTTPRequestWriteListener writeListener) {
		this.writeListener = writeListener;
	}

	public Builder newBuilder() {
		return new Builder(this);
	}
	
	public static class Builder {
		/**请求URL*/
		private String url;

		/**请求方法*/
		private String method;

		/**
		 * 是否允许执行OutPutStream写入请求操作，
		 * android http默认只在请求方法为POST/PUT/PATCH时才允许执行写入，
		 * 设置为TRUE能使请求方法GET允许写入
		 * */
		private boolean enableDoOutput;

		/**请求BODY数据*/
		private HTTPRequestBody body;
		
		/**请求的HTTP头信息*/
		private Map<String, String> headers;

		/**请求头信息代理*/
		private HTTPRequestHeadersDelegate headersDelegate;

		private HTTPRequestConfig httpRequestConfig;

		private HTTPRequestWriteListener writeListener;

		public Builder() {
		}

		public Builder url(String val) {
			this.url = val;
			return this;
		}
		
		public Builder url(String val, Map<String, String> queryParams) {
			this.url = urlAppendQuery(val, queryParams);
			return this;
		}

		public static String urlAppendQuery(String url, Map<String, String> queryParams){
			String newUrl = url;
			if (queryParams == null){
				return newUrl;
			}

			//query URI拼接
			Set<String> keySet = queryParams.keySet();
			StringBuilder queryString = new StringBuilder("");
			for(String key: keySet) {
				queryString.append(key).append("=").append(IGGURLEncoder.encode(queryParams.get(key))).append("&");
			}

			if(queryString.length()>0) {
				queryString.deleteCharAt(queryString.length() - 1);

				if(newUrl.contains("?")) {
					newUrl = newUrl + "&" + queryString;
				}else {
					newUrl = newUrl + "?" + queryString;
				}
			}

			return newUrl;
		}

		public Builder method(String val) {
			this.method = val;
			return this;
		}

		/**
		 * The Boolean is unboxed here, so passing null throws NullPointerException.
		 */
		public Builder setEnableDoOutput(Boolean enableDoOutput) {
			this.enableDoOutput = enableDoOutput;
			return this;
		}

		public Builder body(HTTPRequestBody val) {
			this.body = val;
			return this;
		}

		public Builder headers(Map<String, String> val) {
			this.headers = val;
			return this;
		}
		
		public Builder headersDelegate(HTTPRequestHeadersDelegate val) {
			this.headersDelegate = val;
			return this;
		}

		public Builder writeListener(HTTPRequestWriteListener val) {
			this.writeListener = val;
			return this;
		}

		public Builder requestConfig(HTTPRequestConfig httpRequestConfig) {
			this.httpRequestConfig = httpRequestConfig;
			return this;
		}
		
		/**
		 * Headers are copied into a new map, so editing the builder's map leaves the source
		 * request untouched, and the config is rebuilt through its own builder. Body, header
		 * delegate and write listener are shared by reference.
		 */
		public Builder(HTTPRequest httpRequest){

			if(httpRequest.getUrl() != null) {
				this.url = httpRequest.getUrl().toString();
			}

			this.method = httpRequest.getMethod();
			this.headers = new HTTPRequestHeaders(httpRequest.headers).getHeaders();
			
			this.headersDelegate = httpRequest.headersDelegate;
			this.writeListener = httpRequest.writeListener;

			if(httpRequest.httpRequestConfig != null) {
				this.httpRequestConfig = httpRequest.httpRequestConfig.newBuilder().build();
			}

			if(httpRequest.body != null) {
				this.body = httpRequest.body ;
			}
		}

		public HTTPRequest build() {
			HTTPRequest httpRequest = new HTTPRequest();
			
			// A string that new URL rejects is logged and leaves url null; the request is still
			// returned.
			try {
				httpRequest.url = new URL(url);
			} catch (MalformedURLException e) {
				LogUtils.e("","",e);
			}
			httpRequest.method = this.method;
			httpRequest.enableDoOutput  = this.enableDoOutput;
			// addHeaders merges onto the request's fresh empty map and ignores null.
			httpRequest.headers.addHeaders(this.headers);
			httpRequest.headersDelegate = this.headersDelegate;
			// Going through the setter keeps the default config when the builder's is null.
			httpRequest.setHttpRequestConfig(this.httpRequestConfig);
			httpRequest.writeListener = this.writeListener;
			httpRequest.body = this.body;
			return httpRequest;
		}
	}
}
