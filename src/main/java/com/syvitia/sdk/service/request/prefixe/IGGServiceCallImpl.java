/*
 * Sends an IGGServiceRequest to a list of URL prefixes, trying them in order until one answers
 * without request error 900, 901 or 902. call() reads the method, path, parameters and headers
 * from the request, and each method helper sends to the first prefix with a PrefixRetryListener.
 * On one of those errors that listener drops the prefix and resends. getAPIGatewayCallback turns
 * every HTTP outcome into a ServiceCallResponse. The listener then records the serving prefix on
 * the URL builder and reports to the request's finish listener, while headers are signed through
 * commonHeadsBuilder and an interceptor adds User-Agent and Charset headers.
 */
package com.syvitia.sdk.service.request.prefixe;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.helper.IGGUserAgentGenerator;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.IGGSignHeadersBuilder;
import com.syvitia.sdk.service.request.api.GenericSingleLinkImpl;
import com.syvitia.sdk.service.request.api.HTTPService;
import com.syvitia.sdk.service.request.api.HTTPServiceCallback;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class IGGServiceCallImpl
    implements IServiceCall {

  /**
   * Callback-style GET and POST entry points taking endpoint, parameters, headers, request type
   * and a finish listener.
   */
  public interface IGGServiceLegacyRequest {

    void legacyGet(String endPoints, HashMap<String, String> parameters,
        HashMap<String, String> heads, IGGServiceRequest.RequestType requestType,
        IGGServiceRequest.IGGServiceRequestFinishListener finishListener);

    void legacyPost(String endPoints, HashMap<String, String> parameters,
        HashMap<String, String> heads, IGGServiceRequest.RequestType requestType,
        IGGServiceRequest.IGGServiceRequestFinishListener finishListener);
  }

  private static final String        TAG = "IGGServiceCall";
  private        HTTPService           httpService;
  private        Context               context;
  /**
   * Read each time headers are signed rather than when the service is created. Because of this,
   * the assignment after create() in the constructor and any later setCommonHeadsBuilder call both
   * apply to requests sent afterwards.
   */
  private IServiceCallCommonHeadsBuilder commonHeadsBuilder;

  public IGGServiceCallImpl(Context context, String gameId, String secretKey) {
    this.context = context;

    this.httpService = GenericSingleLinkImpl.create("", new IGGSignHeadersBuilder() {

      @Override
      public Map<String, String> buildHeaders(String url, Map<String,String> headers) {

        // The signer receives the resource part produced by getResourceFromPath, not the full URL,
        // together with the request headers.
        String currentReourceRequest = getResourceFromPath(url);

        return IGGServiceCallImpl.this.commonHeadsBuilder.build(currentReourceRequest, headers);
      }
    });
    addHTTPInterceptor();
    // Must be set before the first request is sent, since the signing callback above dereferences
    // it at send time.
    this.commonHeadsBuilder =
        new ServiceCallDefaultCommonHeadsBuilder(gameId, secretKey, "2.3");
  }

  /**
   * Registers one interceptor that decorates every outgoing request of httpService.
   */
  private void addHTTPInterceptor() {
    httpService.addHTTPInterceptor(new HTTPInterceptor() {

      @Override
      public void interceptRequest(HTTPRequest request) {
        IGGUserAgentGenerator IGGUserAgentGenerator = new IGGUserAgentGenerator();
        String ua = IGGUserAgentGenerator.generate();

        // An empty user agent is left out rather than sent as a blank header.
        if (!"".equals(ua)) {
          request.getHeaders().addHeader("User-Agent", ua);
        }
        request.getHeaders().addHeader("Charset", "UTF-8");
      }

      // Errors and responses pass through untouched; they are turned into results by the callback
      // from getAPIGatewayCallback.
      @Override
      public void interceptException(HTTPRequest request, HTTPException errorHTTPResponse) {
      }

      @Override
      public void interceptResponse(HTTPRequest request, HTTPResponse httpResponse) {

      }
    });
  }

  /**
   * Replaces the signer used for all later requests; passing null makes the next header build
   * throw.
   */
  public void setCommonHeadsBuilder(IServiceCallCommonHeadsBuilder headsBuilder) {
    this.commonHeadsBuilder = headsBuilder;
  }

  @Override
  public void call(IGGServiceRequest request) {
    // A missing request or URL builder ends the call silently, and the finish listener is never
    // invoked.
    if (request == null || request.getServiceURLBuilder() == null) {
      return;
    }

    IGGServiceRequest.RequestMethod requestMethod = request.getMethod();
    IGGServiceURLBuilder serviceURLBuilder = request.getServiceURLBuilder();
    String                                       path          = serviceURLBuilder.getPath();
    List<LinkInfo> prefixes      = request.getServiceURLBuilder().getPrefixes();
    HashMap<String, String>                      parameters    = request.getParameters();
    HashMap<String, String>                      heads         = request.getHeads();
    IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener =
        request.getRequestFinishListener();

    // With no prefix there is nowhere to send, so again no callback is made.
    if (prefixes == null || prefixes.size() <= 0) {
      return;
    }
    // PATCH goes through the helper named path; a method matching no case sends nothing.
    switch (requestMethod) {
      case GET:
        get(serviceURLBuilder, path, prefixes, parameters, heads, request.enableDoOutput(),
            requestFinishListener);
        break;
      case POST:
        post(serviceURLBuilder, path, prefixes, parameters, heads , requestFinishListener);
        break;
      case PUT:
        put(serviceURLBuilder, path, prefixes, parameters, heads, requestFinishListener);
        break;
      case PATCH:
        path(serviceURLBuilder, path, prefixes, parameters, heads, requestFinishListener);
        break;
    }
  }

  /**
   * Removes every "/client/" from the string, e.g. "/client/login" becomes "login". An empty
   * string, or one without "/client/", yields "".
   */
  private String getResourceFromPath(String path) {
    if (TextUtils.isEmpty(path) || !path.contains("/client/")) {
      return "";
    }

    return path.replace("/client/", "");
  }

  /**
   * The first attempt goes to the head of prefixes; the anonymous listener resends to the new head
   * after a failed prefix is removed.
   */
  private void get(final IGGServiceURLBuilder serviceURLBuilder, final String path,
      final List<LinkInfo> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads,
                   final boolean doOutput,
      final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
    get(prefixes.get(0).getPrefix(), path, parameters, heads, doOutput,
        new PrefixRetryListener(prefixes, requestFinishListener, serviceURLBuilder) {

          @Override
          public void retryWithPrefixes(List<LinkInfo> prefixes) {
            get(prefixes.get(0).getPrefix(), path, parameters, heads, doOutput, this);
          }
        });
  }

  /**
   * HTTP-level retry is disabled, so a failed attempt reports back at once and PrefixRetryListener
   * alone decides whether to try another prefix.
   */
  private HTTPRequestConfig commonHTTPRequestConfig(){
    HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
    builder.shouldRetry(false);

    return builder.build();
  }

  /**
   * One attempt: the URL is the plain concatenation prefix + path, with no separator added;
   * doOutput is not forwarded.
   */
  final void get(String prefix, String path, HashMap<String, String> parameters,
                 HashMap<String, String> heads, boolean doOutput, final ServiceCallResponseListener requestFinishListener) {
    httpService.get(prefix + path, parameters, heads, null, commonHTTPRequestConfig(),
            getAPIGatewayCallback(requestFinishListener));
  }

  /**
   * Same failover flow as the GET helper, sending each attempt through post.
   */
  private void post(final IGGServiceURLBuilder serviceURLBuilder, final String path,
          final List<LinkInfo> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads,
                    final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
    post(prefixes.get(0).getPrefix(), path, parameters, heads,
            new PrefixRetryListener(prefixes, requestFinishListener, serviceURLBuilder) {

              @Override
              public void retryWithPrefixes(List<LinkInfo> prefixes) {
                post(prefixes.get(0).getPrefix(), path, parameters, heads, this);
              }
            });
  }

  final void post(String prefix, String path, HashMap<String, String> parameters, HashMap<String, String>
          heads,final ServiceCallResponseListener requestFinishListener) {
    httpService.post(prefix + path, heads, parameters, null, commonHTTPRequestConfig(), getAPIGatewayCallback(requestFinishListener));
  }

  /**
   * Same failover flow, sending each attempt through put.
   */
  private void put(final IGGServiceURLBuilder serviceURLBuilder, final String path,
          final List<LinkInfo> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads,
                   final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
    put(prefixes.get(0).getPrefix(), path, parameters, heads,
            new PrefixRetryListener(prefixes, requestFinishListener, serviceURLBuilder) {

              @Override
              public void retryWithPrefixes(List<LinkInfo> prefixes) {
                put(prefixes.get(0).getPrefix(), path, parameters, heads, this);
              }
            });
  }

  /**
   * Single attempt for the PUT branch, sent with httpService.post and the same config and callback
   * as post.
   */
  final void put(String prefix, String path, HashMap<String, String> parameters, HashMap<String, String>
          heads,final ServiceCallResponseListener requestFinishListener) {
    httpService.post(prefix + path, heads, parameters, null, commonHTTPRequestConfig(), getAPIGatewayCallback(requestFinishListener));
  }

  /**
   * Same failover flow for PATCH, sending each attempt through the single-attempt path overload.
   */
  private void path(final IGGServiceURLBuilder serviceURLBuilder, final String path,
                    final List<LinkInfo> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads,
                    final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
    path(prefixes.get(0).getPrefix(), path, parameters, heads,
            new PrefixRetryListener(prefixes, requestFinishListener, serviceURLBuilder) {

              @Override
              public void retryWithPrefixes(List<LinkInfo> prefixes) {
                path(prefixes.get(0).getPrefix(), path, parameters, heads, this);
              }
            });
  }

  /**
   * Single attempt for the PATCH branch, also sent with httpService.post.
   */
  final void path(String prefix, String path, HashMap<String, String> parameters, HashMap<String, String>
          heads,final ServiceCallResponseListener requestFinishListener) {
    httpService.post(prefix + path, heads, parameters, null, commonHTTPRequestConfig(), getAPIGatewayCallback(requestFinishListener));
  }

  /**
   * Maps the raw HTTP result onto ServiceCallResponse so PrefixRetryListener can test its error
   * codes.
   */
  private HTTPServiceCallback getAPIGatewayCallback(final ServiceCallResponseListener listener) {
    return new HTTPServiceCallback() {

      @Override
      public void onResponse(HTTPRequest httpRequest, HTTPResponse response) {
        ServiceCallResponse backendResponse = new ServiceCallResponse();

        // Only status 200 counts as success (business code 0, body as data). Any other status,
        // e.g. 404, gets business code 6000 and leaves data null.
        if (response.getCode()==200) {

          ServiceCallError backendError =
              new ServiceCallError(response.getCode(), 0, "success");
          backendResponse.data = response.getBody().getString();
          backendResponse.error = backendError;
        } else {
          ServiceCallError backendError =
              new ServiceCallError(response.getCode(), 6000, "fail");
          backendResponse.error = backendError;
        }

        listener.onReponse(backendResponse);
      }

      @Override
      public void onConnectionError(HTTPRequest request, HTTPException errorHTTPResponse) {
        // Default business code for connection errors, kept for invalid URLs and unsupported
        // methods.
        int businessCode = 3000;

        switch (errorHTTPResponse.getError()) {
          case INVALID_REQUEST_URL:
          case REQUEST_METHOD_UNSUPPORT:
            break;
          case CREATE_REQUEST_FAIL:
          case REQUEST_THROW_EXCEPTION_FAIL:
          case REQUEST_THROW_RUNTIME_EXCEPTION_FAIL:
            businessCode = 4000;
            break;
          default:
            // Any other error kind reuses its own code as the business code.
            businessCode = errorHTTPResponse.getError().getCode();
            break;
        }

        // The throwable's message becomes the reason; with no throwable the reason is "".
        String reason = errorHTTPResponse.getThrowable() != null ? errorHTTPResponse.getThrowable().getMessage() :  "";
        ServiceCallError backendError =
                new ServiceCallError(errorHTTPResponse.getError().getCode(), businessCode, reason);
        ServiceCallResponse backendResponse = new ServiceCallResponse();
        backendResponse.error = backendError;

        listener.onReponse(backendResponse);
      }
    };
  }

  /**
   * True only when the error occurred and its request error is 900, 901 or 902; these are the
   * cases that move on to the next prefix.
   */
  private boolean isNeedRetry(ServiceCallResponse response) {
    return response.error.isOccurred() && (response.error.requestError== 900 ||
            response.error.requestError== 901  ||
            response.error.requestError== 902 );
  }

  /**
   * Exact negation of isNeedRetry: a prefix is kept unless it failed with one of those three
   * codes.
   */
  private boolean canSelectThisPrefixe(ServiceCallResponse response) {

    return !response.error.isOccurred() || !(response.error.requestError== 900 ||
            response.error.requestError== 901  ||
            response.error.requestError== 902 );
  }

  /**
   * Subclasses supply retryWithPrefixes, which must resend to prefixes.get(0) and pass themselves
   * as the listener.
   */
  private abstract  class PrefixRetryListener implements ServiceCallResponseListener {
    /**
     * onReponse removes failed prefixes from this list in place, so its head is always the prefix
     * being tried.
     */
    final  List<LinkInfo>     prefixes;
    final IGGServiceRequest.IGGServiceRequestFinishListener finishListener;
    final  IGGServiceURLBuilder serviceURLBuilder;

    PrefixRetryListener(List<LinkInfo> prefixes,
                        IGGServiceRequest.IGGServiceRequestFinishListener finishListener,
                        IGGServiceURLBuilder serviceURLBuilder) {
      this.prefixes = prefixes;
      this.finishListener = finishListener;
      this.serviceURLBuilder = serviceURLBuilder;
    }

    @Override
    public void onReponse(ServiceCallResponse response) {
      // While more than one prefix remains, a 900 to 902 error moves on; e.g. with three prefixes
      // and error 901, the first is removed and the request is resent to the next.
      if (prefixes.size() > 1) {
        if (isNeedRetry(response)) {
          prefixes.remove(0);
          retryWithPrefixes(prefixes);
        } else {
          // Any other outcome, including other failures, makes this prefix the picked one for the
          // builder and ends the attempts.
          serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
          if (finishListener != null) {
            // An exception is built even on success, from the business code, e.g. "0" for status
            // 200.
            finishListener.onFinished(
                    IGGException.exception("" + response.error.businessErrorCode),
                    response.data);
          }
        }
      } else {
        // On the last prefix there is nothing left to try: it is picked only if it did not fail
        // with 900 to 902, but the finish listener is called either way.
        if (canSelectThisPrefixe(response)) {
          serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
        }
        if (finishListener != null) {
          finishListener.onFinished(
                  IGGException.exception("" + response.error.businessErrorCode),
                  response.data);
        }
      }
    }

    abstract public void retryWithPrefixes(List<LinkInfo> prefixes);
  }
}
