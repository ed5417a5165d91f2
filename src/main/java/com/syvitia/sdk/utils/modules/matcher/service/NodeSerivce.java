/*
 * Derives the first host label of a URL from a base service name and a CDN type, so one service
 * can be reached through different host names. The name and the type are fixed at construction,
 * and the label is worked out again on each service() call.
 */
package com.syvitia.sdk.utils.modules.matcher.service;

import com.syvitia.sdk.IGGSDKConstant;

/**
 * node service
 */
public class NodeSerivce implements IURLService {

    protected IGGSDKConstant.CDNType cdnType;

    protected String originalServiceName;


    public NodeSerivce(IGGSDKConstant.CDNType cdnType, String originalServiceName) {
        this.cdnType = cdnType;
        this.originalServiceName = originalServiceName;
    }

    @Override
    public String service() {

        String value;

        // With base name api, STATIC_ADDRESS gives api, DYNAMIC_ADDRESS gives standby-api and
        // SND_ADDRESS gives api-snd. Any other type falls back to the unchanged name.
        switch (cdnType) {
            case STATIC_ADDRESS:
                value = originalServiceName;
                break;

            case DYNAMIC_ADDRESS:
                value = "standby-" + originalServiceName;
                break;

            case SND_ADDRESS:
                value = originalServiceName + "-snd";
                break;

            default:
                value = originalServiceName;
        }

        return value;
    }
}
