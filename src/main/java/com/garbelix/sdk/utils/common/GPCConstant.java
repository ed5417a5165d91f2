/*
 * Shared constants for the SDK: Base64 key strings, dotted event names, log tags, storage keys,
 * persistence file names and activity request codes. Two members run code. `sIGXDomain` asks
 * `ModulesManager` for the web domain on every call instead of caching it. `DEPRECATED_FIELD`
 * keeps eleven names in shifted, reversed form and rebuilds them each time a getter is called. The
 * values are compile-time constants, so Java inlines them into callers, and changing a value means
 * recompiling the code that uses it.
 */
package com.garbelix.sdk.utils.common;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.domain.IURLDomain;

/**
 * Constants for local use.
 */
final public class GPCConstant {
    /**
     * Encryption key
     *
     */
    public static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvy+yNAQqsGvvmx9QUqM8xmZ6dmzTln6ByDIE2NdPop+oAplXTPTqlauXNYVpzkFFmXv2VRyZzRwQ3q2Re42w34+leleBhNCSUsO/27aNtYAFRdaiy/w2VTS776F2xTPPq79tzPT6Dgp4kbLO2+DZ+W8lZWjUYyGf8YGkR3O9n7aXaSJ/DWqPeYzyoSvkhrrKQ0UdrvuvPuHLgTRQQnFV2SW7AF2m09rYAd1BRljoEC99TIJ5o97nSEiGTDFwEg3DvCxTJHr383r6OZiliIKpCAZgVpc56mj++9uwJ0CzBFoBGzW9W2WsqD1qBQSJLJcIHeE5FN0Geur7FYUmzzEGoQIDAQAB";
    /**
     * Each of KEY, KEY2 and KEY3 has a _PRE_DEBUG counterpart. The strings are used exactly as
     * written, so changing a single character, including padding, gives a different key.
     */
    public static final String KEY_PRE_DEBUG = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1X1I0rI69gTNDF5RtBWZzvrQl1cnv9e552KPwXzo48klqJiBop8TFrUrnZVKDhCtSSXgRtTtW1r6/i8Rc+z8DLuYZKtU4RwUsw3CDu1AKwjEg40ggXYk4Atz3ymgzeYhqqQbU6YNUtRZ0Y+LpGQCJ1xXj4MMoalAQWr/CJ4tLKe9aIubWht9G5GEqmiVz3+ceTPfjSffNS4udLDiBeggK9bmEzCb5eGnUCLXE+psSKNemOTdTUfw3ByY4q+GA4ISb2UDeqebZRzC7sylEyyJQlxOnzh5XzpZNOVkwN7pTRwUodZRRBEF3m4nGEhB7BCt0mvIJQLXR6PlYe8YFuYX4wIDAQAB";

