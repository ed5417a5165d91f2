/*
 * Gets an OAuth token with the profile and email scopes for the account named in the "account"
 * extra. It returns the token to the caller as the "token" extra with result code 3. The blocking
 * GoogleAuthUtil call runs on a worker thread. If Google needs user consent, the consent screen is
 * launched, and a RESULT_OK from it restarts the whole fetch. A cancel there, an empty token or
 * any other exception finishes the activity without a token.
 */
package com.zenbevio.androidplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

public class GoogleAccountTokenActivity extends Activity {
    private static final String TAG = "getGooleAccountToken";
    public static final int REQUEST_AUTHORIZATION = 2;
    String emailSelected;
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content is set, and this activity sets none.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        emailSelected = getIntent().getStringExtra("account");

        Log.e(TAG, "emailSelected" + emailSelected);
        getGooleAccountToken();
    }

    private void getGooleAccountToken() {
        new Thread(new Runnable() {
            public void run() {
                Log.e(TAG, ("getGooleAccountToken"));
                String token;
                try {
                    Log.i(TAG, "email:" + emailSelected);
                    // GoogleAuthUtil.getToken blocks on the network and may not be called on the
                    // main thread, which is why it runs on a worker thread.
                    token = GoogleAuthUtil.getToken(GoogleAccountTokenActivity.this, emailSelected, "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
                    Log.i(TAG, "get google play account token");

                    // Clearing removes the token only from the local cache. The string already
                    // held is still returned, and the next request fetches a fresh one.
                    GoogleAuthUtil.clearToken(GoogleAccountTokenActivity.this, token);

                    Log.i(TAG, "GoogleAuthUtil.invalidateToken");

                } catch (UserRecoverableAuthException e) {
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                    return;
                }
                Log.e(TAG, ("GoogleAuthUtil.getGooleAccountToken"));
                if (!TextUtils.isEmpty(token)) {
                    Intent retIntent = new Intent();
                    retIntent.putExtra("token", token);
                    // Callers must check for result code 3, not RESULT_OK. The failure paths set
                    // no result, so they arrive as RESULT_CANCELED.
                    setResult(3, retIntent);

                    finish();
                } else finish();
            }
        }).start();

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.e(TAG, ("onActivityResult====" + requestCode + "=====" + resultCode));
        if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == RESULT_OK) {
                getGooleAccountToken();
            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
            return;
        }

    }


    private void showToast(final String message) {
        GoogleAccountTokenActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(message);
                }
                toast.show();
            }
        });
    }

}
