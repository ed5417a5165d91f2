package com.garbelix.operations.web.core.bean;

import org.json.JSONObject;

/**
 * One call from the page: the handler name, its parameters and the page function that takes the
 * answer.
 */
public class GPCJavaScriptCaller {

    private String handler;
    private JSONObject parameter;
    private String responseHandler;

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    /**
     * Null when the page sent no "parameter".
     */
    public JSONObject getParameter() {
        return parameter;
    }

    public void setParameter(JSONObject parameter) {
        this.parameter = parameter;
    }

    public String getResponseHandler() {
        return responseHandler;
    }

    public void setResponseHandler(String responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public String toString() {
        return "GPCJavaScriptCaller{handler='" + handler + "', parameter=" + parameter
                + ", responseHandler='" + responseHandler + "'}";
    }
}
