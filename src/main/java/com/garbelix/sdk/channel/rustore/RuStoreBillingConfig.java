package com.garbelix.sdk.channel.rustore;

/**
 * RuStore payment settings shared by every billing manager: the theme of RuStore's payment sheet,
 * 0 light (the default) or 1 dark.
 */
public class RuStoreBillingConfig {

    /**
     * Any value other than 1 gives the light sheet. The client reads this through its theme
     * provider, so a change applies without recreating the client.
     */
    private static int theme = 0;

    public static synchronized void setTheme(int theme) {
        RuStoreBillingConfig.theme = theme;
    }

    public static synchronized int getTheme() {
        return theme;
    }
}
