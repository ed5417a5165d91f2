/*
 * Routes every back gesture through one overridable hook, handleOnBackPressed(). On API 33 and
 * above, a BackInvokedCallback built with the window's back dispatcher calls it, and
 * onBackPressed() also consults it. When the hook returns false, the activity finishes or falls
 * back to the default back behaviour.
 */
package com.garbelix.photoselector.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.garbelix.photoselector.util.BackInvokedCallback;

public class BaseActivity extends Activity {
    private BackInvokedCallback backInvokedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 33) {
            backInvokedCallback = new BackInvokedCallback(getOnBackInvokedDispatcher(),new BackInvokedCallback.BackInvokeHandler() {
                @Override
                public void onBackInvoke() {
                    if(!handleOnBackPressed()){
                        BaseActivity.this.finish();
                    }
                }
            });
            backInvokedCallback.onCreate();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(Build.VERSION.SDK_INT >= 33){
            backInvokedCallback.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        if(!handleOnBackPressed()){
            super.onBackPressed();
        }
    }

    /**
     * Subclasses return true when they consumed the back event; the default false means a back
     * press always closes the activity.
     */
    protected boolean handleOnBackPressed(){
        return false;
    }




}
