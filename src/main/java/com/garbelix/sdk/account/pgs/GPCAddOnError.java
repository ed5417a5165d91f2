/*
 * String error codes for the PGS add-on, all six digits beginning 117, with the fourth digit
 * grouping them: 0 candidate check, 1 login and bind, 2 resume, 3 bound check, 4 proxy handling.
 * Being strings, they are compared with equals, not ==.
 */
package com.garbelix.sdk.account.pgs;

/**
 * 這個類別用來定義附加module不向上定義成RETURN_CODE的Error Code
 */
public class GPCAddOnError {

	public static final String CHECK_CANDIDATE_FAIL_FOR_GET_PGS_TOKEN = "117001";
	public static final String CHECK_CANDIDATE_FAIL_FOR_CHECK = "117002";
	public static final String AUTO_LOGIN_GUEST_LOGIN_FAIL_FOR_EXPIRE = "117101";
	public static final String LOGIN_PGS_FAIL_FOR_GET_PGS_TOKEN_FAIL = "117102";
	public static final String BIND_PGS_FAIL_FOR_USERID_BIND_YET = "117103";
	public static final String BIND_PGS_FAIL_FOR_PGS_BIND_YET = "117104";
	public static final String BIND_PGS_FAIL_FOR_INIT = "117105";
	public static final String BIND_PGS_FAIL_FOR_CLOSE_BY_APPCONFIG = "117106";
	public static final String BIND_PGS_FAIL_FOR_GET_PGS_TOKEN = "117107";

	public static final String RESUME_FAIL_FOR_GET_PGS_TOKEN = "117201";
	public static final String RESUME_FAIL_FOR_INIT = "117202";
	public static final String RESUME_FAIL_FOR_CLOSE_BY_APPCONFIG = "117203";
	public static final String RESUME_FAIL_FOR_CURRENT_USER_ID_UNBIND_PGS = "117204";

	public static final String HAS_BOUND_CHECK_FAIL_FOR_INIT = "117303";

	/**
	 * The proxy codes form their own 1174xx range, separate from the flow ranges above.
	 */
	public static final String PGS_PROXY_INVALID_RESULT = "117401";
	public static final String PGS_PROXY_HANDLER_EXCEPTION = "117402";
}
