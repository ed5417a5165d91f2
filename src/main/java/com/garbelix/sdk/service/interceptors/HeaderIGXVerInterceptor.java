/*
 * Tags requests to selected API paths with an x-gpc-ver header carrying the version listed for
 * that path. The static targets list pairs path prefixes with versions, and interceptRequest scans
 * it in order, adding the header for the first prefix the URL path starts with. Responses and
 * errors pass through untouched.
 */
package com.garbelix.sdk.service.interceptors;

import android.text.TextUtils;

import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于给头中添加x-gpc-ver字段，指定特定url对应的版本号
 */
public class HeaderIGXVerInterceptor implements HTTPInterceptor {
    /**
     * 需要指定版本号的url，及对应的版本号内容
     */
    public static List<PathVersion> targets;

    static {
        targets = new ArrayList<>();
        targets.add(new PathVersion("/ums/member", "3.4"));
        targets.add(new PathVersion("/ums/policy", "2.1"));
        targets.add(new PathVersion("/ums/verify", "2.4"));
    }

    @Override
    public void interceptRequest(HTTPRequest request) {
        URL url = request.getUrl();
        // First match wins: a path of /ums/member/info starts with "/ums/member" and gets "3.4".
        // The match is a plain string prefix, so "/ums/memberx" would match too, and if prefixes
        // overlap their order in targets decides the result.
        for (PathVersion pv : targets) {
            if (!TextUtils.isEmpty(url.getPath()) && url.getPath().startsWith(pv.path)) {
                request.getHeaders().addHeader("x-gpc-ver", pv.version);
                break;
            }
        }
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPRequest srcRequest, HTTPResponse response) {
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPRequest srcRequest, HTTPException error) {
    }

    /**
     * 指定url和版本号
     */
    public static class PathVersion {
        /**
         * Compared against URL.getPath(), which has no query string, so an entry should hold only
         * a path.
         */
        public String path;
        public String version;

        public PathVersion(String path, String version) {
            this.path = path;
            this.version = version;
        }
    }

}
