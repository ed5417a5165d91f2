/*
 * Adds an IGG-Ver header naming an API version to requests whose URL path starts with one of the
 * listed path prefixes. Rules are checked in list order and the first match wins, so at most one
 * version header is added per request. Responses and exceptions are ignored.
 */
package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HeaderIGGVerInterceptor implements HTTPInterceptor {
    /**
     * Public, static and mutable, so rules can be added from outside. Matching is a plain prefix
     * test, so "/ums/member" also matches "/ums/memberships".
     */
    public static List<PathVersionRule> targets = new ArrayList<>();

    static {
        targets.add(new PathVersionRule("/ums/member","2.3"));
        targets.add(new PathVersionRule("/ums/policy","1.1"));
        targets.add(new PathVersionRule("/ums/verify","1.0"));
    }

    @Override
    public void interceptRequest(HTTPRequest request) {
        URL url = request.getUrl();
        for (PathVersionRule rule:targets) {
            if (!TextUtils.isEmpty(url.getPath()) && url.getPath().startsWith(rule.pathPrefix)) {
                request.getHeaders().addHeader("IGG-Ver", rule.version);
                break;
            }
        }

    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {

    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {

    }

    private static class PathVersionRule {
        String pathPrefix;
        String version;

        public PathVersionRule(String pathPrefix, String version) {
            this.pathPrefix = pathPrefix;
            this.version = version;
        }
    }
}
