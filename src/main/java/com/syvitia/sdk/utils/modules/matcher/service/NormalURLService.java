/*
 * Passes the service name from the constructor through unchanged as the host label before the
 * domain, with none of NodeSerivce's CDN variants.
 */
package com.syvitia.sdk.utils.modules.matcher.service;

/**
 * normal url service
 */
public class NormalURLService implements IURLService {

    protected String serviceName;

    public NormalURLService(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public String service() {
        return serviceName;
    }
}
