/*
 * Integer result codes for router messages: 200 means success, 1 is a general failure, and 20001
 * to 20006 name specific input errors, such as empty data or a JSON format error.
 */
package com.garbelix.operations.migrate.utils.modules.router;

public class MessageRouterCode {

    public static final int CODE_SUCCESS = 200;

    public static final int CODE_FAIL = 1;

    public final static int CODE_EMPTY_DATA = 20001;

    public final static int CODE_EMPTY_OBJ = 20002;

    public final static int CODE_INVALID_UID = 20003;

    public final static int CODE_INVALID_ROUTER = 20004;

    public final static int CODE_JSON_FORMAT_ERROR = 20005;

    public final static int CODE_UNSUPPORTED_PAYLOAD_TYPE = 20006;
}
