/*
 * Builds Google OAuth2 scope strings and request codes, and lists the names of the device's
 * registered Google accounts.
 */
package com.syvitia.sdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class IGGGooglePlay {

	public static final String USERINFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
	public static final String EMAIL_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
	/**
	 * The OAUTH2 prefix followed by the profile and email scope URLs, separated by one space.
	 */
	public static final String SCOPES = "oauth2:"
			+ "https://www.googleapis.com/auth/userinfo.profile"
			+ " https://www.googleapis.com/auth/userinfo.email";

	public static final String OAUTH2 = "oauth2:";
	public static final int REQUEST_CODE_LOGIN_REAUTH = 1001;
	public static final int REQUEST_CODE_BIND_REAUTH = 1002;

	/**
	 * Returns one name per com.google account in the order AccountManager lists them, or an empty
	 * array when there are none.
	 */
	public static String[] getLocalRegisteredEmails(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		String[] emails = new String[accounts.length];
		for (int index = 0; index < emails.length; index++) {
			emails[index] = accounts[index].name;
		}
		return emails;
	}
}
