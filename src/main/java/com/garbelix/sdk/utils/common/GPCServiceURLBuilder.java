package com.garbelix.sdk.utils.common;

import android.content.Context;

import com.garbelix.sdk.service.helper.prefixengine.LinkInfo;

import java.util.List;

/**
 * 用于组装Url: the host prefixes to try, in order, and the path to append.
 */
public interface GPCServiceURLBuilder {
    /**
     * Callers try these first to last until one is picked.
     */
    List<LinkInfo> getPrefixes();

    void setPrefixes(List<LinkInfo> prefixes);

    String getPath();

    /**
     * The path is appended to whichever prefix is picked.
     */
    void setPath(String path);

    /**
     * Receives the prefix chosen from getPrefixes, together with a context.
     */
    void setPickPrefix(Context context, LinkInfo prefix);
}
