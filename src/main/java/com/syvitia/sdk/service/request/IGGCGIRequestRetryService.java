/*
 * Sends CGI GET and POST requests through IGGService and, when an attempt reports an error, walks
 * a fixed fallback chain before answering the caller. Each public entry point builds nested
 * RetryStep objects that say what to send next. The private senders pass each attempt's url,
 * params and RetryStep to onRequestFinished, which either runs that step or delivers the result. A
 * retry keeps the failed attempt's path and query but asks IGGURLHelper.getCGIURL for the URL
 * under index 2, then 3, then 4. The caller's listener is reached only by an attempt that is not
 * followed by another, and useRetry can switch the chain off.
 */
package com.syvitia.sdk.service.request;

import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;

import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class IGGCGIRequestRetryService {

    private static final String TAG = "RequestRetry";

    /**
     * One IGGService made in the constructor carries every attempt of every chain started on this
     * object.
     */
    private IGGService cgiService;

    /**
     * Read by onRequestFinished at each failed attempt, not when a chain starts, so a change also
     * affects chains already in flight. It is true by default, so failures are retried until
     * setUseRetry(false) is called.
     */
    private boolean useRetry = true;

    public IGGCGIRequestRetryService() {
        cgiService = new IGGService();
    }

    /**
     * This interface defines a method to listen to the response result of IGGCGIRequestRetryService.
     */
    public interface IGGRequestListener {

        /**
         * This will be called when do the request.
         *
         * @param error an IGGException; check isOccurred() to know whether some error occurred.
         * @param response exactly response in JSONObject, whether the response contains body or not depends on server side
         * @param responseText exactly response
         */
        void onIGGRequestFinished(IGGException error, JSONObject response, String responseText);
    }

    /**
     * Sends a POST through CGIPostRequest in up to four attempts. The first uses the given url
     * with timeOut and readTimeOut of 5000. The retries use URLs built with index 2 at 3000, index
     * 3 at 5000 and index 4 at 3000. Every step captures the same headers map, while params and
     * listener are handed along by onRequestFinished.
     */
    public void postCGIRequestForUnflatStruct(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, final IGGRequestListener listener) {
        final RetryStep retryStep = new RetryStep(){
            @Override
            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                // The url received here belongs to the attempt that just failed, so only its path
                // and query carry over into the index-2 URL.
                String uri=buildRetryUrl(url, 2);

                RetryStep retryStep2 = new RetryStep(){
                    @Override
                    public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                        String uri=buildRetryUrl(url, 3);

                        RetryStep retryStep2 = new RetryStep(){
                            @Override
                            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                                String uri=buildRetryUrl(url, 4);

                                // Last link: a null RetryStep makes onRequestFinished deliver this
                                // attempt's result, whether it failed or not.
                                postRequest(uri, params, headers, 3000, 3000, listener, null);
                            }
                        };
                        postRequest(uri, params, headers, 5000, 5000, listener, retryStep2);
                    }
                };
                postRequest(uri, params, headers, 3000, 3000, listener, retryStep2);
            }
        };

        // The first attempt goes to the caller's url unchanged. The chain above runs only if this
        // attempt reports an error.
        postRequest(url, params, headers, 5000, 5000, listener, retryStep);
    }

    /**
     * Sends one POST attempt. The HeaderDelegate hands back the captured headers map, and the
     * completion callback routes the result, together with this attempt's url and retryStep, into
     * onRequestFinished, which decides whether the chain goes on.
     */
    private void postRequest(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, int timeOut, int readTimeOut, final IGGRequestListener listener, final RetryStep retryStep) {
        cgiService.CGIPostRequest(url,params, timeOut, readTimeOut, new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException error, JSONObject response, String responseText) {
                onRequestFinished(url, params, listener, error, response, responseText, retryStep);
            }
        });
    }

    /**
     * Same four-attempt chain, indexes and timeouts as the unflat POST, but every attempt goes
     * through postFlatRequest and so through IGGService.CGIPostRequestForFlatStruct.
     */
    public void postCGIRequestForFlatStruct(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, final IGGRequestListener listener) {
        RetryStep retryStep = new RetryStep(){
            @Override
            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                String uri=buildRetryUrl(url, 2);

                RetryStep retryStep2 = new RetryStep(){
                    @Override
                    public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                        String uri=buildRetryUrl(url, 3);

                        RetryStep retryStep2 = new RetryStep(){
                            @Override
                            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                                String uri=buildRetryUrl(url, 4);

                                postFlatRequest(uri, params, headers, 3000, 3000, listener, null);
                            }
                        };
                        postFlatRequest(uri, params, headers, 5000, 5000, listener, retryStep2);
                    }
                };
                postFlatRequest(uri, params, headers, 3000, 3000, listener, retryStep2);
            }
        };

        postFlatRequest(url, params, headers, 5000, 5000, listener, retryStep);
    }

    /**
     * One flat-struct POST attempt, wired to onRequestFinished in the same way as postRequest.
     */
    private void postFlatRequest(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, int timeOut, int readTimeOut, final IGGRequestListener listener,final RetryStep retryStep) {
        cgiService.CGIPostRequestForFlatStruct(url, params, timeOut, readTimeOut, new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException error, JSONObject response, String responseText) {
                onRequestFinished(url, params, listener, error, response, responseText, retryStep);
            }
        });
    }

    /**
     * GET form of the chain, with each attempt sent through getRequest and
     * IGGService.CGIGetRequest.
     */
    public void getCGIRequestForUnflatStruct(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, final IGGRequestListener listener) {
        RetryStep retryStep = new RetryStep(){
            @Override
            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                String uri=buildRetryUrl(url, 2);

                RetryStep retryStep2 = new RetryStep(){
                    @Override
                    public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                        String uri=buildRetryUrl(url, 3);

                        RetryStep retryStep2 = new RetryStep(){
                            @Override
                            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                                String uri=buildRetryUrl(url, 4);

                                getRequest(uri, params, headers, 3000, 3000, listener, null);
                            }
                        };
                        getRequest(uri, params, headers, 5000, 5000, listener, retryStep2);
                    }
                };
                getRequest(uri, params, headers, 3000, 3000, listener, retryStep2);
            }
        };

        getRequest(url, params, headers, 5000, 5000, listener, retryStep);
    }

    /**
     * One GET attempt; its result, url and retryStep go to onRequestFinished.
     */
    private void getRequest(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, int timeOut, int readTimeOut, final IGGRequestListener listener, final RetryStep retryStep) {
        cgiService.CGIGetRequest(url, params, timeOut, readTimeOut, new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException error, JSONObject response, String responseText) {
                onRequestFinished(url, params, listener, error, response, responseText, retryStep);
            }
        });
    }

    /**
     * Each attempt in this chain is sent through getUnflatRequest, which calls
     * IGGService.CGIGetRequestForUnflatStruct. The index and timeout sequence is the same as in
     * the other entry points.
     */
    public void getCGIRequestForFlatStruct(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, final IGGRequestListener listener) {
        RetryStep retryStep = new RetryStep(){
            @Override
            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                String uri=buildRetryUrl(url, 2);

                RetryStep retryStep2 = new RetryStep(){
                    @Override
                    public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                        String uri=buildRetryUrl(url, 3);

                        RetryStep retryStep2 = new RetryStep(){
                            @Override
                            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                                String uri=buildRetryUrl(url, 4);

                                getUnflatRequest(uri, params, headers, 3000, 3000, listener, null);
                            }
                        };
                        getUnflatRequest(uri, params, headers, 5000, 5000, listener, retryStep2);
                    }
                };
                getUnflatRequest(uri, params, headers, 3000, 3000, listener, retryStep2);
            }
        };

        getUnflatRequest(url, params, headers, 5000, 5000, listener, retryStep);
    }

    /**
     * One attempt through CGIGetRequestForUnflatStruct, wired to onRequestFinished like the other
     * senders.
     */
    private void getUnflatRequest(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, int timeOut, int readTimeOut, final IGGRequestListener listener,final RetryStep retryStep) {
        cgiService.CGIGetRequestForUnflatStruct(url, params, timeOut, readTimeOut, new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException error, JSONObject response, String responseText) {
                onRequestFinished(url, params, listener, error, response, responseText, retryStep);
            }
        });
    }

    /**
     * Four-attempt POST chain whose attempts go through generalPostRequest and
     * IGGService.CGIGeneralPostRequest.
     */
    public void postCGIGeneralRequest(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, final IGGRequestListener listener) {
        RetryStep retryStep = new RetryStep(){
            @Override
            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                String uri=buildRetryUrl(url, 2);

                RetryStep retryStep2 = new RetryStep(){
                    @Override
                    public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                        String uri=buildRetryUrl(url, 3);

                        RetryStep retryStep2 = new RetryStep(){
                            @Override
                            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                                String uri=buildRetryUrl(url, 4);

                                generalPostRequest(uri, params, headers, 3000, 3000, listener, null);
                            }
                        };
                        generalPostRequest(uri, params, headers, 5000, 5000, listener, retryStep2);
                    }
                };
                generalPostRequest(uri, params, headers, 3000, 3000, listener, retryStep2);
            }
        };

        generalPostRequest(url, params, headers, 5000, 5000, listener, retryStep);
    }

    /**
     * One general POST attempt, reported back through onRequestFinished.
     */
    private void generalPostRequest(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, int timeOut, int readTimeOut, final IGGRequestListener listener,final RetryStep retryStep) {
        cgiService.CGIGeneralPostRequest(url, params, timeOut, readTimeOut, new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException error, JSONObject response, String responseText) {
                onRequestFinished(url, params, listener, error, response, responseText, retryStep);
            }
        });
    }

    /**
     * Four-attempt GET chain whose attempts go through generalGetRequest and
     * IGGService.CGIGeneralGetRequest.
     */
    public void getCGIGeneralRequest(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, final IGGRequestListener listener) {
        RetryStep retryStep = new RetryStep(){
            @Override
            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                String uri=buildRetryUrl(url, 2);

                RetryStep retryStep2 = new RetryStep(){
                    @Override
                    public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                        String uri=buildRetryUrl(url, 3);

                        RetryStep retryStep2 = new RetryStep(){
                            @Override
                            public void retry(String url, HashMap<String, String> params, IGGRequestListener listener) {
                                String uri=buildRetryUrl(url, 4);

                                generalGetRequest(uri, params, headers, 3000, 3000, listener, null);
                            }
                        };
                        generalGetRequest(uri, params, headers, 5000, 5000, listener, retryStep2);
                    }
                };
                generalGetRequest(uri, params, headers, 3000, 3000, listener, retryStep2);
            }
        };

        generalGetRequest(url, params, headers, 5000, 5000, listener, retryStep);
    }

    /**
     * One general GET attempt, reported back through onRequestFinished.
     */
    private void generalGetRequest(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, int timeOut, int readTimeOut, final IGGRequestListener listener,final RetryStep retryStep) {
        cgiService.CGIGeneralGetRequest(url, params, timeOut, readTimeOut, new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException error, JSONObject response, String responseText) {
                onRequestFinished(url, params, listener, error, response, responseText, retryStep);
            }
        });
    }

    /**
     * Decides after each attempt. If error reports isOccurred, retrying is on and a next step
     * exists, that step runs and nothing is delivered yet. Otherwise the listener gets error,
     * response and responseText exactly as received. The error must not be null, because
     * isOccurred is called on it unconditionally. Example: with useRetry true, if attempts one and
     * two fail and attempt three succeeds, the listener sees only attempt three's success and
     * never the first two errors.
     */
    private void onRequestFinished(String url, HashMap<String, String> params, IGGRequestListener listener, IGGException error, JSONObject response, String responseText, RetryStep retryStep) {
        if(error.isOccurred()) {
           if(useRetry && retryStep != null) {
               retryStep.retry(url, params, listener);
               return;
           }
        }

        // Reached on success, when retrying is off, or on the last step where retryStep is null,
        // so a failed final attempt delivers its own error.
        listener.onIGGRequestFinished(error, response, responseText);
    }

    /**
     * Keeps only the path and query of originURL and asks IGGURLHelper.getCGIURL for the full URL
     * under the given index, so the failed URL's scheme, host and port are dropped. Example: for a
     * URL with path /x/y and query k=1 at index 2, the call is getCGIURL("/x/y?k=1", 2).
     */
    private String buildRetryUrl(final String originURL, int index) {
        try {
            URL url = new URL(originURL);
            String scheme = url.getProtocol();
            String host = url.getHost();
            String path = url.getPath();
            String query = url.getQuery();

            Log.i(TAG,"protocol:"+scheme+",host:"+host+",path:"+path);

            // A null query, meaning the URL has no '?', adds nothing, so no bare '?' is appended
            // to the path.
            String retryURL=IGGURLHelper.getCGIURL(path + (query!=null?"?"+query:""), index);

            Log.i(TAG,"retryURL:"+retryURL);

            return retryURL;
        } catch (Exception e) {
            // On any error, such as originURL not parsing as a URL, the trace is printed and the
            // empty string below is returned. The calling step still sends that string as its
            // request URL.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns the fallback chain on or off. When it is false, the first attempt's result is
     * delivered even if that attempt failed.
     */
    public void setUseRetry(boolean use){
        useRetry=use;
    }

    /**
     * One link of the chain. It receives the failed attempt's url, params and listener and sends
     * the next attempt.
     */
    private interface RetryStep {
        void retry(String url, HashMap<String, String> params, IGGRequestListener listener);
    }
}
