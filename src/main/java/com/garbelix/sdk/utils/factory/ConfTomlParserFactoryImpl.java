/*
 * Supplies the IConfTomlParserFactory for Factory.confTomlParserFactory(): a registered spy wins;
 * otherwise an anonymous factory is built whose createConfTomlParser returns a new
 * AdaptedVersionParser on every call.
 */
package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.utils.modules.familyurl.AdaptedVersionParser;
import com.garbelix.sdk.utils.modules.familyurl.IParser;

public class ConfTomlParserFactoryImpl {
  private static final String TAG = "ConfTomlParserFactoryImpl";

  public IConfTomlParserFactory getConfTomlParserFactory() {
    final IConfTomlParserFactory spyObject =
        ModuleBaseFactory.getSpyObject(IConfTomlParserFactory.class);
    if (spyObject != null) {
      return spyObject;
    }
    // A new anonymous factory is made on every call without a spy, so callers never share one
    // factory object.
    IConfTomlParserFactory confTomlParserFactory =
        new IConfTomlParserFactory() {

          @Override
          public IParser createConfTomlParser() {
            return new AdaptedVersionParser();
          }
        };
    return confTomlParserFactory;
  }
}
