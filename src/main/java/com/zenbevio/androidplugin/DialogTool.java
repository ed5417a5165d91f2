/*
 * Builds, but does not show, a one-button AlertDialog; the caller calls show() on the result.
 */
package com.zenbevio.androidplugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs for the one-button message box; the two-button one is IGGSDKUtils.createConfirmDialog.
 */
public class DialogTool {

    public static Dialog createMessageDialog(Context context, String title, String message,
                                             String okBtnText, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okBtnText, okListener);
        // Being cancelable, the dialog can be dismissed with the back key without okListener being
        // called.
        builder.setCancelable(true);

        return builder.create();
    }
}
