/*
 * Contract for the older request client, addressed by route names. Each request method returns an
 * HTTPCall handle and reports through one of the nested listener interfaces, whose signatures
 * decide what the caller receives: a body string, a raw HTTPResponse, lower-cased headers, an ETag
 * outcome or a downloaded File. Overloads differ in timeouts, extra header or form maps, and
 * whether a headers delegate is taken. Interceptors are registered separately through
 * addHTTPInterceptor.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;

import java.io.File;
import java.util.HashMap;

public interface ILegacyServiceClient {

	public void addHTTPInterceptor(HTTPInterceptor interceptor);

	/**
	 * Takes two separate timeouts, connection and socket read, unlike the single-timeout overloads
	 * below.
	 */
	public HTTPCall getRequest(String routeName, HashMap<String, String> requestHeaders, int connectionTimeout, int soTimeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * Same as the previous overload plus a boolean isConnectionTimeout alongside the two timeouts.
	 */
	public HTTPCall getRequest(String routeName, HashMap<String, String> requestHeaders, int connectionTimeout, int soTimeout, boolean isConnectionTimeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	public HTTPCall getRequest(String routeName, HashMap<String, String> requestHeaders, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * These HeadersRequestListener variants give the caller the response headers as well as the
	 * body.
	 */
	public HTTPCall getRequest(String routeName, HashMap<String, String> requestHeaders, int timeout, HTTPRequestHeadersDelegate headersDelegate, final HeadersRequestListener generalRequestListener);

	public HTTPCall getRequestWithourRetry(final String routeName, HashMap<String, String> requestHeaders, int timeout, HTTPRequestHeadersDelegate headersDelegate, final HeadersRequestListener generalRequestListener);

	public HTTPCall getRequest(final String routeName, HashMap<String, String> requestHeaders, HTTPRequestHeadersDelegate headersDelegate, final HeadersRequestListener generalRequestListener);

	/**
	 * The ETag overloads take a previous tag and report through GetRequestWithETagListener, which
	 * returns a modifiedOrFirst flag and the new tag with the body.
	 */
	public HTTPCall getRequest(String routeName, HashMap<String, String> requestHeaders, String eTag, HTTPRequestHeadersDelegate headersDelegate, final GetRequestWithETagListener generalRequestListener);

	/**
	 * This get overload and the two postJSONRequest methods are the ones that take no headers
	 * delegate.
	 */
	public HTTPCall getRequest(String routeName, HashMap<String, String> requestHeaders, String eTag, GetRequestWithETagListener generalRequestListener);

	/**
	 * The download result arrives as a File together with a request ID string.
	 */
	public HTTPCall downloadFileRequest(String routeName, HashMap<String, String> requestHeaders, String downloadDirPath, String newFileNamePrefix, HTTPRequestHeadersDelegate headersDelegate, final DownloadRequestListener downloadRequestListener);

	public HTTPCall postRequest(String routeName, HashMap<String, String> requestParams, int connectionTimeout, int soTimeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	public HTTPCall postRequest(String routeName, HashMap<String, String> requestParams, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * This overload takes a full url rather than a route name, plus a map of files to upload.
	 */
	public HTTPCall postRequest(String url, HashMap<String, String> params, HashMap<String, File> files, int timeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * Takes both a params map and a separate formParams map.
	 */
	public HTTPCall postRequest(String routeName, HashMap<String, String> params, HashMap<String, String> formParams, int connectionTimeout, int soTimeout, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * PostRequestListener receives the whole HTTPResponse instead of a body string.
	 */
	public HTTPCall postRequest(String routeName, HashMap<String, String> requestParams, int timeout, HTTPRequestHeadersDelegate headersDelegate, PostRequestListener postRequestListener);

	@Deprecated
	public HTTPCall postFileRequest(String routeName, String fileFiledName, String filePath, String fileName, HashMap<String, String> requestParams, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener generalRequestListener);

	/**
	 * Progress-reporting upload: FilePostListener adds onStart and onProgress to the three
	 * RequsetListener outcomes.
	 */
	public HTTPCall postFile(String routeName, String fileFiledName, String filePath, String fileName, HashMap<String, String> requestParams, HashMap<String, String> requestHeaders, HTTPRequestHeadersDelegate headersDelegate, FilePostListener requsetListener);

	/**
	 * The body is a prebuilt JSON string, not a parameter map.
	 */
	public HTTPCall postJSONRequest(String routeName, String requestBody, GeneralRequestListener generalRequestListener);

	public HTTPCall postJSONRequest(String routeName, String requestBody, int timeout, GeneralRequestListener generalRequestListener);


	public interface GeneralRequestListener {
		/**
		 * The result carries an error, a boxed response code and the body as text.
		 */
		void onGeneralRequestFinished(IGGException error, Integer responseCode, String response);
	}

	public interface PostRequestListener {
		void onFinished(IGGException e, HTTPResponse iggResponse);
	}

	public interface FilePostListener extends RequsetListener{
		void onStart();

		void onProgress(long total, long lenghtOfFile);
	}

	public interface RequsetListener {
		public void onSuccess(HTTPResponse response);

		public void onRemoteServiceFailure(IGGException error, HTTPResponse response);

		public void onConnectionError(IGGException error);
	}

	public interface HeadersRequestListener{
		void onHeadersRequestFinished(IGGException error, HTTPResponseLowerCaseHeaders headers, String responseBody);
	}

	public interface GetRequestWithETagListener{
		void onFinished(IGGException error, boolean modifiedOrFirst, String newETag, String responseBody);
	}

	public interface DownloadRequestListener{
		void onDownloadRequestFinished(IGGException error, String requestID, File outputFile);
	}

	/**
	 * Default timeouts, both 15 * 1000 = 15000, in the same units as the int timeout parameters
	 * above.
	 */
	public static final int SO_TIMEOUT_DELAY = 15*1000;
	public static final int CONNECTION_TIMEOUT_DELAY = 15*1000;
}
