package com.garbelix.sdk.utils.modules.familyurl;

import java.util.Map;

/**
 * Parses the SDK conf toml text into its tables: each [table] becomes a nested map, keys outside
 * any table sit at the top level. Values are String, Long, Double, Boolean or List.
 */
public interface IParser {

    Map<String, Object> parse(String content) throws Exception;
}
