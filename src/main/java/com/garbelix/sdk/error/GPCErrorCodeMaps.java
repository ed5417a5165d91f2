package com.garbelix.sdk.error;

import com.syvitia.sdk.error.IGGErrorCodeMaps;

import java.util.HashMap;
import java.util.Map;

/**
 * The IGG tables, plus the ones only the GPC account flows use.
 */
public class GPCErrorCodeMaps extends IGGErrorCodeMaps {

    public static final Map<String, String> AUTO_BIND_THIRDPARTY_ACCOUNT_CODE_MAP = new HashMap<String, String>();

    static {
        // Keys are string codes. 3000 and 4000 map to one result, so the mapped code cannot tell
        // them apart.
        AUTO_BIND_THIRDPARTY_ACCOUNT_CODE_MAP.put("3000", "116102");
        AUTO_BIND_THIRDPARTY_ACCOUNT_CODE_MAP.put("4000", "116102");
        AUTO_BIND_THIRDPARTY_ACCOUNT_CODE_MAP.put("6000", "116103");
    }
}
