/*
 * Declares a source of several URL strings, which BaseURLsMatcher provides as one URL per matcher
 * it holds.
 */
package com.syvitia.sdk.utils.modules.matcher;

import java.util.List;

/**
 *
 * URLs restoration support.
 *
 */
public interface IURLsMatcher {

    List<String> URLs();
}
