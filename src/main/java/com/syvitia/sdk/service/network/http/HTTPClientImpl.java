/*
 * Runs one HTTP exchange per attempt over an HTTPConnection and packs the outcome into a
 * RequestState. request() wraps requestInnerWithRetry in an HTTPTask inside an HTTPCallImpl, so
 * nothing is sent until the call is executed or enqueued. requestInner merges client and delegate
 * headers into the request and lets every interceptor edit a copy. It then opens and configures
 * the connection, sends by method, reads the body and tells the interceptors of the response or
 * exception. Failures come back as an exception in the state rather than a throw, and a 200 with a
 * stream content type leaves the connection open for the body's reader.
 */
package com.syvitia.sdk.service.network.http;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeaders;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStreamBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStringBody;
import com.syvitia.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HTTPClient - http 访问
 */
public class HTTPClientImpl implements HTTPClient {

    public static final String TAG = "HTTPClientImpl";

    /**
     * A copy-on-write list, so a request iterating it sees a snapshot while other threads add or
     * remove interceptors.
     */
    private List<HTTPInterceptor> iggInterceptors = new CopyOnWriteArrayList<>();

    /**
     * Client-wide headers, merged into the request's own header set on every attempt, the retry
     * included.
     */
    private HTTPRequestHeaders headers = new HTTPRequestHeaders();

    // the defaut  for http connect TimeOut
    public static final int CONNECTION_TIMEOUT_DEFAULT = 15 * 1000;
    // the default for http read TimeOut
    public static final int SO_TIMEOUT_DEFAULT = 15 * 1000;

    /**
     * Floors for the setters below: any value of 3000 or less, zero and negatives included, is
     * stored as 3000.
     */
    private static final int CONNECTION_TIMEOUT_MIN = 3 * 1000;
    private static final int SO_TIMEOUT_MIN = 3 * 1000;


    /**
     * Used only for requests without an HTTPRequestConfig; a config supplies its own timeouts,
     * which skip these floors.
     */
    private int soTimeout = SO_TIMEOUT_DEFAULT;
    private int connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;

    public HTTPClientImpl() {
        // Field initializers have already run, so sslCompatInterceptor is set here and becomes the
        // first interceptor in the list.
        addHTTPInterceptor(sslCompatInterceptor);
    }

    public void setSoTimeout(int soTimeout) {

        if (soTimeout > SO_TIMEOUT_MIN) {
            this.soTimeout = soTimeout;
        } else {
            this.soTimeout = SO_TIMEOUT_MIN;
        }
    }

    public void setConnectionTimeout(int connectionTimeout) {

        if (connectionTimeout > CONNECTION_TIMEOUT_MIN) {
            this.connectionTimeout = connectionTimeout;
        } else {
            this.connectionTimeout = CONNECTION_TIMEOUT_MIN;
        }
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers.setHeaders(headers);
    }

    @Override
    public HTTPCall request(final HTTPRequest request) {
        return request(request, null);
    }

    /**
     * A null connection gets a fresh HTTPConnectionImpl per call; a supplied one is reused by both
     * attempts, each reopening it through openConnection.
     */
    public HTTPCall request(final HTTPRequest request, final HTTPConnection connection) {

        final HTTPConnection conn = connection == null ? new HTTPConnectionImpl() : connection;

        // The override runs only when the task runs, so headers, interceptors and timeouts are
        // read at send time, not here.
        HTTPTask task = new HTTPTask(new HTTPTask.TaksRunnable() {
            @Override
            RequestState httpRequest() {
                return requestInnerWithRetry(request, conn);
            }
        });

        HTTPCall call = new HTTPCallImpl(task);
        LogUtils.d(TAG, "request:" + request.getUrl().toString() + ", call hashCode:" + call.hashCode());
        return call;
    }

    /**
     * Retries at most once, and only when shouldRetry is set: after an exception that is not a
     * runtime failure, or after a response coded 400 to 599. Example: a 503 retries once and the
     * second state is returned whatever its outcome, while a 302 does not retry. A null URL or an
     * unsupported method also retries, since shouldRetry is set before those checks.
     */
    private RequestState requestInnerWithRetry(HTTPRequest originalRequest, @NonNull HTTPConnection connection) {
        RequestState state = requestInner(originalRequest, connection);

        if (state.shouldRetry) {
            boolean resultFailed = state.exception != null && !state.runtimeFailed;
            boolean codeFailed = state.response != null
                    && HttpURLConnection.HTTP_BAD_REQUEST <= state.response.getCode()
                    && state.response.getCode() < 600 ;

            if(resultFailed || codeFailed){
                LogUtils.d(TAG, "request 基础重试机制 尝试重试");

                state = requestInner(originalRequest, connection);
            }
        }

        return state;
    }

