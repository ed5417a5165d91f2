package com.syvitia.sdk.account.iggpassport.bean;

/**
 * How the passport page is opened: the in-app web view (Browser) or the IGG game assistant app
 * (Native).
 */
public enum IGGPassportLoginBehavior {
    IGGPassportLoginBehaviorBrowser,
    /**
     * Opening the page this way relies on the game assistant app rather than the web view.
     */
    IGGPassportLoginBehaviorNative
}
