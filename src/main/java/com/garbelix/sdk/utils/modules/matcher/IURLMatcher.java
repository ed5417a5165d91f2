package com.garbelix.sdk.utils.modules.matcher;

/**
 * URL restoration support; the same contract as the IGG tree's matcher.
 */
public interface IURLMatcher extends com.syvitia.sdk.utils.modules.matcher.IURLMatcher {
}
