/*
 * Holds string constants used across the SDK: log tags, local storage and cache names, a flag
 * name, event names, a default config name and message-read keys. The class only groups these
 * values; no code here reads them.
 */
package com.syvitia.sdk.utils.common;

/**
 * Constants IGG SDK which you may use.
 */
public final class IGGConstant {
    public static final String TAG_REALNAME_VERIFICATION = "IGGSDK_REALNAME_VERIFICATION";
    public static final String TAG_STORAGE = "TAG_STORAGE";
    public static final String TAG_TSH = "IGGSDK_TSH";
    public static final String TAG_APP_RATING = "IGGSDK_APP_RATING";
    public static final String TAG_URL_BUNDLE = "IGGSDK_URL_BUNDLE";
    public static final String TAG_GAME_DEFINED = "GAME_DEFINED";
    public static final String STORAGE_GETUI_KEY_GAME_ID = "gameId";
    public static final String STORAGE_GETUI_CACHE_NAME = "getui_push_message";
    public static final String FLAG_IGNORE_APIGATEWAY_DIGEST = "flag_ignore_apigateway_digest";
    public static final String EVENT_API_FAILED = "sdk.api.failed";
    public static final String EVENT_SSOTOKEN_FAILOVER_FAILED = "sdk.accout.ssotoken.failover.failed";
    public static final String DEFAULT_PRIMARY_CONFIG_NAME= "server_config";
    public static final String MESSAGE_READ_ID = "message_read_id";
    public static final String MESSAGE_READ_TYPE = "message_read_type";
}
