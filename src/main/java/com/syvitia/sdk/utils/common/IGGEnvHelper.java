/*
 * Picks one of three URLs per service according to a process-wide environment switch. Each
 * URLCluster holds a dev, test and product URL and reads the switch on every getURL call. A
 * switchEnv call therefore changes every later lookup, but not strings already returned. Unknown
 * environment values fall back to the product URL.
 */
package com.syvitia.sdk.utils.common;

/**
 * Holds the service URLs of each environment.
 */
public final class IGGEnvHelper {
    /**
     * Shared by every URLCluster; it starts at ENV_PRODUCT, so lookups made before any switchEnv
     * return product URLs.
     */
    private static int ENV = 0;

    /**
     * Identifier of default environment. Please avoid modifying anything that will lead to the value of this identifier changes.
     */
    public static final int ENV_PRODUCT = 0;

    /**
     * Identifier of dev-environment.
     */
    public static final int ENV_DEV = 1;

    /**
     * Identifier of test environment.
     */
    public static final int ENV_TEST = 2;

    /**
     * Switches the current environment.
     */
    public static void switchEnv(int env) {
        // No range check here; a value outside 0 to 2 is stored as given and getURL treats it as
        // product.
        ENV = env;
    }

    // - ---------------------------------------------------------------------------------------------------------------
    public static class URLCluster {
        String dev;
        String test;
        String product;

        public URLCluster(String dev, String test, String product) {
            this.dev = dev;
            this.test = test;
            this.product = product;
        }


        public String getURL() {
            if (ENV == ENV_PRODUCT) {
                return product;
            } else if(ENV == ENV_DEV) {
                return dev;
            }else if(ENV == ENV_TEST){
                return test;
            }else {
                // For example, after switchEnv(5) none of the branches above match and this
                // returns the product URL.
                return product;
            }
        }
    }

    private static final URLCluster IGG_PASSPORT_HOST = new URLCluster(
            "https://accounts.staging.example/",
            "https://account.sample-vendor.example/",
            "https://account.sample-vendor.example/");


    /**
     * Format templates: callers must fill the two %s with scenario and timezone, and the audit
     * variant also needs an integer for %d.
     */
    private static final String IGG_PASSPORT_ENTRY_API = "embed/entry?scenario=%s&timezone=%s";
    private static final String IGG_PASSPORT_ENTRY_API_WITH_AUDTING = "embed/entry?scenario=%s&timezone=%s&for_audting=%d";
    private static final String IGG_PASSPORT_RESULT_API = "embed/result";

    public static String getIGGPassportHost() {
        return IGG_PASSPORT_HOST.getURL();
    }

    public static String getIGGPassportAuthURL() {
        // Appends the unformatted template to the host, so the returned string still contains the
        // placeholders.
        return getIGGPassportHost() + IGG_PASSPORT_ENTRY_API;
    }

    public static String getIGGPassportAuthURLWtihAudting() {
        return getIGGPassportHost() + IGG_PASSPORT_ENTRY_API_WITH_AUDTING;
    }

    public static String getIGGPassportResultURL() {
        return getIGGPassportHost() + IGG_PASSPORT_RESULT_API;
    }

    // - ---------------------------------------------------------------------------------------------------------------
    private static final URLCluster HTTPS_STANDBY_CGI = new URLCluster(
            "https://standby-cgi.sample-vendor.example",  // env : dev
            "https://standby-cgi.sample-vendor.example",  // env : test
            "https://standby-cgi.sample-vendor.example"); // env : product

    private static final URLCluster HTTP_STANDBY_CGI = new URLCluster(
            "http://standby-cgi.sample-vendor.example",
            "http://standby-cgi.sample-vendor.example",
            "http://standby-cgi.sample-vendor.example");

    /**
     * Both standby clusters hold the same URL for all three environments, so switchEnv does not
     * change what these two getters return.
     */
    public static String getHTTPSStandbyCGIURL() {
        return HTTPS_STANDBY_CGI.getURL();
    }

    public static String getHTTPStandbyCGIURL() {
        return HTTP_STANDBY_CGI.getURL();
    }
    // - ---------------------------------------------------------------------------------------------------------------
}
