/*
 * Sends a GPCServiceRequest through an HTTPService and hands the outcome to the request's finish
 * listener as one GPCException. call picks get or post by the request method. Each HTTP callback
 * builds a ServiceCallResponse with an HTTP-level code and a business code, and the response
 * listener folds both into the exception. The business code is 0 on HTTP 200 and 6000 on any other
 * status. On a connection error it is 3000, 4000 or the error's own code.
 */
package com.garbelix.sdk.service.request.prefixe;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;

import com.syvitia.sdk.service.request.prefixe.ServiceCallError;
import com.syvitia.sdk.service.request.prefixe.ServiceCallResponse;
import com.syvitia.sdk.service.request.prefixe.ServiceCallResponseListener;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class ServiceCallAGImpl
	implements IServiceCall {

    /**
     * Carries every request; its hosts and headers are whatever the caller configured, as
     * GPCSDKServiceCall does.
     */
    private HTTPService apiGateway;

	public ServiceCallAGImpl(HTTPService apiGateway) {
		this.apiGateway = apiGateway;
	}

	@Override
	public void call(final GPCServiceRequest request) {
		// A null request is dropped and no listener is ever called.
		if (request == null) {
			return;
		}
		GPCServiceRequest.RequestMethod method = request.getMethod();
		String path = request.getPath();
        HashMap<String, String> parameters = request.getParameters();
        HashMap<String, String> heads = request.getHeads();
        GPCServiceRequest.GPCServiceRequestFinishListener requestFinishListener = request.getRequestFinishListener();

		// PUT and PATCH are sent through post as well; a method not listed here sends nothing and
		// never calls the finish listener.
		switch (method) {
		case GET:
			get(path, parameters,heads, getResponseListener(requestFinishListener));
			break;
            case POST:
			case PUT:
			case PATCH:
                post(path, parameters, request.getBody(), heads, getResponseListener(requestFinishListener));
                break;
		}
	}

    private void get(String path, HashMap<String, String> parameters, HashMap<String, String> heads, ServiceCallResponseListener listener) {
        apiGateway.get(path, parameters, heads, null, null, getHTTPServiceCallback(listener));
    }

    private void post(String path, HashMap<String, String> parameters, HashMap<String, String> bodyParams, HashMap<String, String> heads, ServiceCallResponseListener listener) {
        HTTPRequestStringBody body;
        // Without body parameters an empty string body is sent.
        if(bodyParams != null){
            body = new HTTPRequestStringBody(bodyParams);
        }else{
            body = new HTTPRequestStringBody("");
        }
        apiGateway.post(path, heads, parameters, body,  null, null, getHTTPServiceCallback(listener));
    }

	private ServiceCallResponseListener getResponseListener(
		final GPCServiceRequest.GPCServiceRequestFinishListener finishListener) {
		return new ServiceCallResponseListener() {

			@Override
			public void onReponse(ServiceCallResponse response) {
				// The exception is built on success too, with code "0", so the listener always
				// gets a non-null exception. Its underlying exception holds the HTTP status or the
				// HTTP error code.
				if (finishListener != null) {
					GPCException error = GPCException.exception("" + response.error.businessErrorCode);
					error.underlyingException(GPCException.exception("" + response.error.requestError));
					finishListener.onFinished(error, response.data, new GPCServiceRequest.ResponseExtraData(response.error.requestError));
				}
			}
		};
	}

	private HTTPServiceCallback getHTTPServiceCallback(final ServiceCallResponseListener listener) {
		return new HTTPServiceCallback() {

			@Override
			public void onResponse(HTTPRequest request, HTTPResponse response) {
				ServiceCallResponse backendResponse = new ServiceCallResponse();

				// Only 200 counts as success, so 201 or 204 take the fail path; a 404, for
				// example, gives error(404, 6000, "fail") and leaves data null.
				if (response.getCode() == HttpURLConnection.HTTP_OK) {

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
				// A bad URL or an unsupported method keeps 3000, failures to build or run the
				// request become 4000, and any other error uses its own code.
				// GPCStorageErrorCode.generate maps 3000 and 4000 to its network suffix 02, and
				// GPCTranslator.mapException maps 4000 to 250102.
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
						businessCode = errorHTTPResponse.getError().getCode();
						break;
				}

				// The throwable's message, or empty when the error carries none.
				String reason = errorHTTPResponse.getThrowable() != null ? errorHTTPResponse.getThrowable().getMessage() :  "";
				ServiceCallError backendError =
						new ServiceCallError(errorHTTPResponse.getError().getCode(), businessCode, reason);
				ServiceCallResponse backendResponse = new ServiceCallResponse();
				backendResponse.error = backendError;

				listener.onReponse(backendResponse);
			}
		};
	}
}