    public static final String KEY2_PRE_DEBUG = "cF9djis+06bbGF2ncFn61Rw1hjAX4x/voOAOtgBQriEBLsHGWV7jEDw48s92JLITJ9fz/GmgNPjMK+Gk38MFOFZwJckZ0l79Um/MlaK3y/SOix8JE8pQ46M67i+2UhfOO8yPynfRXGrf00ltM4I+FLGFsb4Efg2YHAelLsVzoGRN6s7ArPrLLMiU5pQGQZ87tB60Eo+34BYQTpGYZ6Iyl/CEhQ80HzXAWjHnbl5DPnP4uSPTlE3LEo9tXHeJzm8FOywp3/nurHdyXqeOVz7GFKO91T9A/Ci43wDLJ+mMuQaYpqKAeaF+X9j4fcMTEWpiQz4NiYxrFYwCNmCVTaJNrw==";
    public static final String KEY2 = "BYDMF9O4O5QRIZVu/nHyAi6Si1Buib19h5iZJKGo7yQdTDj+h6ewm+Gzl9AGPYkYH6LFoHh9kt5bUDhnqgVZmS+AhkWa+HbUj+RknO0vQGKRtXXm3Rbk3pWKnheZCHInVTNf5EF4AR9WP+0ec6/TbH6snSfoixEBpcxN+AKeko9UawozHIGeRj9I02EBrYOuk8AmxmLdyfkoUQU0XjdL+34CLkA6wrTdnfekB9df6ykKRCDtl1olEVKClo2w3QMH1VdbYFpOPjEWEAsnki1uAR2vH7AqNRaPZ+PriFhCh+EfoGKf7ls3ur8mAkJoIrQYpc6pZyhtSWF6i+DgCJGWrQ==";
    public static final String KEY3_PRE_DEBUG = "WxMroP9X+2KuWPWVP4YWcFsDyM3AqizaEa7um3TUzPdgaUIOBdOpVDSd7hYK7j28tR3EGZRG4lkiGVLW/93IzMspHDEEZ28wkp7W36lxd6c6Zh68v1WM323i6sp92tQefZxklIJR4Xn4UG81lQib97GWgqXOaDDY6IfI43ao3qRxiFqogIIs9/ArQSe4pNST2FtafPR1S4LpQgslaAb59wueAaiNxvE9CIUDiGnCbufJz4wrOBl8FGt5IqtSKjLz/isvZWhHLud21amxVIifiV8FDlhV7Wqa4JxOkHOY9LT9R55n1GKNTBr3huFSOZyzJPEG3Csk/e7nNXRwLMN1rg==";
    public static final String KEY3 = "coqn3OmiZeCjY6liUuQRcS579EO6POIqVHF5g45ZRdUSpROEZMoFtnFL/RE8HJujM98GuPeq6MXLYyew7eYHe9s+5gIqpKetdnGBRA7GfXDBjZbfz06GtPKEzpsC1QrDplAhfBt13u+RjKkaD//ORls09BkzXnQi/DGxRdGlawU2jLWI5NAfsXjTm6lbEMS9YezQ/2ejVeVCSEwtdeV1Sbcu8VkjRJ7ZrzzEnnTI7itwprNpocp8RryUQNeLnMLqXqds4SxxRn95ddtzUhczIVL2XjqvK8bJi8YyL20FM8WhuzwxrP8j/8as0crVl2WaCLiTXr4UY2al+nFdq9Zrbw==";

    /**
     * Default primary configuration file name.
     */
    public static final String DEFAULT_PRIMARY_CONFIG_NAME = "server_config";

    /**
     * SDK install event.
     */
    public static final String EVENT_SDK_INIT_INSTALL = "sdk.init.install";

    /**
     * Event tag for oaid.
     */
    public static final String EVENT_OAID_ELAPSED_TIME = "sdk.oaid.elapsed_time";

    /**
     * account related event.
     */
    public static final String EVENT_API_FAILED = "sdk.api.failed";
    /**
     * These values share the sdk. prefix with the events above. Only the string value reaches
     * callers, so renaming a field is harmless but changing a value changes what gets emitted.
     */
    public static final String EVENT_SSOTOKEN_FAILOVER_FAILED = "sdk.account.ssotoken.failover.failed";
    public static final String EVENT_GAME_SESSION_CREATED = "sdk.game.session.created";

    /**
     * crypto and log events.
     */
    public static final String EVENT_CRYPTO = "sdk.crypto";
    public static final String EVENT_CRYPTO_FLASHBACK = "sdk.crypto.flashback";
    public static final String EVENT_LOGS = "sdk.logs";

    /**
     * payment related event.
     */
    public static final String EVENT_PAYMENT_PAY_FAIL = "sdk.payment.pay.failed";
    /**
     * This value sits directly under sdk.payment rather than under sdk.payment.pay like its
     * neighbour.
     */
    public static final String EVENT_PAYMENT_PAY_INIT_FAIL = "sdk.payment.init.failed";

    /**
     * Agreement signing relevant events.
     */
    public static final String EVENT_AGREEMENTSIGNING_CONSENTMODE_CHECK_API = "sdk.agreementsigning.consentmode.check.api";
    public static final String EVENT_AGREEMENTSIGNING_CONSENTMODE_CHECK_RESULT = "sdk.agreementsigning.consentmode.check.result";
    /**
     * The presigned and signed values leave out the consentmode segment that their field names
     * contain.
     */
    public static final String EVENT_AGREEMENTSIGNING_CONSENTMODE_PRESIGNED = "sdk.agreementsigning.presigned";
    public static final String EVENT_AGREEMENTSIGNING_CONSENTMODE_SIGNED = "sdk.agreementsigning.signed";

