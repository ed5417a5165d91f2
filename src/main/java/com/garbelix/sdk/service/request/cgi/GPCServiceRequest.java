/*
 * Holds one CGI request as a mutable bean: header, query-parameter and body maps, a method, an
 * output flag, a path, a URL builder and a finish listener. Requests are put together through the
 * nested Builder. Subclasses such as the API-gateway and UMS builders fill its protected fields in
 * their constructors, and build() then copies those fields onto a new request. The finish listener
 * receives the error, the response text and a ResponseExtraData carrying the status code in a
 * single call.
 */
package com.garbelix.sdk.service.request.cgi;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GPCServiceRequest {

    private static final String TAG = "GPCServiceRequest";
    
    /**
     * Chosen through setMethod; GET is the only value that enableDoOutput() treats specially.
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
     * Null unless set; build() leaves it null when the builder had no heads.
     */
    private HashMap<String,String> heads;
    private HashMap<String,String> parameters;
    private HashMap<String,String> body;


    private RequestMethod method;
    /**
     * Raw flag as set; callers read it through enableDoOutput(), which applies the method rule.
     */
    private boolean enableDoOutput;

    private String path;
    private GPCServiceURLBuilder serviceURLBuilder;
    private GPCServiceRequestFinishListener requestFinishListener;

    public GPCServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    public void setServiceURLBuilder(GPCServiceURLBuilder serviceURLBuilder) {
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
     * Only GET honours the stored flag; every other method, and a null method, returns true, so a
     * POST built with setEnableDoOutput(false) still reports true.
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

    public GPCServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    public void setRequestFinishListener(GPCServiceRequestFinishListener requestFinishListener) {
        this.requestFinishListener = requestFinishListener;
    }

    public HashMap<String,String> getBody(){
        return this.body;
    }

    public void setBody(HashMap<String,String> body){
        this.body = body;
    }
    
    /**
     * Fields are protected so subclass constructors can preset path and serviceURLBuilder; later
     * calls to the chained setters overwrite those presets.
     */
    public static class Builder {
        /**
         * Typed as Map, unlike the other two maps, because build() decides whether to copy it.
         */
        protected Map<String,String> heads;
        protected HashMap<String,String> parameters;
        protected HashMap<String,String> body;


        protected RequestMethod method;
        protected boolean enableDoOutput;

        protected String path;
        protected GPCServiceURLBuilder serviceURLBuilder;
        protected GPCServiceRequestFinishListener requestFinishListener;

        public Builder() {
        }


        public Builder serviceURLBuilder(GPCServiceURLBuilder serviceURLBuilder){
            this.serviceURLBuilder = serviceURLBuilder;
            return this;
        }

        public Builder heads(Map<String,String> heads){
            this.heads = heads;
            return this;
        }


        /**
         * Copied on entry, so later changes to the caller's map do not reach the request; passing
         * null clears it.
         */
        public Builder parameters(Map<String,String> parameters){
            this.parameters = parameters == null ? null : new HashMap<>(parameters);
            return this;
        }

        /**
         * Same copy-on-entry rule as parameters, with null clearing the body.
         */
        public Builder body(Map<String,String> body){
            this.body = body == null ? null : new HashMap<>(body);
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



        public Builder requestFinishListener(GPCServiceRequestFinishListener requestFinishListener) {
            this.requestFinishListener = requestFinishListener;
            return this;
        }

        public Builder path(String path){
            this.path = path;
            return this;
        }


        /**
         * Each call makes a new request from the builder's current fields, but the parameters and
         * body maps are not copied again, so requests built from one builder share them.
         */
        public GPCServiceRequest build() {
            GPCServiceRequest gpcHttpRequest = new GPCServiceRequest();
            gpcHttpRequest.setServiceURLBuilder(serviceURLBuilder);
            if(this.heads != null) {
                // A HashMap is stored as the same instance, so caller edits after build() show up
                // in the request; any other Map, such as a TreeMap, is copied into a new HashMap.
                if(this.heads instanceof HashMap) {
                    gpcHttpRequest.setHeads((HashMap<String,String>)this.heads);
                } else {
                    gpcHttpRequest.setHeads(new HashMap<>(this.heads));
                }
            }
            gpcHttpRequest.setParameters(this.parameters);
            gpcHttpRequest.setBody(body);
            gpcHttpRequest.setMethod(this.method);
            gpcHttpRequest.setEnableDoOutput(this.enableDoOutput);
            gpcHttpRequest.setRequestFinishListener(this.requestFinishListener);
            gpcHttpRequest.setPath(path);
            return gpcHttpRequest;
        }
    }
    public interface GPCServiceRequestFinishListener{
        void onFinished(GPCException error, String response, ResponseExtraData extraData);
    }

    /**
     * What else came with the response: the HTTP status, or the network error code (9xx) when
     * there was no response.
     */
    public static class ResponseExtraData {
        private final int statusCode;

        public ResponseExtraData(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
