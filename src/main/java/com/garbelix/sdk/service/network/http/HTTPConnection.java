/*
 * Declares the operations for one HTTP exchange: open a connection from a request, set timeouts,
 * flags and headers, send it through list, create, update or patch, then read the status, headers,
 * content type and body or error stream, and disconnect. In the implementation shown,
 * configuration goes after opening and before sending.
 */
package com.garbelix.sdk.service.network.http;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HTTPConnection {

    void openConnection(HTTPRequest request) throws IOException;

    void list(HTTPRequest httpRequest) throws IOException;

    void create(HTTPRequest httpRequest) throws IOException;

    void update(HTTPRequest httpRequest) throws IOException;

    void patch(HTTPRequest httpRequest) throws IOException;

    void disconnect();

    boolean isConnected();

    void setConnectTimeout(int timeoutMillis);

    void setReadTimeout(int timeoutMillis);

    void setDoOutput(boolean newValue);

    void setUseCaches(boolean useCaches);

    void setDoInput(boolean doInput);

    void headers(Map<String, String> headers);

    int getResponseCode() throws IOException;

    Map<String, List<String>> getHeaderFields();

    InputStream getInputStream() throws IOException;

    InputStream getErrorStream() throws IOException;

    String getContentType();
}