    /**
     * payment in app events.
     */
    public static final String LOG_QR_CODE_ERROR = "payment.qrcode.failed";
    /**
     * From here to the debug-mode entry, values have no sdk. prefix and start with their module
     * instead (appconf., payment., debug.).
     */
    public static final String EVENT_LOGS_APPCONFIG_BACKUP_ERROR = "appconf.backup";
    public static final String EVENT_LOGS_APPCONFIG_FALLFLAT_ERROR = "appconf.fallflat";
    public static final String EVENT_LOGS_GAME_ITEMS_BACKUP_ERROR = "payment.items.backup";
    public static final String EVENT_LOGS_GAME_ITEMS_FALLFLAT_ERROR = "payment.items.fallflat";
    public static final String EVENT_LOGS_ITEM_CACHE_ERROR = "payment.itemcache";
    /**
     * Query timing has start, result and stop entries, while consume timing below has only start
     * and stop.
     */
    public static final String EVENT_LOGS_PAYMENT_TIMER_PURCHASE_QUERY_START = "payment.timer.purchase.query.start";
    public static final String EVENT_LOGS_PAYMENT_TIMER_PURCHASE_QUERY_RESULT = "payment.timer.purchase.query.result";
    public static final String EVENT_LOGS_PAYMENT_TIMER_PURCHASE_QUERY_STOP = "payment.timer.purchase.query.stop";
    public static final String EVENT_LOGS_PAYMENT_TIMER_PURCHASE_CONSUME_START = "payment.timer.purchase.consume.start";
    public static final String EVENT_LOGS_PAYMENT_TIMER_PURCHASE_CONSUME_STOP = "payment.timer.purchase.consume.stop";
    /**
     * Queue changes come as an add/remove pair; commit, consume and ack each come as a
     * success/error pair.
     */
    public static final String EVENT_LOGS_PAYMENT_PURCHASE_QUEUE_ADD = "payment.purchase.queue.add";
    public static final String EVENT_LOGS_PAYMENT_PURCHASE_QUEUE_REMOVE = "payment.purchase.queue.remove";
    public static final String EVENT_LOGS_PAYMENT_PURCHASE_COMMIT_SUCCESS = "payment.purchase.commit.success";
    public static final String EVENT_LOGS_PAYMENT_PURCHASE_COMMIT_ERROR = "payment.purchase.commit.error";
    public static final String EVENT_LOGS_PAYMENT_PURCHASE_CONSUME_SUCCESS = "payment.purchase.consume.success";
    public static final String EVENT_LOGS_PAYMENT_PURCHASE_CONSUME_ERROR = "payment.purchase.consume.error";
    public static final String EVENT_LOGS_PAYMENT_PURCHASE_ACK_SUCCESS = "payment.purchase.ack.success";
    public static final String EVENT_LOGS_PAYMENT_PURCHASE_ACK_ERROR = "payment.purchase.ack.error";
    public static final String EVENT_LOGS_DEBUG_MODE = "debug.mode.opened";

    /**
     * GPC SDK Tag
     */
    public static final String TAG_URL_BUNDLE = "GPCSDK_URL_BUNDLE";
    /**
     * The tag values follow no single rule: some start with GPCSDK_, some repeat the field name,
     * and GAME_DEFINED has no prefix.
     */
    public static final String TAG_REALNAME_VERIFICATION = "GPCSDK_REALNAME_VERIFICATION";
    public static final String TAG_UGC = "TAG_UGC";
    public static final String TAG_TSH = "GPCSDK_TSH";
    public static final String TAG_TRANSLATION="GPCSDK_TRANSLATION";
    public static final String TAG_GUARDIAN_VERIFICATION="TAG_GUARDIAN_VERIFICATION";
    public static final String TAG_GAME_DEFINED = "GAME_DEFINED";
    public static final String TAG_STORAGE = "TAG_STORAGE";
    public static final String TAG_AGREEMENT_SIGNING = "TAG_AGREEMENT_SIGNING";
    public static final String TAG_APP_RATING = "GPCSDK_APP_RATING";

    /**
     * Getui storage key for the game id.
     */
    public static final String STORAGE_GETUI_KEY_GAME_ID = "gameId";

