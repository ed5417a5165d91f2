/*
 * Adds an "x-gpc-ver" header with an API version to outgoing requests whose URL path starts with a
 * registered prefix. The shared target list is scanned in insertion order on each request, and
 * only the first match adds a header. Responses and exceptions pass through untouched.
 */
package com.garbelix.operations.migrate.service.interceptors;

import android.text.TextUtils;

import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HeaderIGXVerInterceptor implements HTTPInterceptor {

    /**
     * This list is public and static, so an entry added anywhere affects every request. An earlier
     * entry wins over a later one whose prefix overlaps it.
     */
    public static List<PathVersion> targets = new ArrayList<>();

    static {
        targets.add(new PathVersion("/ums/member", "2.4"));
        targets.add(new PathVersion("/ums/policy", "1.1"));
        targets.add(new PathVersion("/ums/verify", "2.1"));
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {
    }

    @Override
    public void interceptRequest(HTTPRequest request) {
        URL url = request.getUrl();
        for (PathVersion target : targets) {
            // The test is a plain prefix match. "/ums/verify/code" gets version 2.1, and
            // "/ums/memberlist" would also match "/ums/member" and get 2.4.
            if (!TextUtils.isEmpty(url.getPath()) && url.getPath().startsWith(target.path)) {
                request.getHeaders().addHeader("x-gpc-ver", target.version);
                break;
            }
        }
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
    }

    public static class PathVersion {
        public String path;
        public String version;

        public PathVersion(String path, String version) {
            this.path = path;
            this.version = version;
        }
    }
}
