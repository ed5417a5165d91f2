/*
 * Contract for turning app-config metadata JSON into a server list model.
 */
package com.syvitia.sdk.service.helper.prefixengine;

import org.json.JSONObject;

public interface IGGRuleParse {
    ServerListModel parse(JSONObject metaData);
}
