/*
 * Holds the settings of one service request: method, path, URL builder, headers, query parameters,
 * body and a completion callback. The object is mutable, and its nested Builder fills it in a
 * single step. Builder collects values through chained setters, and build() copies them into a new
 * request. Maps are handed over by reference, except headers that are not a HashMap, which are
 * copied into one. The completion callback reports an error and the raw response text.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class IGGServiceRequest {

    private static final String TAG = "IGGServiceRequest";
    
    /**
     * In the shown code only GET is treated specially; enableDoOutput() treats every other method
     * as sending output.
     */
    public enum RequestMethod{
        POST,
        GET,
        UPDATE,
        PUT,
        PATCH
    };

    public enum RequestType{
        UNFLAT_STRUCT,
        FLAT_STRUCT,
        GENERAL
    };

    /**
     * The getters return the stored map itself, so changes the caller makes later are seen by the
     * request.
     */
    private HashMap<String,String> heads;
    private HashMap<String,String> parameters;
    private HashMap<String,String> body;


    private RequestMethod method;
    /**
     * Consulted only when the method is GET; see enableDoOutput().
     */
    private boolean enableDoOutput;

    private String path;
    private IGGServiceURLBuilder serviceURLBuilder;
    private IGGServiceRequestFinishListener requestFinishListener;

    public IGGServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    public void setServiceURLBuilder(IGGServiceURLBuilder serviceURLBuilder) {
        this.serviceURLBuilder = serviceURLBuilder;
    }


    public HashMap<String, String> getHeads() {
        return heads;
    }

    public void setHeads(HashMap<String, String> heads) {
        this.heads = heads;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public void setEnableDoOutput(boolean enableDoOutput) {
        this.enableDoOutput = enableDoOutput;
    }

    /**
     * For GET, returns the stored flag; for any other method, including a null method, returns
     * true. For example, a GET built without setEnableDoOutput(true) returns false, while a POST
     * returns true regardless of the flag.
     */
    public boolean enableDoOutput(){
        if(method == RequestMethod.GET){
            return    enableDoOutput;
        }else{
            return true;
        }
    }

    public String getPath(){
        return this.path;
    }

    public void setPath(String path){
        this.path = path;
    }

    public IGGServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    public void setRequestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
        this.requestFinishListener = requestFinishListener;
    }

    public HashMap<String,String> getBody(){
        return this.body;
    }

    public void setBody(HashMap<String,String> body){
        this.body = body;
    }
    
    /**
     * Fields start out null or false, and build() may be called with any of them unset, which
     * leaves the matching request fields unset too.
     */
    public static class Builder {
        protected Map<String,String> heads;
        protected HashMap<String,String> parameters;
        protected HashMap<String,String> body;


        protected RequestMethod method;
        protected boolean enableDoOutput;

        protected String path;
        protected IGGServiceURLBuilder serviceURLBuilder;
        protected IGGServiceRequestFinishListener requestFinishListener;

        public Builder() {
        }


        public Builder serviceURLBuilder(IGGServiceURLBuilder serviceURLBuilder){
            this.serviceURLBuilder = serviceURLBuilder;
            return this;
        }

        /**
         * Accepts any Map; build() copies a non-HashMap map so that the request can store a
         * HashMap.
         */
        public Builder heads(Map<String,String> heads){
            this.heads = heads;
            return this;
        }


        public Builder parameters(HashMap<String,String> parameters){
            this.parameters = parameters;
            return this;
        }

        public Builder body(HashMap<String,String> body){
            this.body = body;
            return this;
        }
        
        public Builder method(RequestMethod method){
            this.method = method;
            return this;
        }

        public Builder setEnableDoOutput(boolean enableDoOutput) {
            this.enableDoOutput = enableDoOutput;
            return this;
        }



        public Builder requestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
            this.requestFinishListener = requestFinishListener;
            return this;
        }

        public Builder path(String path){
            this.path = path;
            return this;
        }


        /**
         * Each call creates a new request, so one Builder can produce several requests; all of
         * them share the same parameter and body maps.
         */
        public IGGServiceRequest build() {
            IGGServiceRequest igHttpRequest = new IGGServiceRequest();
            igHttpRequest.setServiceURLBuilder(serviceURLBuilder);
            if(this.heads != null) {
                // A HashMap is stored as the same instance, so later changes to the caller's map
                // show up in the request; other Map types are logged and copied.
                if(this.heads instanceof HashMap) {
                    igHttpRequest.setHeads((HashMap<String,String>)this.heads);
                } else {
                    LogUtils.e(TAG, "heads is not a HashMap!");
                    igHttpRequest.setHeads(new HashMap<String,String>(this.heads));
                }
            }
            igHttpRequest.setParameters(this.parameters);
            igHttpRequest.setBody(body);
            igHttpRequest.setMethod(this.method);
            igHttpRequest.setEnableDoOutput(this.enableDoOutput);
            igHttpRequest.setRequestFinishListener(this.requestFinishListener);
            igHttpRequest.setPath(path);
            return igHttpRequest;
        }
    }
    /**
     * Receives the outcome of a service request as an error object and the response text.
     */
    public interface IGGServiceRequestFinishListener{
        void onFinished(IGGException error,String response);
    }
}
