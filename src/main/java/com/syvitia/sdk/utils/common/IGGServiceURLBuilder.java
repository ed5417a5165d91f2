/*
 * Declares how a service URL builder exposes its candidate link prefixes and its path, and how a
 * prefix is chosen with a Context.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;

import java.util.List;

/**
 * 用于组装Url。
 */
public interface IGGServiceURLBuilder {
    List<LinkInfo> getPrefixes();
    void setPrefixes(List<LinkInfo> prefixes);
    String getPath();
    void setPath(String path);
    void setPickPrefix(Context context, LinkInfo prefix);
}
