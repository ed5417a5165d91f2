/*
 * Wraps an HTTPService gateway in callback-style helpers for GET, form POST, JSON POST, multipart
 * upload and file download. Each public method builds a header map, an HTTPRequestConfig and
 * sometimes a request body, then hands them to the gateway with an anonymous callback. Most
 * callbacks first pack the outcome into a HashMap keyed by the string constants below, then call
 * process, which unpacks that map and calls the caller's listener. Downloads go through
 * DownloadFileCallback, which writes the body to disk on an AsyncTask before reporting.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestBytesBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestFileBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.request.HTTPRequestMultipartBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestWriteListener;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.service.request.api.GenericSingleLinkImpl;
import com.syvitia.sdk.service.request.api.HTTPService;
import com.syvitia.sdk.service.request.api.HTTPServiceCallback;
import android.os.AsyncTask;
import com.syvitia.util.FileHelper;
import com.syvitia.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * All requests share the one gateway held in apiGateway, so an interceptor added here applies to
 * every later call made through this instance.
 */
public class LegacyServiceClient implements ILegacyServiceClient {

    private static final String TAG = "IGGService";
    /**
     * These keys are only used inside this class, to carry results from the onResponse and
     * onConnectionError paths to process; a callback that writes one key and reads another would
     * get null.
     */
    private static final String IGG_ERROR = "iggerror";
    private static final String RAW_RESPONSE = "rawresponse";
    private static final String STATUS_CODE = "statuscode";
    private static final String CHAR_SET = "UTF-8";
    /**
     * Set once by a constructor; every request method goes through it.
     */
    private HTTPService apiGateway;

    /**
     * Fixed multipart boundary, used only by the multipart postRequest with a File map.
     * postFileRequest and postFile make their own random boundary instead.
     */
    private static final String BOUNDARY = "-----igg---sdk";

    /**
     * Uses the given gateway as-is, for example one already configured with interceptors.
     */
    public LegacyServiceClient(HTTPService service) {
        this.apiGateway = service;
    }

    /**
     * Builds a default gateway from GenericSingleLinkImpl.create with both arguments null.
     */
    public LegacyServiceClient() {
        this.apiGateway = GenericSingleLinkImpl.create(null, null);
    }

