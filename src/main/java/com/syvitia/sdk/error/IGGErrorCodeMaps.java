/*
 * Holds one lookup table per account or verification operation, turning a base service error code
 * kept as a decimal string into an operation-specific error code string. Every table is filled in
 * the static initializer with exactly the keys "3000", "4000" and "6000", matching
 * INVALID_REQUEST_URL, SYSTEM_NETWORK_ERROR and REMOTE_SERVICE_ERROR in
 * UnderlyingErrorCode.ServiceErrorCode. The tables fit IGGException.createException, which looks a
 * table up by the failing exception's getCode() and uses the result for those three codes only;
 * any other base code ends with the caller's default code.
 */
package com.syvitia.sdk.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Only static state: the class initializer fills every table once, before any code can read a
 * field, and JVM class initialization makes those initial puts visible to every thread that later
 * reads them.
 */
public class IGGErrorCodeMaps {

    /**
     * The final modifier fixes only the reference, so the HashMap stays mutable and a put by any
     * caller changes what every later lookup returns; an absent or null key makes get return null,
     * which createException replaces with its default code.
     */
    public static final Map<String, String> REQUEST_BINDING_PROFILE_CODE_MAP = new HashMap<String, String>();

    /**
     * Keys are compared as exact strings against getCode(), while createException's switch parses
     * the same code as an int: a code written "04000" misses every key here yet still reaches the
     * network case, which then carries the caller's default code with situation "32".
     */
    public static final Map<String, String> BIND_THIRDPARTY_ACCOUNT_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> BIND_MOBILE_PHONENUMBER_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> EMAIL_BIND_WITH_PASSWORD_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> GUEST_LOGIN_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> EMAIL_LOGIN_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> CHECK_DEVICE_BIND_STATE_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> CHECK_EMAIL_BIND_STATE_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> CHECK_ALLOW_CHANGE_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP = new HashMap<String, String>();
    public static final Map<String, String> REQUEST_VERIFY_ACCESS_KEY_CODE_MAP = new HashMap<String, String>();
    public static final Map<String, String> REQUEST_ACCOUNT_INFO_CODE_MAP = new HashMap<String, String>();
    public static final Map<String, String> CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP = new HashMap<String, String>();
    public static final Map<String, String> CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP = new HashMap<String, String>();
    public static final Map<String, String> SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP = new HashMap<String, String>();
    public static final Map<String, String> SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP = new HashMap<String, String>();
    public static final Map<String, String> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP = new HashMap<String, String>();
    public static final Map<String, String> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_BINDING_CODE_MAP = new HashMap<String, String>();
    public static final Map<String, String> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CURRENT_CODE_MAP = new HashMap<String, String>();
    public static final Map<String, String> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CONFIRM_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> MODIFY_EMAIL_PASSWORD_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> RESET_EMAIL_PASSWORD_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> SEND_EMAIL_VERIFICATIONCODE_RESET_CODE_MAP = new HashMap<String, String>();

    public static final Map<String, String> REQUEST_AUTH_CODE_FOR_APP_MAP = new HashMap<String, String>();

    /**
     * Static initializers run in textual order, so these inline empty maps exist before the block
     * below fills them.
     */
    public static final Map<String, String> REQUEST_SSO_TOKEN_MAP = new HashMap<String, String>();