    /**
     * real name verification constants value
     */
    public static final String KEY_REALNAME_VERIFICATION_STATE = "RealnameVerificationState";


    // The API sign verification switch.
    public static final String FLAG_IGNORE_APIGATEWAY_DIGEST = "flag_ignore_apigateway_digest";

    public static final String MESSAGE_READ_TYPE="message_read_type";
    public static final String MESSAGE_READ_ID="message_read_id";
    public static final String VI_ALIAS = "8705030532450895";
    /**
     * The header name is lowercase; HTTP header names are case-insensitive, so servers match it
     * regardless of case.
     */
    public static final String HEADER_TRACE_ID = "x-gpc-trace-id";


    /**
     * Domain of the passport pages (password change and reset): the web domain of the local config,
     * read when a page is opened.
     */
    public static final IURLDomain sIGXDomain = new IURLDomain() {
        @Override
        public String domain() {
            // Nothing is stored, so each call returns the domain from the config at that moment
            // rather than at class loading.
            return ModulesManager.getLocalConfigManager().getWebDomain();
        }
    };

    /**
     * Each getter decodes its stored string when called and caches nothing, so repeated calls
     * repeat the work.
     */
    @Deprecated
    public static class DEPRECATED_FIELD {

        /**
         * The P values are stored encoded and are only readable after `getKey`. A new entry has to
         * be written encoded: shift each letter forward by 10 within its case, then reverse the
         * string.
         */
        private final static String P1 = "nSQQS";
        private final static String P2 = "zwkdcowsd_xysccoc_rcobpob_dckv_qqs";
        private final static String P3 = "ns_qqs";
        private final static String P4 = "kdkn_unc_qqs";
        private final static String P5 = "qqs";
        private final static String P6 = "nsqqs";
        private final static String P7 = "oqkccow_oqkbydc_rcez_qqs";
        private final static String P8 = "uckd_imkqov_uncqqs";
        private final static String P9 = "ovsp_NSEomsfon_UNCQQS";
        private final static String P10 = "xysccoc_xsqyv_qqs";
        private final static String P11 = "DBYZCCKZ_QQS";

        /**
         * All eleven getters have the same shape: they pass their own field to `getKey` and return
         * the result.
         */
        public static String getP1() {
            return getKey(P1);
        }

        public static String getP2() {
            return getKey(P2);
        }

        public static String getP3() {
            return getKey(P3);
        }

        public static String getP4() {
            return getKey(P4);
        }

        public static String getP5() {
            return getKey(P5);
        }

        public static String getP6() {
            return getKey(P6);
        }

        public static String getP7() {
            return getKey(P7);
        }

        public static String getP8() {
            return getKey(P8);
        }

        public static String getP9() {
            return getKey(P9);
        }

        public static String getP10() {
            return getKey(P10);
        }

        public static String getP11() {
            return getKey(P11);
        }

        /**
         * This is a pass-through, so every getter ends up in `undod`.
         */
        private static String getKey(String key) {
            return undod(key);
        }

        // Shifts each letter back by 10 and reverses the result.
        private static String undod(String origin) {
            // Worked example for input "Az": 'A' (65) - 10 = 55, which is below 'A', so 26 is
            // added to give 81 ('Q'). 'z' (122) - 10 = 112 ('p'). The builder holds "Qp", and
            // after reversing the result is "pQ".
            char[] chars = origin.toCharArray();
            StringBuilder stringBuilder = new StringBuilder();
            for (char aChar : chars) {
                char res = encrypt(aChar, -10);
                stringBuilder.append(res);
            }
            // The shift works on each character on its own, so reversing before or after shifting
            // gives the same result. Characters other than letters, such as '_', keep their value
            // but move with the reversal.
            return new StringBuffer(stringBuilder.toString()).reverse().toString();
        }

        /**
         * Only ASCII letters are moved, and each keeps its case; digits, underscores and
         * everything else come back unchanged. `offset % 26` keeps the shift between -25 and 25,
         * so at most one ±26 correction brings the value back into range.
         */
        private static char encrypt(char c, int offset) {
            int i = c;
            if (i >= 'a' && i <= 'z') {
                // In Java, -10 % 26 is -10, because the remainder takes the sign of the dividend.
                // With that offset only the wrap-up branch below can fire; the i > 'z' branch
                // applies to positive offsets.
                i += offset % 26;
                if (i < 'a') {
                    i += 26;
                }
                if (i > 'z') {
                    i -= 26;
                }
            } else if (i >= 'A' && i <= 'Z') {
                i += offset % 26;
                if (i < 'A') {
                    i += 26;
                }
                if (i > 'Z') {
                    i -= 26;
                }
            }
            return (char) i;
        }
    }

