/*
 * Contract for CGI request senders. Two methods choose how the JSON result is unwrapped, while the
 * post and get overloads deliver the whole parsed reply and differ only in whether timeouts and a
 * header delegate are supplied.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;

public interface ICGIService {
    /**
     * Every method returns void; results arrive only through the listener.
     */
    void postWithFlatStruct(String url, HashMap<String, String> params, int connectTimeout, int readTimeout, HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener cgiRequestListener);
    void getWithUnflatStruct(String url,  HashMap<String, String> params, int connectTimeout, int readTimeout, HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener cgiRequestListener);

    void post(String url, HashMap<String, String> params, CGIRequestListener cgiRequestListener);
    void post(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener cgiRequestListener);
    void post(String url, HashMap<String, String> params, int connectTimeout, int readTimeout, HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener cgiRequestListener);


    void get(String url, HashMap<String, String> params, CGIRequestListener cgiRequestListener);
    void get(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener cgiRequestListener);
    void get(String url, HashMap<String, String> params, int connectTimeout, int readTimeout, HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener cgiRequestListener);
}
