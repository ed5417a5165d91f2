/*
 * Runs a Google account sign-in for the Unity activity and hands the resulting token to a static
 * listener. A static fetch method stores the listener and launches this activity, and onCreate
 * shows a loading dialog. It then starts either Google Sign-In, which yields an ID token, or the
 * legacy account picker, which yields an email used to request an OAuth2 access token on a
 * background thread. The legacy path may pass through a consent screen and retry with the stored
 * email. Each result path ends in onComplete, which notifies the listener and finishes the
 * activity.
 */
package com.syvitia.sdk.unity;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

/**
 * Google Play 账号登录相关
 */
public class GetGoogleAccountTokenProxyActivity extends FragmentActivity {

    private static final String EMAIL_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
    private static final String USERINFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
    private static final String OAUTH2 = "oauth2:";
    /**
     * Scope string for GoogleAuthUtil.getToken: the "oauth2:" prefix followed by the profile and
     * email scopes, separated by a space.
     */
    private static final String SCOPES = OAUTH2 + USERINFO_SCOPE + " " + EMAIL_INFO_SCOPE;
    private static final String TAG = "GetGoogleAccountToken";
    /**
     * Intent extra key read in onCreate; the fetch methods write the same key as a literal, so the
     * two must stay equal.
     */
    private static final String IS_USE_LEGACY = "is_use_legacy";



    private static final int REQ_GET_GOOGLE_ACCOUNT_TOKEN = 55664;
    /**
     * These codes route the results of this activity's own launches in parseResult.
     */
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY = 55665;
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED = 55666;
    private static final int REQUEST_AUTHORIZATION = 55667;
    private GoogleSignInClient googleSignInClient;
    private GoogleSignInOptions gso;

    private String email;

    private ProgressDialog progressDialog;

    private boolean isUseLegacy = false;
    /**
     * Static so the new activity instance can reach it; each fetch call replaces the previous
     * listener.
     */
    private static IGGNativeUtils.GoogleAccountTokenListener sGoogleAccountTokenListener;

    /**
     * Launches this activity from the current Unity activity with the legacy flag set, so onCreate
     * takes the account-picker path.
     */
    public static void fetchTokenLegacy(IGGNativeUtils.GoogleAccountTokenListener listener) {
        sGoogleAccountTokenListener = listener;
        Intent intent = new Intent();
        intent.putExtra("is_use_legacy", true);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    public static void fetchToken(IGGNativeUtils.GoogleAccountTokenListener listener) {
        Log.i("GetGoogleAccountToken", "GetGoogleAccountToken");
        sGoogleAccountTokenListener = listener;
        Intent intent = new Intent();
        intent.putExtra("is_use_legacy", false);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 显示loading
        showLoading();

        isUseLegacy = getIntent().getBooleanExtra(IS_USE_LEGACY, false);
        if (!isUseLegacy) {
            showAccountPicker();
        } else {
            showAccountPickerLegacy();
        }
    }

    private void showLoading() {
        // A fresh dialog is built each time, so the isShowing check passes; hideLoading relies on
        // this field being set here before any result arrives.
        progressDialog = new ProgressDialog(GetGoogleAccountTokenProxyActivity.this);
        if (!progressDialog.isShowing()) {
            progressDialog.show();

        }

    }

    private void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * 比较新的方法去获取google 账号 不需要权限
     */
    private void showAccountPicker() {
        // Requests an ID token and email, so the result handled in getGooleAccountToken carries an
        // ID token rather than an access token.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent intent = googleSignInClient.getSignInIntent();
        startActivityForResult(intent, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED);
    }

    /**
     * 老的方法去获取google账号，需要授权
     */
    private void showAccountPickerLegacy() {
        // Lets the user choose an account of type com.google; the chosen name comes back in the
        // KEY_ACCOUNT_NAME extra.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        startActivityForResult(intent, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("GetGoogleAccountToken", "onActivityResult====" + requestCode + "=====" + resultCode);
        // Dismisses the dialog before routing, since the result may finish the activity or open
        // another screen.
        hideLoading();
        parseResult(requestCode, resultCode, data);

    }


    /**
     * Notifies the listener if one is set, then finishes this activity; failures pass an empty
     * string.
     */
    private void onComplete(boolean success, String accessToken) {
        if (sGoogleAccountTokenListener != null) {
            sGoogleAccountTokenListener.onComplete(success, accessToken);
        }
        finish();
    }

    private void parseResult(int requestCode, int resultCode, Intent data) {
        // Result of the legacy consent screen: on success the token request is retried with the
        // email already stored.
        if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == RESULT_OK) { // 授权成功
                getGooleAccountTokenLegacy();
            } else {
                onComplete(false, "");
            }
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY) {
            if (resultCode == RESULT_OK) {
                // Stores the chosen account name for the background token request, including any
                // retry after consent.
                email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                getGooleAccountTokenLegacy();
            } else {
                onComplete(false, "");
            }
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED) {
            // The result code is not checked here; a cancelled or failed sign-in surfaces as an
            // ApiException from the task.
            getGooleAccountToken(data);
        } else {
            onComplete(false, "");
        }
    }

    /**
     * 处理 GoogleSignInClient 登录界面返回的结果，取出 idToken
     *
     * @param data in param
     */
    private void getGooleAccountToken(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String idToken = account.getIdToken();
            Log.d(TAG, "idToken received: " + !TextUtils.isEmpty(idToken));
            // Signs the client out after the token is read, so the account does not stay signed in
            // for later fetches.
            googleSignInClient.signOut();
            if (!TextUtils.isEmpty(idToken)) {
                onComplete(true, idToken);
                return;
            }
        } catch (ApiException e) {
            Log.e(TAG, "", e);
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
        onComplete(false, "");

    }

    private void getGooleAccountTokenLegacy() {
        // GoogleAuthUtil.getToken must not run on the main thread, so it runs here; onComplete is
        // therefore also called from this thread.
        new Thread(new Runnable() {
            public void run() {
                Log.e(TAG, "getGooleAccountTokenLegacy(email):" + email);
                try {
                    String accessToken = GoogleAuthUtil.getToken(GetGoogleAccountTokenProxyActivity.this, email, SCOPES);
                    Log.i(TAG, "get google play account token received: " + !TextUtils.isEmpty(accessToken));
                    // Removes the token from the local cache so the next getToken call fetches a
                    // new one; the string already read is still reported.
                    GoogleAuthUtil.invalidateToken(GetGoogleAccountTokenProxyActivity.this, accessToken);
                    if (!TextUtils.isEmpty(accessToken)) {
                        onComplete(true, accessToken);
                        return;
                    }
                } catch (UserRecoverableAuthException userAuthEx) {
                    // Start the user recoverable action using the intent returned by getIntent()
                    startActivityForResult(userAuthEx.getIntent(), REQUEST_AUTHORIZATION);
                    // Returns without onComplete, because the consent screen's result comes back
                    // through parseResult as REQUEST_AUTHORIZATION.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on an empty token or any other exception.
                onComplete(false, "");
            }
        }).start();
    }

}