    /**
     * Forwards to the gateway, so the interceptor sees requests from every method of this client.
     */
    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        apiGateway.addHTTPInterceptor(interceptor);
    }

    /**
     * Same as the five-argument ETag GET below, with no header delegate.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> headers, String lastETag, final GetRequestWithETagListener listener) {
        return getRequest(url, headers, lastETag, null, listener);
    }

    /**
     * Conditional GET: sends the last ETag as If-None-Match and reports whether the resource
     * changed, with 15 s connect and read timeouts.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> headers, String lastETag, HTTPRequestHeadersDelegate delegate, final GetRequestWithETagListener listener) {
        Map<String, String> etag = new HashMap<String, String>();
        // A null lastETag is sent as an empty If-None-Match value, so the server has no tag to
        // match and should answer 200 with the full body.
        etag.put("If-None-Match", lastETag == null ? "" : lastETag);

        HTTPRequestConfig config = new HTTPRequestConfig.Builder().connectTimeOut(15000).readTimeOut(15000).build();
        // This callback overrides both entry points of Callback and never uses its statusCode
        // handling; every map it builds carries ETag, isSourceUpdate, rawresponse and iggerror.
        return apiGateway.get(url, headers, etag , delegate, config, new Callback() {//responseHandler
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                HashMap<String, Object> res = new HashMap<>();
                HTTPResponseLowerCaseHeaders hres = new HTTPResponseLowerCaseHeaders(response.getHeaders());
                // The ETag is read through the lower-case header wrapper and is reported even when
                // the status is not 200 or 304.
                String eTag = hres.getHeaderWithLowerCaseKey("ETag");
                LogUtils.i(TAG, "ETag:" +eTag);
                res.put("ETag", eTag);
                int status = response.getCode();
                // 200 means the server sent new content: the body becomes the raw response and
                // isSourceUpdate is true. 304 means the cached copy is still current: no body, no
                // error, isSourceUpdate false. Any other status, such as 500, reports the "6000"
                // exception with no body.
                if (status == 200) {//new file
                    res.put(RAW_RESPONSE, response.getBody().getString());
                    res.put("isSourceUpdate", true);
                    res.put(IGG_ERROR, IGGException.noneException());
                } else if (status == 304) {
                    res.put(RAW_RESPONSE, null);
                    res.put("isSourceUpdate", false);
                    res.put(IGG_ERROR, IGGException.noneException());
                } else {
                    res.put(RAW_RESPONSE, null);
                    res.put("isSourceUpdate", false);
                    res.put(IGG_ERROR, IGGException.exception("6000"));
                }
                process(res);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                HashMap<String, Object> res = new HashMap<>();
                res.put(RAW_RESPONSE, null);
                res.put("ETag", null);
                res.put("isSourceUpdate", false);
                // Connection failures report the "4000" exception with no ETag, so callers keep
                // using their old tag.
                res.put(IGG_ERROR, IGGException.exception("4000"));
                process(res);
            }

            @Override
            void process(HashMap<String, Object> res) {
                IGGException iggError = (IGGException) res.get(IGG_ERROR);
                String eTag = (String) res.get("ETag");
                // Unboxing here cannot see null, because both paths above always put
                // isSourceUpdate.
                boolean isSourceUpdate = (boolean) res.get("isSourceUpdate");
                String rawResponse = (String) res.get(RAW_RESPONSE);
                if (listener != null) {
                    listener.onFinished(iggError, isSourceUpdate, eTag, rawResponse);
                }
            }
        });
    }

    /**
     * Same as the next overload with retry turned on.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> headers, int connectTimeOut,int readTimeOut,HTTPRequestHeadersDelegate delegate, final GeneralRequestListener listener) {
        return getRequest(url,headers,connectTimeOut,readTimeOut,true,delegate, listener);
    }

    /**
     * Plain GET that returns status code, error and body through GeneralRequestListener, using
     * Callback's default handling, where 200 and 304 count as success.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> headers,int connectTimeOut,int readTimeOut, boolean shouldRetry,HTTPRequestHeadersDelegate delegate, final GeneralRequestListener listener) {
        // An empty map takes the third gateway argument, so no conditional header is sent.
        HashMap<String, String> etag = new HashMap<String, String>();
        // Both timeouts are passed to the builder as given, with no check that they are positive.
        HTTPRequestConfig config = new HTTPRequestConfig.Builder().shouldRetry(shouldRetry).connectTimeOut(connectTimeOut).readTimeOut(readTimeOut).build();
        return apiGateway.get(url, headers, etag, delegate, config, new Callback() {
            @Override
            void process(HashMap<String, Object> res) {
                // deal result
                int statusCode = (int) res.get(STATUS_CODE);
                IGGException error = (IGGException) res.get(IGG_ERROR);
                String response = null;
                if (res.get(RAW_RESPONSE) != null) {
                    response = (String) res.get(RAW_RESPONSE);
                }
                if (listener != null) {
                    listener.onGeneralRequestFinished(error, statusCode, response);
                }
            }
        });
    }

    /**
     * Default-timeout form: 15000 ms connect and read, with retry on.
     */
    @Override
    public HTTPCall getRequest(String url, final HashMap<String, String> headers, HTTPRequestHeadersDelegate delegate, GeneralRequestListener listener) {
        return getRequest(url, headers, 15000,15000,delegate,listener);
    }

    /**
     * Header-returning GET with retry on. The timeout is applied only as a read timeout.
     */
    @Override
    public HTTPCall getRequest(String url, final HashMap<String, String> headers,int timeOut, HTTPRequestHeadersDelegate delegate, HeadersRequestListener listener) {
        return getRequest(url,headers,timeOut,true,delegate,listener);
    }

    /**
     * Same as the previous overload, but the request config is built with shouldRetry false.
     */
    @Override
    public HTTPCall getRequestWithourRetry(String url, HashMap<String, String> headers, int timeOut, HTTPRequestHeadersDelegate delegate, HeadersRequestListener listener) {
        return getRequest(url,headers,timeOut,false,delegate,listener);
    }

    /**
     * Shared body of the two header-returning GETs. It overrides all of Callback, so only status
     * 200 counts as success.
     */
    private HTTPCall getRequest (String url, final HashMap<String, String> headers, final int timeOut,boolean shouldRetry, HTTPRequestHeadersDelegate delegate, final HeadersRequestListener listener) {
        HashMap<String, String> etag = new HashMap<>();
        HTTPRequestConfig.Builder configBuilder = new HTTPRequestConfig.Builder();
        // A timeout of 0 or less leaves the read timeout at the builder's default, and no connect
        // timeout is set in either case.
        if (timeOut > 0) {
            LogUtils.d(TAG,"getRequest timeOut:" +timeOut);
            configBuilder.readTimeOut(timeOut);
        }
        HTTPRequestConfig config = configBuilder.shouldRetry(shouldRetry).build();
        return apiGateway.get(url, headers, etag, delegate, config, new Callback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                HashMap<String, Object> res = new HashMap<>();
                int statusCode = response.getCode();
                // Any status other than 200 counts as failure here, 304 included. For example, a
                // 304 reaches the listener as the "6000" exception with status 0, null headers and
                // null body.
                if (statusCode != 200) { // other response code, regard as fail
                    res.put(STATUS_CODE, 0);
                    res.put(RAW_RESPONSE, null);
                    res.put("headers", null);
                    res.put(IGG_ERROR, IGGException.exception("6000"));
                } else {
                    res.put(STATUS_CODE, statusCode);
                    HTTPResponseBody body = response.getBody();
                    // A 200 with no body object reports an empty string rather than null, so
                    // listeners can tell a successful empty reply from a failure.
                    res.put(RAW_RESPONSE, body != null ? body.getString() : "");
                    res.put("headers", new HTTPResponseLowerCaseHeaders(response.getHeaders()));
                    res.put(IGG_ERROR, IGGException.noneException());
                }

                process(res);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                HashMap<String, Object> res = new HashMap<>();
                res.put(STATUS_CODE, 0);
                res.put(RAW_RESPONSE, null);
                res.put("headers", null);
                // Connection failures report the "4000" exception with null headers and body.
                res.put(IGG_ERROR, IGGException.exception("4000"));
                process(res);
            }

            // deal result
            @Override
            void process(HashMap<String, Object> res) {
                // Both paths always set iggerror. Headers and body are null on every failure path.
                IGGException iggError = (IGGException) res.get(IGG_ERROR);
                String rawResponse = null;
                if (res.get(RAW_RESPONSE) != null) {
                    rawResponse = (String) res.get(RAW_RESPONSE);
                }
                HTTPResponseLowerCaseHeaders headers = null;
                if (res.get("headers") != null) {
                    headers = (HTTPResponseLowerCaseHeaders) res.get("headers");
                }

                if (listener != null) {
                    listener.onHeadersRequestFinished(iggError, headers, rawResponse);
                }
            }
        });

    }


    /**
     * Default form of the header-returning GET: 15000 ms read timeout, retry on.
     */
    @Override
    public HTTPCall getRequest(String url, final HashMap<String, String> headers, HTTPRequestHeadersDelegate delegate, HeadersRequestListener listener) {
        return getRequest(url, headers,15000,delegate,listener);
    }

    /**
     * Form POST that passes the raw HTTPResponse to the listener without looking at its status.
     * The listener is called without a null check.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> params,int timeOut, HTTPRequestHeadersDelegate delegate, final PostRequestListener listener) {
        HashMap<String, String> headers = new HashMap<>();
        HTTPRequestConfig.Builder configBuilder = new HTTPRequestConfig.Builder();
        if (timeOut > 0) {
            LogUtils.d(TAG,"getRequest timeOut:" +timeOut);
            configBuilder.readTimeOut(timeOut);
        }
        // doOutput and doInput are set so the request can send a body and read a reply. No extra
        // headers are added; the params map goes to the gateway as-is.
        HTTPRequestConfig config = configBuilder.doOutput(true).doInput(true).build();
        return apiGateway.post(url, headers, params, delegate, config, new HTTPServiceCallback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                // Any completed response, including 4xx or 5xx, is reported with noneException.
                // Callers must check the response code themselves.
                listener.onFinished(IGGException.noneException(), response);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                // On a connection failure the listener gets the "4000" exception and a null
                // response.
                IGGException err = IGGException.exception("4000");
                listener.onFinished(err, null);
            }
        });
    }

    /**
     * Form POST that reports lower-cased headers and body like the header-returning GET. Only 200
     * counts as success, and retry stays at the builder default.
     */
    public HTTPCall postRequest(String url, HashMap<String, String> params,int timeOut, HTTPRequestHeadersDelegate delegate, final HeadersRequestListener listener) {
        HashMap<String, String> headers = new HashMap<>();
        HTTPRequestConfig.Builder configBuilder = new HTTPRequestConfig.Builder();
        if (timeOut > 0) {
            LogUtils.d(TAG,"getRequest timeOut:" +timeOut);
            configBuilder.readTimeOut(timeOut);
        }
        HTTPRequestConfig config = configBuilder.doOutput(true).doInput(true).build();
        return apiGateway.post(url, headers, params, delegate, config, new Callback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                HashMap<String, Object> res = new HashMap<>();
                int statusCode = response.getCode();
                // Same rule as the header GET: every status except 200, 304 included, becomes
                // status 0 with the "6000" exception.
                if (statusCode != 200) { // other response code, regard as fail
                    res.put(STATUS_CODE, 0);
                    res.put(RAW_RESPONSE, null);
                    res.put("headers", null);
                    res.put(IGG_ERROR, IGGException.exception("6000"));
                } else {
                    res.put(STATUS_CODE, statusCode);
                    // Unlike the GET variant, a 200 response's body is read here with no null
                    // check.
                    res.put(RAW_RESPONSE, response.getBody().getString());
                    res.put("headers", new HTTPResponseLowerCaseHeaders(response.getHeaders()));
                    res.put(IGG_ERROR, IGGException.noneException());
                }

                process(res);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                HashMap<String, Object> res = new HashMap<>();
                res.put(STATUS_CODE, 0);
                res.put(RAW_RESPONSE, null);
                res.put("headers", null);
                res.put(IGG_ERROR, IGGException.exception("4000"));
                process(res);
            }

            // deal result
            @Override
            void process(HashMap<String, Object> res) {
                IGGException iggError = (IGGException) res.get(IGG_ERROR);
                String rawResponse = null;
                if (res.get(RAW_RESPONSE) != null) {
                    rawResponse = (String) res.get(RAW_RESPONSE);
                }
                HTTPResponseLowerCaseHeaders headers = null;
                if (res.get("headers") != null) {
                    headers = (HTTPResponseLowerCaseHeaders) res.get("headers");
                }

                if (listener != null) {
                    listener.onHeadersRequestFinished(iggError, headers, rawResponse);
                }
            }
        });
    }

    /**
     * Default form of the header-returning POST, with a 15000 ms read timeout.
     */
    public HTTPCall postRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate delegate, final HeadersRequestListener listener) {
        return postRequest(url, params, 15000,delegate, listener);
    }

    /**
     * POST that sends params as an HTTPRequestStringBody and reports through
     * GeneralRequestListener, with Callback's rule that 200 and 304 count as success.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> headers, HashMap<String, String> params, int connectTimeOut, int readTimeOut, HTTPRequestHeadersDelegate delegate, final GeneralRequestListener listener) {
        // A new empty map is passed to the gateway as well as the caller's headers map. The
        // caller's map may be null, as the overload below shows.
        HashMap<String, String> header = new HashMap<String, String>();
        HTTPRequestConfig.Builder configBuilder = new HTTPRequestConfig.Builder();
        // A read timeout of 0 or less is skipped, but the connect timeout is always set, whatever
        // its value.
        if (readTimeOut > 0) {
            LogUtils.d(TAG,"getRequest timeOut:" +readTimeOut);
            configBuilder.readTimeOut(readTimeOut);
        }
        HTTPRequestConfig config = configBuilder.connectTimeOut(connectTimeOut).doOutput(true).doInput(true).build();
        HTTPRequestStringBody requestBody = new HTTPRequestStringBody(params);
        return apiGateway.post(url, header, headers, requestBody, delegate, config, new Callback() {
            @Override
            void process(HashMap<String, Object> res) {
                // deal result
                int statusCode = (int) res.get(STATUS_CODE);
                IGGException error = (IGGException) res.get(IGG_ERROR);
                String response = null;
                if (res.get(RAW_RESPONSE) != null) {
                    response = (String) res.get(RAW_RESPONSE);
                }
                if (listener != null) {
                    listener.onGeneralRequestFinished(error, statusCode, response);
                }
            }
        });
    }

    /**
     * Same POST with no caller headers, which are passed as null.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> params, int connectTimeOut, int readTimeOut, HTTPRequestHeadersDelegate delegate, GeneralRequestListener listener) {
        return postRequest(url,null,params,connectTimeOut,readTimeOut,delegate,listener);
    }

    /**
     * Default-timeout form of the string-body POST: 15000 ms connect and read.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate delegate, final GeneralRequestListener listener) {
        return postRequest(url,params,15000,15000,delegate,listener);
    }

    /**
     * Multipart POST of text fields and files, using the fixed class boundary. The result goes
     * through Callback's 200/304 rule to GeneralRequestListener.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> params, HashMap<String, File> files,int timeOut, HTTPRequestHeadersDelegate delegate, final GeneralRequestListener listener) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Connection", "keep-alive");
        headers.put("Cache-Control", "no-cache");
        // This marker header is sent with its own name as the value, and the other upload methods
        // send it too.
        headers.put("flag_ignore_apigateway_digest", "flag_ignore_apigateway_digest");

        HTTPRequestConfig.Builder configBuilder = new HTTPRequestConfig.Builder();
        if (timeOut > 0) {
            LogUtils.d(TAG,"getRequest timeOut:" +timeOut);
            configBuilder.readTimeOut(timeOut);
        }
        // useCaches(false) is set together with doOutput and doInput for this upload.
        HTTPRequestConfig config = configBuilder.doOutput(true).doInput(true).useCaches(false)
                .build();

        // Parts must be appended before boundary(...).build(). The builder is filled first, then
        // sealed with the boundary.
        HTTPRequestMultipartBody.Build multiBody = new HTTPRequestMultipartBody.Build();
        generateMultiRequestBody(params, files, multiBody);

        // The same boundary string goes into the body builder and the Content-Type header, and the
        // two must match for the server to split the parts.
        HTTPRequestMultipartBody requestBody = multiBody.boundary(BOUNDARY.getBytes()).build();
        String contentType = "multipart/form-data;boundary=" + BOUNDARY;
        requestBody.setContentType(contentType);

        return apiGateway.post(url, headers, requestBody, delegate, config, new Callback() {
            @Override
            void process(HashMap<String, Object> res) {
                // deal result
                int statusCode = (int) res.get(STATUS_CODE);
                IGGException error = (IGGException) res.get(IGG_ERROR);
                String response = null;
                if (res.get(RAW_RESPONSE) != null) {
                    response = (String) res.get(RAW_RESPONSE);
                }
                if (listener != null) {
                    listener.onGeneralRequestFinished(error, statusCode, response);
                }
            }
        });
    }

    /**
     * Appends one part per text param, then one part per file. Within each group the order follows
     * HashMap iteration, which is not fixed.
     */
    private void generateMultiRequestBody(HashMap<String, String> params, HashMap<String, File> files, HTTPRequestMultipartBody.Build multiBody) {
        // Null or empty maps add no parts. A body with neither params nor files is still built and
        // sent.
        if (params != null && params.size() > 0) {
            Iterator iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                try {
                    // The buffer is sized exactly to the UTF-8 bytes of the value, so array()
                    // returns just those bytes. For example, "héllo" gives 6 bytes. Param values
                    // must not be null, because getBytes is called on each one.
                    ByteBuffer buffer = ByteBuffer.allocate(0 + params.get(key).getBytes(CHAR_SET).length);
                    buffer.put(params.get(key).getBytes(CHAR_SET));
                    HTTPRequestBytesBody bytesBody = new HTTPRequestBytesBody(buffer.array());
                    List<String> contentDispositionList = new ArrayList<String>();
                    // The map key is the form field name, placed in quotes as it is, with no
                    // escaping.
                    contentDispositionList.add("Content-Disposition: form-data; name=\"" + key + "\"");

                    multiBody.appendBody(bytesBody, contentDispositionList);
                } catch (UnsupportedEncodingException ex) {
                    // If the charset is not supported, that one field is logged and left out; the
                    // other parts are still appended.
                    LogUtils.e(TAG, "", ex);
                }
            }
        }

        if (files != null && files.size() > 0) {
            Iterator iterator = files.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // The logged text is the field key, not a file path; the path is not logged.
                LogUtils.d(TAG,"upload file path:" + key);
                HTTPRequestFileBody bytesBody = new HTTPRequestFileBody(files.get(key));
                List<String> contentDispositionList = new ArrayList<String>();
                // The filename sent is File.getName(), the last path element only. For
                // "/sdcard/a/log.txt" it is "log.txt".
                contentDispositionList.add("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + files.get(key).getName() + "\"");
                contentDispositionList.add("Content-Type: multipart/form-data");
                multiBody.appendBody(bytesBody, contentDispositionList);
            }
        }
    }

    /**
     * JSON POST with a fixed 15000 ms read timeout and a caller-chosen connect timeout. It passes
     * no header delegate and reports through Callback's 200/304 rule.
     */
    @Override
    public HTTPCall postJSONRequest(String url, String json,int connectTimeOut, final GeneralRequestListener listener) {
        HashMap<String, String> headers = new HashMap<>();

        HTTPRequestConfig.Builder configBuilder = new HTTPRequestConfig.Builder();
        configBuilder.readTimeOut(15000).connectTimeOut(connectTimeOut);

        HTTPRequestConfig config = configBuilder.doOutput(true).doInput(true).useCaches(false).build();

        HTTPRequestStringBody body = new HTTPRequestStringBody(json);
        // The JSON string is sent as given. Only the content type is set; nothing is validated or
        // escaped.
        body.setContentType("application/json");

        return apiGateway.post(url, headers, body, null, config, new Callback() {
            @Override
            void process(HashMap<String, Object> res) {
                // deal result
                int statusCode = (int) res.get(STATUS_CODE);
                IGGException error = (IGGException) res.get(IGG_ERROR);
                String response = null;
                if (res.get(RAW_RESPONSE) != null) {
                    response = (String) res.get(RAW_RESPONSE);
                }
                if (listener != null) {
                    listener.onGeneralRequestFinished(error, statusCode, response);
                }
            }
        });
    }

    /**
     * Default form of the JSON POST, with a 15000 ms connect timeout.
     */
    @Override
    public HTTPCall postJSONRequest(String url, String json, final GeneralRequestListener listener) {
        return postJSONRequest(url,json,15000,listener);
    }

    /**
     * Uploads one file plus text fields as multipart with a 60 s read timeout. params become the
     * form fields, and the result goes to GeneralRequestListener.
     */
    @Override
    public HTTPCall postFileRequest(String url, String filepath, String fileName, String fieldName, HashMap<String, String> params, HTTPRequestHeadersDelegate delegate, final GeneralRequestListener listener) {
        // The local BOUNDARY hides the class constant. Each call gets a fresh random UUID
        // boundary, so it does not depend on the fixed string.
        String BOUNDARY = UUID.randomUUID().toString();

        Map<String, String> header = new HashMap<String, String>();
        header.put("Connection", "Keep-Alive"); //添加固定的header
        header.put("flag_ignore_apigateway_digest", "flag_ignore_apigateway_digest");

        // The 60 s read timeout leaves time for large uploads. The connect timeout stays at the
        // builder default.
        HTTPRequestConfig config = new HTTPRequestConfig.Builder().readTimeOut(60*1000).doOutput(true).doInput(true).useCaches(false).build();

        //upload
        HTTPRequestMultipartBody requestBody = generateHttpRequestMultipartBody(filepath, fileName, fieldName, params, BOUNDARY, null);

        // No write listener is passed, so this path gives no upload progress.
        return apiGateway.post(url, header, requestBody, delegate, config, new Callback() {
            @Override
            void process(HashMap<String, Object> res) {
                // deal result
                int statusCode = (int) res.get(STATUS_CODE);
                IGGException error = (IGGException) res.get(IGG_ERROR);
                String response = null;
                if (res.get(RAW_RESPONSE) != null) {
                    response = (String) res.get(RAW_RESPONSE);
                }
                if (listener != null) {
                    listener.onGeneralRequestFinished(error, statusCode, response);
                }
            }
        });
    }

    /**
     * Uploads one file with progress callbacks. formParams go into the multipart body, while
     * params are passed to the gateway as a separate argument. Results go to FilePostListener,
     * which is called without null checks.
     */
    @Override
    public HTTPCall postFile(String url, String filepath, String fileName, String fieldName, HashMap<String, String> params, HashMap<String, String> formParams, HTTPRequestHeadersDelegate delegate, final FilePostListener listener) {
        String BOUNDARY = UUID.randomUUID().toString();
        Map<String, String> header = new HashMap<String, String>();
        header.put("Connection", "Keep-Alive");
        header.put("flag_ignore_apigateway_digest", "flag_ignore_apigateway_digest");

        HTTPRequestConfig config = new HTTPRequestConfig.Builder().readTimeOut(60*1000).doOutput(true).doInput(true).useCaches(false).build();
        // The body, with its file part, is built before the request is issued, and its boundary is
        // a fresh UUID, as in postFileRequest.
        HTTPRequestMultipartBody requestBody = generateHttpRequestMultipartBody(filepath, fileName, fieldName, formParams,BOUNDARY,listener);
        // Forwards the gateway's write events to the caller's listener. onProgress passes total
        // and completed through unchanged.
        HTTPRequestWriteListener writeListener = new HTTPRequestWriteListener() {
            @Override
            public void onStart() {
                listener.onStart();
            }
            @Override
            public void onProgress(long total, long completed) {
                listener.onProgress(total, completed);
            }
        };
        return apiGateway.post(url, header, params, requestBody, delegate, writeListener, config, new HTTPServiceCallback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                // Success is decided by response.isSuccess(), not by a fixed status list as in
                // Callback.
                if (response.isSuccess()) {//success
                    listener.onSuccess(response);
                } else {
                    // The outer "6000" exception wraps one built from the status code as text. For
                    // example, a 404 gives an underlying exception with code "404".
                    IGGException err = IGGException.exception("6000").underlyingException(IGGException.exception(response.getCode() + ""));
                    listener.onRemoteServiceFailure(err, response);
                }
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                // The outer "4000" exception wraps one built from the HTTPException's error code,
                // so the transport cause is kept.
                IGGException err = IGGException.exception("4000").underlyingException(IGGException.exception(e.getError().getCode() + ""));
                listener.onConnectionError(err);
            }
        });
    }
    /**
     * Builds a multipart body from text fields and at most one file, then seals it with the given
     * boundary and sets the matching Content-Type.
     */
    @NotNull
    private HTTPRequestMultipartBody generateHttpRequestMultipartBody(String filepath, String fileName, String fieldName, HashMap<String, String> formParams, String BOUNDARY,FilePostListener listener) {
        HTTPRequestMultipartBody.Build multiBody = new HTTPRequestMultipartBody.Build();
        // Each form field becomes a text part with three header lines. Values must not be null,
        // because getBytes is called on each one.
        if (null != formParams && formParams.size() > 0) {
            for (Map.Entry<String,String> entry : formParams.entrySet()) {
                // getBytes() with no argument uses the platform default charset, while the part
                // header declares UTF-8.
                ByteBuffer buffer = ByteBuffer.allocate(0 + entry.getValue().getBytes().length);
                buffer.put(entry.getValue().getBytes());
                HTTPRequestBytesBody bytesBody = new HTTPRequestBytesBody(buffer.array());
                List<String> contentDispositionList = new ArrayList<String>();
                contentDispositionList.add("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"");
                contentDispositionList.add("Content-Type: text/plain; charset=UTF-8");
                contentDispositionList.add("Content-Transfer-Encoding: 8bit");

                multiBody.appendBody(bytesBody, contentDispositionList);
            }
        }
        LogUtils.d(TAG,"upload file path:" + filepath);
        // The file part is added only when filepath is non-null and the file exists. Otherwise the
        // request is sent with form fields only, and no error is raised.
        if (filepath != null) {
            File file = new File(filepath);
            if (file.exists()) {
                HTTPRequestFileBody bytesBody = new HTTPRequestFileBody(file);
                List<String> contentDispositionList = new ArrayList<String>();
                // The name and filename come from the fieldName and fileName arguments, not from
                // the file on disk, so the sent filename can differ from the local one.
                contentDispositionList.add("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"");
                contentDispositionList.add("Content-Type: application/octet-stream; charset=UTF-8");

                 multiBody.appendBody(bytesBody, contentDispositionList);
            }
        }

        // build() comes after every append, and the same boundary text goes into the Content-Type,
        // as in the other multipart method.
        HTTPRequestMultipartBody requestBody = multiBody.boundary(BOUNDARY.getBytes()).build();
        String contentType = "multipart/form-data;boundary=" + BOUNDARY;
        requestBody.setContentType(contentType);
        return requestBody;
    }

    /**
     * GET that saves the response body to path plus name and reports the saved File. The disk
     * write runs in the background.
     */
    @Override
    public HTTPCall downloadFileRequest(String url, HashMap<String, String> params, String filePath, String fileName, HTTPRequestHeadersDelegate delegate, final DownloadRequestListener listener) {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Connection", "Keep-Alive");

        // doOutput(false) because a GET sends no body. The 60 s read timeout leaves time for long
        // downloads.
        HTTPRequestConfig config = new HTTPRequestConfig.Builder().readTimeOut(60000)
                .doOutput(false).doInput(true).useCaches(false).build();
        // Unlike the other GETs, params go in the second gateway argument and the header map in
        // the third.
        return apiGateway.get(url, params, headers, delegate, config, new DownloadFileCallback(fileName, filePath, listener));
    }

    /**
     * Default response handling shared by most requests: it turns the HTTP outcome into a map with
     * statuscode, rawresponse and iggerror, then calls process. Subclasses may override onResponse
     * or onConnectionError, but then they must put every key their process reads.
     */
    public abstract class Callback implements HTTPServiceCallback {

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            HashMap<String, Object> res = new HashMap<String, Object>();

            int statusCode = response.getCode();

            // 200 and 304 both count as success. A 304 usually has no body, so it reports an empty
            // string rather than null.
            if (statusCode == 200 || statusCode == 304) {
                res.put(STATUS_CODE, statusCode);
                HTTPResponseBody body = response.getBody();
                String responseStr = "";
                // A missing body object gives "" rather than null, so on success rawresponse is
                // never null.
                if (body != null) {
                    responseStr = body.getString();
                }
                res.put(RAW_RESPONSE, responseStr);
                res.put(IGG_ERROR, IGGException.noneException());

            } else {
                // For a failed status the real code is kept, for example 503, so listeners see it
                // next to the "6000" exception.
                res.put(STATUS_CODE, statusCode);
                res.put(RAW_RESPONSE, null);
                res.put(IGG_ERROR, IGGException.exception("6000"));
            }

            process(res);
        }


        /**
         * Status 0 marks a failure before any HTTP status was received. It is paired with the
         * "4000" exception and a null body.
         */
        @Override
        public void onConnectionError(HTTPRequest request, HTTPException e) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put(STATUS_CODE, 0);
            res.put(RAW_RESPONSE, null);
            res.put(IGG_ERROR, IGGException.exception("4000"));
            process(res);
        }


        /**
         * Called once per request, on the thread that delivered the gateway callback. It must read
         * only the keys that the chosen onResponse and onConnectionError put.
         */
        abstract void process(HashMap<String, Object> res);

    }

    /**
     * Handles a download response: checks the content type, streams the body to a file, closes the
     * stream and reports through DownloadRequestListener.
     */
    private class DownloadFileCallback implements HTTPServiceCallback {
        public DownloadFileCallback(String fileName, String filePath, final DownloadRequestListener listener) {
            this.fileName = fileName;
            this.path = filePath;
            this.listener = listener;
        }

        /**
         * The target name and directory are stored as given and handed straight to
         * FileHelper.writeSDFromInput.
         */
        String fileName;
        String path;
        DownloadRequestListener listener;

        /**
         * Each response starts a new AsyncTask, so the disk write does not block the thread that
         * delivered the response.
         */
        @Override
        public void onResponse(final HTTPRequest request, final HTTPResponse response) {
            // the body is written to disk off the calling thread
            (new AsyncTask<Void, Void, HashMap<String, Object>>() {
                // buildDownloadResult runs on the AsyncTask worker thread.
                @Override
                protected HashMap<String, Object> doInBackground(Void... params) {
                    return buildDownloadResult(response);
                }

                // AsyncTask runs onPostExecute on the UI thread, so a successful or failed write
                // is reported there. Connection errors, by contrast, call process directly on the
                // gateway's callback thread.
                @Override
                protected void onPostExecute(HashMap<String, Object> res) {
                    super.onPostExecute(res);
                    DownloadFileCallback.this.process(res);
                }
            }).execute();
        }

        /**
         * Returns a map with file, rawresponse and iggerror. Every failure uses the "4000"
         * exception, and rawresponse carries a short reason.
         */
        @NotNull
        private HashMap<String, Object> buildDownloadResult(HTTPResponse response) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            String contentType = response.getBody().getContentType();
            // The content type must equal one of the two strings exactly. For example,
            // "application/octet-stream; charset=UTF-8" or an HTML error page is rejected, and the
            // body is not read.
            if (!"application/octet-stream".equals(contentType) && !"application/gzip".equals(contentType)) {
                res.put("file", null);
                res.put(RAW_RESPONSE, "download file failed,ContentType:" + "text/html");
                res.put(IGG_ERROR, IGGException.exception("4000"));
            } else {
                // The stream is read only after the content type is accepted.
                InputStream inputStream = response.getBody().byteStream();

                if (inputStream == null) {
                    res.put("file", null);
                    res.put(RAW_RESPONSE, "inputStream is null");
                    res.put(IGG_ERROR, IGGException.exception("4000"));
                } else {
                    LogUtils.d(TAG,"download file path:" + (path + fileName));

                    // The stream is written to the file named by path and fileName. A null return
                    // means the write failed.
                    File file = FileHelper.writeSDFromInput(path, fileName, inputStream);

                    if (file == null) {
                        res.put("file", null);
                        res.put(RAW_RESPONSE, "download file failed");
                        res.put(IGG_ERROR, IGGException.exception("4000"));
                    } else {
                        res.put("file", file);
                        res.put(RAW_RESPONSE, "success");
                        res.put(IGG_ERROR, IGGException.noneException());
                    }
                }
                // Closing runs after both the null-stream and write outcomes. A close failure
                // replaces even a successful result with an error carrying the IOException
                // message.
                try {
                    response.getBody().closeStream();
                } catch (IOException e) {
                    LogUtils.e(TAG, "inputStream occured: " + e.getMessage());
                    res.put("file", null);
                    res.put(RAW_RESPONSE, e.getMessage());
                    res.put(IGG_ERROR, IGGException.exception("4000"));
                }
            }
            return res;
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException e) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("file", null);
            // The raw response carries the message of the throwable inside the HTTPException.
            res.put(RAW_RESPONSE, e.getThrowable().getMessage());
            res.put(IGG_ERROR, IGGException.exception("4000"));
            process(res);
        }


        /**
         * Turns the result map into listener arguments. file is non-null only on success, and
         * rawresponse holds "success" or the failure reason.
         */
        private void process(HashMap<String, Object> res) {
            // deal result
            IGGException error = (IGGException) res.get(IGG_ERROR);
            String response = null;
            File file = null;
            if (res.get(RAW_RESPONSE) != null) {
                response = (String) res.get(RAW_RESPONSE);
            }
            if (res.get("file") != null) {
                file = (File) res.get("file");
            }
            // The listener may be null, and then the result is dropped.
            if (listener != null) {
                listener.onDownloadRequestFinished(error, response, file);
            }
        }
    }
}