    static {

        // 键为基础错误码(3000/4000/6000)，值为对应的IGG错误码
        REQUEST_BINDING_PROFILE_CODE_MAP.put("3000", "111502");
        REQUEST_BINDING_PROFILE_CODE_MAP.put("4000", "111502");
        REQUEST_BINDING_PROFILE_CODE_MAP.put("6000", "111503");

        // As in every table here, keys 3000 and 4000 share one value and 6000 gets the next number
        // up, here 111407 and 111408; createException marks the first with situation "32" and the
        // second with "20", so the resulting code alone tells a network failure from a server one.
        BIND_THIRDPARTY_ACCOUNT_CODE_MAP.put("3000", "111407");
        BIND_THIRDPARTY_ACCOUNT_CODE_MAP.put("4000", "111407");
        BIND_THIRDPARTY_ACCOUNT_CODE_MAP.put("6000", "111408");

        BIND_MOBILE_PHONENUMBER_CODE_MAP.put("3000", "111402");
        BIND_MOBILE_PHONENUMBER_CODE_MAP.put("4000", "111402");
        BIND_MOBILE_PHONENUMBER_CODE_MAP.put("6000", "111403");

        EMAIL_BIND_WITH_PASSWORD_CODE_MAP.put("3000", "111606");
        EMAIL_BIND_WITH_PASSWORD_CODE_MAP.put("4000", "111606");
        EMAIL_BIND_WITH_PASSWORD_CODE_MAP.put("6000", "111607");

        EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP.put("3000", "111611");
        EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP.put("4000", "111611");
        EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP.put("6000", "111612");

        // Traced: a guest-login failure with code "4000" gives get("4000") = "110202" and, through
        // the SYSTEM_NETWORK_ERROR case, a new IGGException with code "110202" and situation "32"
        // wrapping the original; code "6000" gives "110203" with situation "20".
        GUEST_LOGIN_CODE_MAP.put("3000", "110202");
        GUEST_LOGIN_CODE_MAP.put("4000", "110202");
        GUEST_LOGIN_CODE_MAP.put("6000", "110203");

        // A code such as "5000" finds no key, so get returns null and the default code is used;
        // createException's default branch also uses the default code, so adding a 5000 key to any
        // table would change nothing there.
        THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP.put("3000", "110402");
        THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP.put("4000", "110402");
        THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP.put("6000", "110403");

        MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP.put("3000", "111102");
        MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP.put("4000", "111102");
        MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP.put("6000", "111103");

        EMAIL_LOGIN_CODE_MAP.put("3000", "111002");
        EMAIL_LOGIN_CODE_MAP.put("4000", "111002");
        EMAIL_LOGIN_CODE_MAP.put("6000", "111003");

        CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP.put("3000", "110902");
        CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP.put("4000", "110902");
        CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP.put("6000", "110903");

        CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP.put("3000", "111202");
        CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP.put("4000", "111202");
        CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP.put("6000", "111203");

        CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP.put("3000", "110802");
        CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP.put("4000", "110802");
        CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP.put("6000", "110803");

        CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP.put("3000", "110702");
        CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP.put("4000", "110702");
        CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP.put("6000", "110703");

        CHECK_DEVICE_BIND_STATE_CODE_MAP.put("3000", "110602");
        CHECK_DEVICE_BIND_STATE_CODE_MAP.put("4000", "110602");
        CHECK_DEVICE_BIND_STATE_CODE_MAP.put("6000", "110603");

        CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP.put("3000", "110502");
        CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP.put("4000", "110502");
        CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP.put("6000", "110503");

        CHECK_EMAIL_BIND_STATE_CODE_MAP.put("3000", "110302");
        CHECK_EMAIL_BIND_STATE_CODE_MAP.put("4000", "110302");
        CHECK_EMAIL_BIND_STATE_CODE_MAP.put("6000", "110303");

        CHECK_ALLOW_CHANGE_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP.put("3000", "113302");
        CHECK_ALLOW_CHANGE_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP.put("4000", "113302");
        CHECK_ALLOW_CHANGE_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP.put("6000", "113303");

        CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP.put("3000", "111602");
        CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP.put("4000", "111602");
        CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP.put("6000", "111603");

        REQUEST_VERIFY_ACCESS_KEY_CODE_MAP.put("3000", "111902");
        REQUEST_VERIFY_ACCESS_KEY_CODE_MAP.put("4000", "111902");
        REQUEST_VERIFY_ACCESS_KEY_CODE_MAP.put("6000", "111903");

        REQUEST_ACCOUNT_INFO_CODE_MAP.put("3000", "112102");
        REQUEST_ACCOUNT_INFO_CODE_MAP.put("4000", "112102");
        REQUEST_ACCOUNT_INFO_CODE_MAP.put("6000", "112103");
        // From here the tables take consecutive blocks 1122xx through 1132xx in declaration order,
        // each ending in 02 for 3000 and 4000 and in 03 for 6000.
        CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP.put("3000", "112202");
        CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP.put("4000", "112202");
        CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP.put("6000", "112203");
        CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP.put("3000", "112302");
        CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP.put("4000", "112302");
        CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP.put("6000", "112303");
        SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP.put("3000", "112402");
        SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP.put("4000", "112402");
        SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP.put("6000", "112403");
        SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP.put("3000", "112502");
        SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP.put("4000", "112502");
        SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP.put("6000", "112503");

        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP.put("3000", "112602");
        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP.put("4000", "112602");
        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP.put("6000", "112603");
        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_BINDING_CODE_MAP.put("3000", "112702");
        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_BINDING_CODE_MAP.put("4000", "112702");
        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_BINDING_CODE_MAP.put("6000", "112703");
        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CURRENT_CODE_MAP.put("3000", "112802");
        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CURRENT_CODE_MAP.put("4000", "112802");
        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CURRENT_CODE_MAP.put("6000", "112803");
        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CONFIRM_CODE_MAP.put("3000", "112902");
        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CONFIRM_CODE_MAP.put("4000", "112902");
        SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CONFIRM_CODE_MAP.put("6000", "112903");

        MODIFY_EMAIL_PASSWORD_CODE_MAP.put("3000", "113002");
        MODIFY_EMAIL_PASSWORD_CODE_MAP.put("4000", "113002");
        MODIFY_EMAIL_PASSWORD_CODE_MAP.put("6000", "113003");
        RESET_EMAIL_PASSWORD_CODE_MAP.put("3000", "113102");
        RESET_EMAIL_PASSWORD_CODE_MAP.put("4000", "113102");
        RESET_EMAIL_PASSWORD_CODE_MAP.put("6000", "113103");
        SEND_EMAIL_VERIFICATIONCODE_RESET_CODE_MAP.put("3000", "113202");
        SEND_EMAIL_VERIFICATIONCODE_RESET_CODE_MAP.put("4000", "113202");
        SEND_EMAIL_VERIFICATIONCODE_RESET_CODE_MAP.put("6000", "113203");

        // No key repeats within a table; a second put of the same key would overwrite the first,
        // since HashMap keeps the last value written.
        REQUEST_AUTH_CODE_FOR_APP_MAP.put("3000", "113402");
        REQUEST_AUTH_CODE_FOR_APP_MAP.put("4000", "113402");
        REQUEST_AUTH_CODE_FOR_APP_MAP.put("6000", "113403");

        // Values are distinct across all tables in this class, so a resulting code identifies its
        // operation; a new table needs fresh numbers to keep that.
        REQUEST_SSO_TOKEN_MAP.put("3000", "115002");
        REQUEST_SSO_TOKEN_MAP.put("4000", "115002");
        REQUEST_SSO_TOKEN_MAP.put("6000", "115003");

    }
}
