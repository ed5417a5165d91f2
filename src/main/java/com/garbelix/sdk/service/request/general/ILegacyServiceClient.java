/*
 * Declares the request API for the legacy call style: GET overloads that report a status code and
 * body, or the response headers and body for HeadersRequestListener; POST overloads for string and
 * multipart bodies; and file uploads by POST or PUT that report start, progress and a three-way
 * result. Each method returns an HTTPCall and reports the outcome only through the listener it is
 * given. Overloads with fewer timeout arguments fill them with fixed defaults in
 * LegacyServiceClient.
 */
package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;

import java.io.File;
import java.util.HashMap;

/**
 * Service client of the legacy call style: a route (a path on the API gateway, or a whole URL for
 * a client built without a gateway) plus maps for the query and the form body.
 */
public interface ILegacyServiceClient {

	/**
	 * LegacyServiceClient forwards the interceptor to its HTTPService and keeps no list of its
	 * own.
	 */
	public void addHTTPInterceptor(HTTPInterceptor interceptor);

	public HTTPCall getRequest(String routeName, HashMap<String, String> requestHeaders, int connectionTimeout, int soTimeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * In LegacyServiceClient the boolean goes into the request config as shouldRetry.
	 */
	public HTTPCall getRequest(String routeName, HashMap<String, String> requestHeaders, int connectionTimeout, int soTimeout, boolean isConnectionTimeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * LegacyServiceClient turns the strategy into a retry flag: IMMEDIATELY_ONCE gives true, any
	 * other strategy false.
	 */
	public HTTPCall getRequest(String routeName, HashMap<String, String> requestHeaders, int connectionTimeout, int soTimeout, HTTPRetryStrategy retryStrategy, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * Unlike the overload above, the strategy itself goes into the request config.
	 */
	public HTTPCall getRequestWithCache(String routeName, HashMap<String, String> requestHeaders, int connectionTimeout, int soTimeout, HTTPRetryStrategy retryStrategy, HTTPRequestHeadersDelegate headersDelegate, GeneralCacheRequestListener generalRequestListener);

	public HTTPCall getRequest(String routeName, HashMap<String, String> requestHeaders, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * In LegacyServiceClient only status 200 counts as success for HeadersRequestListener calls,
	 * and a timeout of 0 or less keeps the config's default read timeout.
	 */
	public HTTPCall getRequest(String routeName, HashMap<String, String> requestHeaders, int timeout, HTTPRequestHeadersDelegate headersDelegate, final HeadersRequestListener generalRequestListener);

	public HTTPCall getRequestWithourRetry(final String routeName, HashMap<String, String> requestHeaders, int timeout, HTTPRequestHeadersDelegate headersDelegate, final HeadersRequestListener generalRequestListener);

	public HTTPCall getRequest(final String routeName, HashMap<String, String> requestHeaders, HTTPRequestHeadersDelegate headersDelegate, final HeadersRequestListener generalRequestListener);

	public HTTPCall postRequest(String routeName, HashMap<String, String> requestParams, int connectionTimeout, int soTimeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	public HTTPCall postRequest(String routeName, HashMap<String, String> requestParams, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * Each params entry becomes a text part and each files entry a file part, both named by their
	 * map key.
	 */
	public HTTPCall postRequest(String url, HashMap<String, String> params, HashMap<String, File> files, int timeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * params go into the URL query, formParams into the form body.
	 */
	public HTTPCall postRequest(String routeName, HashMap<String, String> params, HashMap<String, String> formParams, int connectionTimeout, int soTimeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * The file part is added only when the path names an existing file; uploads use a 60000 ms
	 * read timeout.
	 */
	public HTTPCall postFile(String routeName, String fileFiledName, String filePath, String fileName, HashMap<String, String> requestParams, HashMap<String, String> requestHeaders, HTTPRequestHeadersDelegate headersDelegate, FilePostListener requsetListener);

	public HTTPCall putFile(String url, String filePath, HashMap<String, String> formParams, HTTPRequestHeadersDelegate headersDelegate, FilePostListener requsetListener);

	public interface GeneralRequestListener {
		/**
		 * error is GPCException.noneException() on success; responseCode is 0 after a connection
		 * error.
		 */
		void onGeneralRequestFinished(GPCException error, Integer responseCode, String response);
	}

	/**
	 * contentCache: the body an ETag cache interceptor keeps for this request, "" when none.
	 */
	public interface GeneralCacheRequestListener {
		void onGeneralRequestFinished(GPCException error, Integer responseCode, String response, String contentCache);
	}

	/**
	 * LegacyServiceClient calls every method of this listener without a null check, so it must not
	 * be null.
	 */
	public interface FilePostListener extends RequsetListener {
		void onStart();
		/**
		 * Gets the two counts exactly as the HTTP write listener reports them, in the same order.
		 */
		void onProgress(long total, long lenghtOfFile);
	}

	public interface RequsetListener {
		public void onSuccess(HTTPResponse response);
		/**
		 * Called when response.isSuccess() is false; the error carries the status code as its
		 * underlying exception.
		 */
		public void onRemoteServiceFailure(GPCException error, HTTPResponse response);
		public void onConnectionError(GPCException error);
	}

	/**
	 * headers and responseBody are null unless the status was 200.
	 */
	public interface HeadersRequestListener {
		void onHeadersRequestFinished(GPCException error, HTTPResponseLowerCaseHeaders headers, String responseBody);
	}

	/**
	 * Both are 15 seconds in milliseconds, the same value as the literal 15000 the default
	 * overloads use.
	 */
	public static final int SO_TIMEOUT_DELAY = 15*1000;
	public static final int CONNECTION_TIMEOUT_DELAY = 15*1000;
}
