package com.garbelix.sdk.utils.common.webview.core.bean;

import org.json.JSONObject;

/**
 * One call from the page: the handler (method) name, its parameter object and the page function
 * that takes the reply (optional).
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

    public JSONObject getParameter() {
        return parameter;
    }

    /**
     * The object is stored as given, not copied, so later changes to it show through here.
     */
    public void setParameter(JSONObject parameter) {
        this.parameter = parameter;
    }

    public String getResponseHandler() {
        return responseHandler;
    }

    public void setResponseHandler(String responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Prints the whole parameter object and shows unset fields as the text null.
     */
    @Override
    public String toString() {
        return "GPCJavaScriptCaller{handler='" + handler + "', parameter=" + parameter + ", responseHandler='" + responseHandler + "'}";
    }
}
