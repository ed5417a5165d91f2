package com.garbelix.sdk.utils.modules.matcher.domain;

/**
 * Root domain of a URL; the same contract as the IGG tree's domain.
 */
public interface IURLDomain extends com.syvitia.sdk.utils.modules.matcher.domain.IURLDomain {
}