    /**
     * Outcome of one attempt: request is the caller's request, interceptedRequest the copy
     * actually sent. runtimeFailed marks a RuntimeException caught by the outer handler, whose
     * state has no interceptedRequest and leaves shouldRetry false.
     */
    static class RequestState {
        HTTPRequest request;
        HTTPException exception;
        HTTPResponse response;
        HTTPRequest interceptedRequest;
        boolean shouldRetry;
        boolean runtimeFailed = false;
    }

    private RequestState requestInner(HTTPRequest originalRequest, @NonNull HTTPConnection connection) {
        // This runs outside the try blocks and changes the caller's HTTPRequest in place, before
        // the interceptor copy is made.
        if (originalRequest.getHeaders() == null) {
            originalRequest.setHeaders(new HTTPRequestHeaders());
        }

        if (this.headers != null) {
            originalRequest.getHeaders().addHeaders(this.headers.getHeaders());
        }

        try {
            RequestState state = new RequestState();

            // Delegate headers are added after the client-wide ones, on each attempt.
            if (originalRequest.getHeadersDelegate() != null) {
                LogUtils.d(TAG, "custom headers delegate.");

                Map<String, String> delegateHeaders = originalRequest.getHeadersDelegate().getHeaders();
                originalRequest.getHeaders().addHeaders(delegateHeaders);
            }

            state.request = originalRequest;

            // Interceptors see and may change only the copy; its config, URL, method and headers
            // drive every later step.
            HTTPRequest interceptedRequest = interceptRequest(state);
            state.interceptedRequest = interceptedRequest;

            LogUtils.i(TAG, "Resource api:" + interceptedRequest.getUrl());

            // Read from the intercepted copy, so an interceptor can change the retry decision.
            if (interceptedRequest.getHttpRequestConfig() != null) {
                state.shouldRetry = interceptedRequest.getHttpRequestConfig().isShouldRetry();
            } else {
                state.shouldRetry = DEFAULT_SHOULD_RETRY;
            }

            LogUtils.d(TAG, "request 基础重试机制：" + state.shouldRetry);

            if (interceptedRequest.getUrl() == null) {

                state.exception = new HTTPException(HTTPExceptionCode.INVALID_REQUEST_URL, "domain is null.");
                interceptExcetption(state);
                return state;

            }

            // Only IOException becomes CREATE_REQUEST_FAIL here; a RuntimeException from these
            // calls goes to the outer catch and marks the state runtimeFailed.
            try {
                connection.openConnection(interceptedRequest);
                config(connection, interceptedRequest);
                connection.headers(interceptedRequest.getHeaders().getHeaders());
            } catch (IOException e) {
                state.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL, new Exception("http connect error.", e));
                interceptExcetption(state);
                return state;
            }

            if (!connection.isConnected()) {
                LogUtils.e(TAG, "Connection is closed!");
                state.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL, new Exception("http connect closed."));
                interceptExcetption(state);
                return state;
            }

            // Tells the finally whether a stream body still needs the connection; every other
            // return path, the unsupported-method one included, disconnects.
            boolean streaming = false;
            try {
                // GET, POST, PUT and PATCH map onto list, create, update and patch; any other
                // method, such as DELETE, fails with REQUEST_METHOD_UNSUPPORT before the status is
                // read.
                switch (interceptedRequest.getMethod()) {
                    case "GET":
                        connection.list(interceptedRequest);
                        break;
                    case "POST":
                        connection.create(interceptedRequest);
                        break;
                    case "PUT":
                        connection.update(interceptedRequest);
                        break;
                    case "PATCH":
                        connection.patch(interceptedRequest);
                        break;
                    default:
                        state.exception = new HTTPException(HTTPExceptionCode.REQUEST_METHOD_UNSUPPORT, new Exception("unsupport request " + interceptedRequest.getMethod()));
                        interceptExcetption(state);
                        return state;
                }

                HTTPResponse response = new HTTPResponse();
                int responseCode = connection.getResponseCode();

                response.setCode(responseCode);

                Map<String, List<String>> headers = connection.getHeaderFields();
                response.getHeaders().setOriginalHeaders(headers);
                response.getHeaders().parseHeaderFileds();

                // Only exactly 200 reads the input stream; other codes, 201 and 204 included, take
                // the error-stream branch, where a null or empty stream leaves the response
                // without a body.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    // 读取body 逻辑：下载资源类型以流的形式返回，其余读取为字符串
                    HTTPResponseBody body;
                    String bodyContentType = connection.getContentType();
                    // Substring checks, so a content type with parameters such as a charset suffix
                    // still counts as a stream.
                    boolean isResponseStream = bodyContentType.contains("application/octet-stream") || (bodyContentType.contains("application/gzip"));
                    if (isResponseStream) {
                        LogUtils.d(TAG, "Response is stream.");
                        // 仍然保持ResponseStream 的原则，只将流导出，不做任何处理. 注意 需要HTTPConnection.disconnect
                        HTTPResponseStreamBody streamBody = new HTTPResponseStreamBody(connection.getInputStream(), connection);
                        streaming = true;
                        body = streamBody;

                    } else {
                        HTTPResponseStringBody stringBody = new HTTPResponseStringBody();
                        body = stringBody;
                        stringBody.setBodyBytes(streamToBytes(connection.getInputStream()));
                        stringBody.parseString();
                        LogUtils.d(TAG, "Response is String.");
                    }
                    body.setContentType(connection.getContentType());
                    response.setBody(body);
                } else {
                    // read body from error stream
                    try {
                        byte[] errerData = streamToBytes(connection.getErrorStream());
                        if (errerData != null && errerData.length != 0) {
                            LogUtils.d(TAG, "responseCode:"+ responseCode +",Response is exist.");
                            HTTPResponseBody body;
                            HTTPResponseStringBody stringBody = new HTTPResponseStringBody();
                            body = stringBody;
                            stringBody.setBodyBytes(errerData);
                            stringBody.parseString();
                            body.setContentType(connection.getContentType());
                            response.setBody(body);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "response code is not 200, read body error.", e);
                    }
                }

