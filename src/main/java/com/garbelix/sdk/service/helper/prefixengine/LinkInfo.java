package com.garbelix.sdk.service.helper.prefixengine;

/**
 * A host prefix (scheme, host and port) with its timeout; the IGG tree's link.
 */
public class LinkInfo extends com.syvitia.sdk.service.helper.prefixengine.LinkInfo {

    /**
     * Both constructors only pass their arguments to the superclass and add nothing.
     */
    public LinkInfo(String prefix) {
        super(prefix);
    }

    public LinkInfo(String prefix, long timeout) {
        super(prefix, timeout);
    }
}
