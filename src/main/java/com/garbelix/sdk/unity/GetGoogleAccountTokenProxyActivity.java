/*
 * Runs a short-lived activity that gets a Google token for the Unity side and reports it through a
 * static listener. The static fetch methods store the listener and start this activity from
 * Unity's current activity, with an extra that picks one of two paths. onCreate shows a progress
 * dialog and then starts either Google Sign-In, which yields an ID token, or the account picker,
 * which leads to an OAuth token from GoogleAuthUtil on a worker thread. onActivityResult hides the
 * dialog and passes each returning screen to parseResult by request code. Results end in
 * onComplete, which notifies the listener and finishes the activity.
 */
package com.garbelix.sdk.unity;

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
import com.unity3d.player.UnityPlayer;

public class GetGoogleAccountTokenProxyActivity extends FragmentActivity {

    private static final String TAG = "GetGoogleAccountToken";
    /**
     * parseResult uses these request codes to tell which launched screen is returning;
     * REQ_GET_GOOGLE_ACCOUNT_TOKEN is the code the Unity activity receives when this activity
     * finishes.
     */
    private static final int REQUEST_AUTHORIZATION = 55667;
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY = 55665;
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED = 55666;
    private static final String USERINFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
    private static final String EMAIL_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
    /**
     * Builds "oauth2:" followed by the two scope URLs joined by one space, which is the scope
     * format GoogleAuthUtil.getToken accepts.
     */
    private static final String SCOPES = "oauth2:" + USERINFO_SCOPE + " " + EMAIL_INFO_SCOPE;
    private static final int REQ_GET_GOOGLE_ACCOUNT_TOKEN = 55664;
    private static final String OAUTH2 = "oauth2:";
    private static final String IS_USE_LEGACY = "is_use_legacy";

    /**
     * Set once in onCreate from the launching intent's extra.
     */
    private boolean isUseLegacy = false;

    private ProgressDialog progressDialog;

    /**
     * The field is static because the static fetch methods run before Android creates the instance
     * that reports the result; each new fetch replaces the previous listener.
     */
    private static IGGNativeUtils.GoogleAccountTokenListener sGoogleAccountTokenListener;

    private GoogleSignInClient googleSignInClient;

    /**
     * Filled from the account picker result and read by the worker thread; it is kept so that a
     * retry after REQUEST_AUTHORIZATION asks for the same account.
     */
    private String email;

    private GoogleSignInOptions gso;

    /**
     * Starts the legacy path, which picks an account and then requests an OAuth token for the
     * userinfo scopes.
     */
    public static void fetchTokenLegacy(IGGNativeUtils.GoogleAccountTokenListener googleAccountTokenListener) {
        sGoogleAccountTokenListener = googleAccountTokenListener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, true);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    /**
     * Starts the Sign-In path, which returns an ID token instead of an OAuth access token.
     */
    public static void fetchToken(IGGNativeUtils.GoogleAccountTokenListener googleAccountTokenListener) {
        Log.i(TAG, "GetGoogleAccountToken");
        sGoogleAccountTokenListener = googleAccountTokenListener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, false);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading();
        // A missing extra reads as false, so an intent without it takes the Sign-In path.
        isUseLegacy = getIntent().getBooleanExtra(IS_USE_LEGACY, false);
        if (!isUseLegacy) {
            showAccountPicker();
        } else {
            showAccountPickerLegacy();
        }
    }

    private void showLoading() {
        progressDialog = new ProgressDialog(this);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * progressDialog is set in onCreate, which always runs before any activity result arrives.
     */
    private void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showAccountPicker() {
        // The options ask for an ID token and the email; the intent from the client shows Google's
        // account chooser.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED);
    }

    private void showAccountPickerLegacy() {
        // Limits the chooser to accounts of type "com.google", and passing false means it does not
        // force the prompt.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, false, null, null, null, null);
        startActivityForResult(intent, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult====" + requestCode + "=====" + resultCode);
        // The dialog is dismissed before dispatch because any branch of parseResult may finish the
        // activity.
        hideLoading();
        parseResult(requestCode, resultCode, data);
    }

    /**
     * Every result funnels through here, so the listener hears once per call and the activity then
     * closes, returning control to the Unity activity.
     */
    private void onComplete(boolean success, String token) {
        if (sGoogleAccountTokenListener != null) {
            sGoogleAccountTokenListener.onComplete(success, token);
        }
        finish();
    }

    private void parseResult(int requestCode, int resultCode, Intent data) {
        // Authorization granted means the saved email is retried, and a legacy pick stores the
        // email before fetching. The Sign-In code is handled whatever its resultCode, because a
        // cancel surfaces as an ApiException. Anything else, such as a cancelled picker or denied
        // authorization, reports failure with "".
        if (requestCode == REQUEST_AUTHORIZATION && resultCode == RESULT_OK) {
            getGooleAccountTokenLegacy();
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY && resultCode == RESULT_OK) {
            email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            getGooleAccountTokenLegacy();
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED) {
            getGooleAccountToken(data);
        } else {
            onComplete(false, "");
        }
    }

    private void getGooleAccountToken(Intent data) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which goes to
            // the failure report below.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                    .getResult(ApiException.class);
            String idToken = account.getIdToken();
            Log.d(TAG, "idToken received");
            // Signing out drops the cached account, so the next fetch shows the chooser again.
            googleSignInClient.signOut();
            // A null or empty ID token falls through to the failure report.
            if (!TextUtils.isEmpty(idToken)) {
                onComplete(true, idToken);
                return;
            }
        } catch (ApiException e) {
            Log.e(TAG, "", e);
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
        onComplete(false, "");
    }

    private void getGooleAccountTokenLegacy() {
        // GoogleAuthUtil.getToken blocks on the network and must not run on the main thread, so
        // the fetch runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "getGooleAccountTokenLegacy(email):" + email);
                try {
                    String token = GoogleAuthUtil.getToken(GetGoogleAccountTokenProxyActivity.this,
                            email, SCOPES);
                    Log.i(TAG, "get google play account token");
                    // Invalidating clears the token from the cache so a later fetch gets a fresh
                    // one; the string already held is still reported.
                    GoogleAuthUtil.invalidateToken(GetGoogleAccountTokenProxyActivity.this, token);
                    if (!TextUtils.isEmpty(token)) {
                        onComplete(true, token);
                        return;
                    }
                } catch (UserRecoverableAuthException ucme) {
                    // The exception carries a consent screen; its result comes back as
                    // REQUEST_AUTHORIZATION, and parseResult then runs this fetch again.
                    startActivityForResult(ucme.getIntent(), REQUEST_AUTHORIZATION);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onComplete(false, "");
            }
        }).start();
    }
}