                state.response = response;
                // An exception from a response interceptor is caught below, so the state then
                // holds both this response and an exception, which counts as a retryable failure.
                interceptResponse(state);

                return state;
            } catch (Exception e) {
                state.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL, new Exception("http read error.", e));
                interceptExcetption(state);
                return state;
            } finally {
                if (!streaming) {
                    connection.disconnect();
                }
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "Exception in network thread.", e);
            RequestState state = new RequestState();
            state.request = originalRequest;
            state.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_RUNTIME_EXCEPTION_FAIL, new Exception("http error for RuntimeException!!", e));
            state.runtimeFailed = true;
            return state;
        }
    }


    /**
     * With a request config, its timeouts are applied as given, and the cache, output and input
     * flags are applied only when the request enables output.
     */
    private void config(HTTPConnection connection, HTTPRequest request) {

        if (request.getHttpRequestConfig() == null) {
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(soTimeout);

        } else {
            connection.setConnectTimeout(request.getHttpRequestConfig().getConnectTimeOut());
            connection.setReadTimeout(request.getHttpRequestConfig().getReadTimeOut());
            if (request.enableDoOutput()) {
                connection.setUseCaches(request.getHttpRequestConfig().isUseCaches());
                connection.setDoOutput(request.getHttpRequestConfig().isDoOutput());
                connection.setDoInput(request.getHttpRequestConfig().isDoInput());
            }
        }
    }

    /**
     * Interceptors are told of the failure in order; if one throws, it is logged and the later
     * ones are skipped, and the state is returned unchanged.
     */
    private void interceptExcetption(RequestState state) {
        try {
            for (HTTPInterceptor interceptor : iggInterceptors) {
                interceptor.interceptException(state.request, state.exception);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "interceptExcetption Exception happend!!!", e);
        }
    }

    private void interceptResponse(RequestState state) {
        for (HTTPInterceptor interceptor : iggInterceptors) {
            interceptor.interceptResponse(state.request, state.response);
        }
    }

    /**
     * Interceptors run in list order on one copy, each seeing the edits of those before it.
     */
    private HTTPRequest interceptRequest(RequestState state) {

        // 拦截器作用于原 request 的副本
        HTTPRequest interceptedRequest = state.request.newBuilder().build();

        for (HTTPInterceptor interceptor : iggInterceptors) {
            interceptor.interceptRequest(interceptedRequest);
        }
        return interceptedRequest;
    }


    /**
     * Only logs: the protocol before and after, and the URL for https requests on SDK levels up to
     * JELLY_BEAN; it ignores responses and exceptions.
     */
    private HTTPInterceptor sslCompatInterceptor = new HTTPInterceptor() {
        @Override
        public void interceptRequest(HTTPRequest request) {
            LogUtils.d(TAG, "pre Protocol:" + request.getUrl().getProtocol());
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                if (TextUtils.equals(request.getUrl().getProtocol(), "https")) {
                    try {

                        LogUtils.d(TAG, "url:" + request.getUrl().toString());

                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                    }
                }
            }
            LogUtils.d(TAG, "after Protocol:" + request.getUrl().getProtocol());
        }

        @Override
        public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        }

        @Override
        public void interceptException(HTTPRequest request, HTTPException exception) {
        }
    };

    /**
     * Reads in 4096-byte chunks until read returns 0 or less; gives null for a null stream and an
     * empty array for an empty one. Only the byte buffer is closed, not the input stream.
     */
    private byte[] streamToBytes(InputStream in) throws IOException {

        if (in == null) {
            return null;
        }

        byte[] buf = new byte[4096];
        int len = -1;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            while ((len = in.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "", e);

            }
        }
    }

    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        // Appends at the end, so interceptors run in the order added; null is ignored, and an
        // instance added twice runs twice.
        iggInterceptors.add(iggInterceptors.size(), interceptor);
    }

    @Override
    public void removeHTTPInterceptor(HTTPInterceptor interceptor) {
        // Removes only the first occurrence of an instance added more than once.
        iggInterceptors.remove(interceptor);
    }
}
