package com.syvitia.sdk.marketing;

/**
 * Where IGGAdwordsEventReporter takes the game id sent with each event from.
 */
public interface IGGAdwordsEventReporterCompatProxy {

	/**
	 * The only value the reporter takes from this proxy.
	 */
	String getGameId();
}
