/*
 * Adapts an IServiceCallCommonHeadsBuilder to the IGGSignHeadersBuilder hooks. Header building
 * forwards a decoded url to the wrapped builder, and the request path is the request url with its
 * query and base url removed.
 */
package com.syvitia.sdk.service.request.client;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.request.IGGSignHeadersBuilder;
import com.syvitia.sdk.service.request.prefixe.IServiceCallCommonHeadsBuilder;

import java.net.URLDecoder;
import java.util.Map;

/***
 * 请求头数据填充producer
 */
@Deprecated
public class ServiceClientHeadersBuilder extends IGGSignHeadersBuilder {
    private IServiceCallCommonHeadsBuilder headsBuilder;

    private String baseUrl;
    public ServiceClientHeadersBuilder(String url,IServiceCallCommonHeadsBuilder headsBuilder){
        this.baseUrl =url;
        this.headsBuilder=headsBuilder;
    }

    @Override
    public Map<String, String> buildHeaders(String url, Map<String, String> headers) {
        // Percent-escapes are decoded first, so the wrapped builder sees, for example, "/a%20b" as
        // "/a b".
        String decodeUrl =URLDecoder.decode(url);
        return headsBuilder.build(decodeUrl,headers);
    }

    @Override
    public String getPath(HTTPRequest request) {
        String url =request.getUrl().toString();
        if(url.contains("?")){
            return url.substring(0,url.indexOf("?")).replace(baseUrl,"");
        }
        return url.replace(baseUrl,"");
    }
}
