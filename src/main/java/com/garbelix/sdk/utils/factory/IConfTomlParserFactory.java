package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.utils.modules.familyurl.IParser;

/**
 * 为适配 conf toml 解析器使用.
 */
public interface IConfTomlParserFactory {
  /**
   * Each call is expected to return a parser ready for one conf toml parse.
   */
  IParser createConfTomlParser();
}