    /**
     * These two names begin with "_.", unlike the plain key USER_ID between them.
     */
    public static final String PERFORMANCE_SNAPSHOT_NAME = "_.performance_snapshot";
    public static final String USER_ID = "user_id";
    public static final String USER_PREFERENCES_NAME = "_.user_preferences";

    // internal file names
    public static class PERSISTENCE_FILE_NAME {
        /**
         * Some names end in .profile and others have no suffix. Each string is the complete name,
         * so a suffix cannot be added or dropped without pointing at a different store.
         */
        public static final String EVENT_COLLECTION = "event_collection.profile";
        public static final String APP_PROFILE = "app_profile";
        public static final String API_GATEWAY_LINKS = "api_gateway_links.profile";
        public static final String SIGNING_STATUS = "signing_status.profile";



        public static final String OBSCURE_FILE = "obscure_file";


        public static final String LOGIN_SESSION = "gpcsdk_login_session";

        public static final String STORAGE_V2_STATUS = "storage_v2_status";


        public static final String SDK_INITIALIZATION_STATUS = "sdk_initialization_status.profile";
        public static final String DEVICE_EVENT_INFO = "device_event_info.profile";

        public static final String GPC_SDK_DATA = "gpc_sdk_data";
        public static final String APP_CONFIG_FILE = "app_config_file";
        /**
         * This equals `STORAGE_NAME` in `GPCDeviceStorage`, which uses the same string for its
         * local store and its external file, so the two values name the same data.
         */
        public static final String SDK_DEVICEUID_FILE = "gpcsdk_device_file";
        public static final String PUSH_STORAGE_MESSAGE = "gpcsdk_push_storage_message";
        public static final String STORAGE_GETUI_CACHE_NAME = "getui_push_message";
        /**
         * This is the only name with a .tmp suffix.
         */
        public static final String PAYLOAD_INFO_CACHE = "payload_info_cache.tmp";
        public static final String PAYMENT_MESSAGE = "payment_message";
        public static final String SDK_LEGACY_TASK = "gpcsdk_legacy_task";

        public static final String FCM_PUSH_SESSION_INFO = "fcm_push_session_info";


        /**
         * Builds a name for each game. For example, gameId "42" gives
         * "event_collection_volume_42.profile", and a null gameId gives
         * "event_collection_volume_null.profile" through string concatenation.
         */
        public static String EVENT_COLLECTION_VOLUME(String gameId) {
            return "event_collection_volume_" + gameId + ".profile";
        }

        public static String EVENT_COLLECTION_FLUSHING_CYCLE(String gameId) {
            return "event_collection_flushing_cycle_" + gameId + ".profile";
        }


    }

    /**
     * All values lie between 19001 and 19009 and are distinct, so a new request code should use a
     * number outside that set so that no two requests share one.
     */
    public static class ACTIVITY_RESULT_CODE {
        public static final int ACCOUNT_REQUEST_CODE_LOGIN = 19002;
        public static final int ACCOUNT_REQUEST_CODE_BIND = 19003;
        public static final int CASHIER_DESK_PAY_RESULT_CODE_KEY = 19001;
        /**
         * From huawei pay.
         */
        public static final int HUAWEI_PAY_REQ_CODE_BUY = 19005;
        public static final int HUAWEI_PAY_REQ_CODE_LOGIN = 19006;
        /**
         * Each _FOR_INIT code is one more than the code it pairs with: 19007 after 19006, and
         * 19009 after 19008.
         */
        public static final int HUAWEI_PAY_REQ_CODE_LOGIN_FOR_INIT = 19007;
        public static final int HUAWEI_PAY_REQ_CODE_BUYWITHPRICE_CONTINUE = 19008;
        public static final int HUAWEI_PAY_REQ_CODE_BUYWITHPRICE_CONTINUE_FOR_INIT = 19009;
    }
}
