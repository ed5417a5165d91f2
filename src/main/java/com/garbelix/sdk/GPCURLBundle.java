package com.garbelix.sdk;

/**
 * Hands out the URLs of the game's web pages (Kungfu.getPreparedURLBundle); one per process.
 */
public class GPCURLBundle {
    private static GPCURLBundle instance;

    /**
     * Private: the single instance comes from sharedInstance, created once under its lock.
     */
    private GPCURLBundle() {
    }

    public static synchronized GPCURLBundle sharedInstance() {
        if (instance == null) {
            instance = new GPCURLBundle();
        }
        return instance;
    }
}
