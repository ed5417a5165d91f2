/*
 * Builds storage-platform API URLs for the data-center node given at construction. getAPIURL picks
 * a base host for that node, choosing the TW host by the configured family, and appends the query
 * to it. For a node with no case, the result is the query alone.
 */
package com.syvitia.sdk.utils.common;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;

/**
 * Provides access methods storage platform address.
 */
@Deprecated
public class IGGStorage {
    private IGGSDKConstant.IGGIDC idc;

    public IGGStorage(IGGSDKConstant.IGGIDC idc) {
        this.idc = idc;
    }

    public IGGSDKConstant.IGGIDC getNode() {
        return this.idc;
    }

    /**
     * Example: node SND with query "x" gives IGGURLHelper.getHttpHead() +
     * "snd-storage.service.example/x". Any other node leaves url as "", and a null node makes the
     * switch throw NullPointerException.
     */
    public String getAPIURL(String query) {
        String url = "";

        switch (this.idc) {
            case SND: {
                url = IGGURLHelper.getHttpHead() + "snd-storage.service.example/";
                break;
            }
            case TW: {
                // The family is read from the shared configuration on every call, so a change to
                // the configuration affects the next URL built.
                IGGSDKConstant.IGGFamily family = IGGConfigurationManager.sharedInstance().configuration().getFamily();
                if (family == IGGSDKConstant.IGGFamily.FP) {
                    url = IGGURLHelper.getHttpHead() + "tw-storage.partner.example/";
                } else {
                    url = IGGURLHelper.getHttpHead() + "tw-storage.service.example/";
                }

                break;
            }
            case SG: {
                url = IGGURLHelper.getHttpHead() + "sg-storage.service.example/";
                break;
            }
            case EU: {
                url = IGGURLHelper.getHttpHead() + "eu-storage.service.example/";
                break;
            }
            default:
                break;
        }

        return url + query;
    }
}
