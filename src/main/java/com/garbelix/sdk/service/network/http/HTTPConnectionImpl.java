/*
 * Adapts HttpURLConnection to HTTPConnection, holding one underlying connection in a single field
 * that openConnection creates and disconnect clears. A caller opens with a request, applies
 * timeouts, flags and headers, then calls list, create, update or patch to connect and optionally
 * stream the request body, and afterwards reads the response. When the field is null, the setters
 * do nothing and the query methods log a warning and return a placeholder: -1, null or an empty
 * string.
 */
package com.garbelix.sdk.service.network.http;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.util.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;


/**
 * HTTPConnection implementation based on java.net.HttpURLConnection
 */
public class HTTPConnectionImpl implements HTTPConnection {

    public static final String TAG = "HTTPConnection";

    /**
     * The only state: null before openConnection, after a failed open and after disconnect, which
     * is what the null guards test.
     */
    private HttpURLConnection urlConnection = null;

    @Override
    public void openConnection(HTTPRequest request) throws IOException {

        LogUtils.d(TAG,"create android native HttpURLConnection");

        URL url = request.getUrl();

        // If creating the connection or setting the method fails, the field is reset to null
        // before rethrowing, so isConnected reports false and later calls take the null paths
        // instead of using a half-configured connection.
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(request.getMethod());
        } catch (IOException e) {
            urlConnection = null;
            throw e;
        }

    }

    @Override
    public boolean isConnected() {
        // True only means a connection object exists; no network state is checked.
        return urlConnection != null;
    }

    @Override
    public void headers(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        // addRequestProperty appends, so a key already present gains a second value instead of
        // being replaced; this must run before connect, since HttpURLConnection rejects request
        // property changes once connected.
        for (String key : headers.keySet()) {
            urlConnection.addRequestProperty(key, headers.get(key));
        }
        // A UTF-8 Charset is added only when the caller's map did not supply one, e.g. a map with
        // Charset=GBK keeps GBK.
        if (urlConnection.getRequestProperty("Charset") == null) {
            urlConnection.setRequestProperty("Charset",
                    "UTF-8");
        }
    }

    @Override
    public void setDoInput(boolean doInput) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setDoInput(doInput);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setDoOutput(doOutput);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setUseCaches(useCaches);
    }

    @Override
    public void setConnectTimeout(int ms) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setConnectTimeout(ms);
    }

    @Override
    public void setReadTimeout(int ms) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setReadTimeout(ms);
    }

    @Override
    public void list(HTTPRequest httpRequest) throws IOException {
        if (urlConnection == null) {
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return;
        }
        // Connects first and writes a body only when the request enables output; with output off
        // only the method, URL and headers are sent.
        urlConnection.connect();

        if (httpRequest.enableDoOutput() == true) {
            write(httpRequest, httpRequest.getWriteListener());
        }
    }

    @Override
    public void create(HTTPRequest httpRequest) throws IOException {
        if (urlConnection == null) {
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return;
        }
        // Content-Type is taken from the body, so a non-null body is needed here, and it is set
        // before connect because headers cannot change afterwards.
        urlConnection.setRequestProperty("Content-Type",
                httpRequest.getBody().getContentType());

        /**
         * HttpURLConnection : 默认是true
         * */
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();

        write(httpRequest, httpRequest.getWriteListener());
    }

    /**
     * Streams the request body into the connection's output stream, passing the listener so bodies
     * can report progress; any non-IO exception from the body is wrapped in an IOException so
     * callers see one exception type, and the stream is closed in finally whether or not writing
     * succeeded.
     */
    private void write(HTTPRequest httpRequest,HTTPRequestWriteListener writeListener) throws IOException {
        OutputStream out = null;
        try {
            out = urlConnection.getOutputStream();
            httpRequest.getBody().readBytes(out,writeListener);

            out.flush();
        } catch (IOException e) {
            throw e;
        }catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    @Override
    public void update(HTTPRequest httpRequest) throws IOException {

        if (urlConnection == null) {
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return;
        }
        urlConnection.setRequestProperty("Content-Type",
                httpRequest.getBody().getContentType());
        /**
         * HttpURLConnection : 默认是true
         * */
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();

        // Same sequence as write: write the body, flush, wrap non-IO failures in IOException,
        // close in finally.
        OutputStream out = null;
        try {
            out = urlConnection.getOutputStream();
            httpRequest.getBody().readBytes(out,httpRequest.getWriteListener());
            out.flush();
        } catch (IOException e) {
            throw e;
        }catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (out != null) {
                out.close();
            }
        }

    }

    @Override
    public void patch(HTTPRequest httpRequest) throws IOException {
        if (urlConnection == null) {
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return;
        }
        urlConnection.setRequestProperty("Content-Type",
                httpRequest.getBody().getContentType());
        /**
         * HttpURLConnection : 默认是true
         * */
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();

        OutputStream out = null;
        try {
            out = urlConnection.getOutputStream();
            httpRequest.getBody().readBytes(out,httpRequest.getWriteListener());
            out.flush();
        } catch (IOException e) {
            throw e;
        }catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    @Override
    public void disconnect() {
        if (urlConnection == null) {
            return;
        }
        // Clearing the field after disconnecting sends later calls down the null paths and lets
        // openConnection be called again.
        urlConnection.disconnect();
        urlConnection = null;
    }

    @Override
    public int getResponseCode() throws IOException {
        if (urlConnection == null) {
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            // -1 signals that no connection exists, distinct from any real HTTP status.
            return -1;
        }
        return urlConnection.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        if (urlConnection == null) {
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return null;
        }
        return urlConnection.getHeaderFields();
    }

    @Override
    public String getContentType() {
        if (urlConnection == null) {
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            // An empty string is returned when there is no connection; with a connection
            // HttpURLConnection may still return null if the server sent no Content-Type.
            return "";
        }
        return urlConnection.getContentType();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (urlConnection == null) {
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return null;
        }
        return urlConnection.getInputStream();
    }

    @Override
    public InputStream getErrorStream() throws IOException {
        if (urlConnection == null) {
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return null;
        }
        // HttpURLConnection returns null here when there is no error body to read.
        return urlConnection.getErrorStream();
    }

}
