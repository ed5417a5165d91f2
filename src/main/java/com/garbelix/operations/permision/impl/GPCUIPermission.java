/*
 * Adds a UI configuration and a generic two-button alert dialog on top of GPCPermission.
 * showDialog turns a GPCPermissionDialogInfo into a dialog inflated from the SDK's own layout. It
 * wires each button to dismiss the dialog and then report to the listener, and sets text and
 * layout direction from the current language before showing.
 */
package com.garbelix.operations.permision.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.i18n.GPCI18NItem;
import com.garbelix.operations.permision.listener.OnPermissionDialogClickListener;
import com.garbelix.operations.permision.ui.GPCPermissionDialogInfo;
import com.garbelix.operations.permision.ui.GPCPermissionUIConfiguration;
import com.garbelix.operations.sdk.R;

public class GPCUIPermission extends GPCPermission {
    /**
     * Set only through setUIConfiguration and null until then, so subclasses that read it must
     * allow for null.
     */
    protected GPCPermissionUIConfiguration configuration;

    public void setUIConfiguration(GPCPermissionUIConfiguration mConfig) {
        this.configuration = mConfig;
    }

    /**
     * Nothing is shown and the listener is never called when dialogInfo is null; null title,
     * message or button texts show as empty strings.
     */
    public void showDialog(Activity activity,
                           GPCPermissionDialogInfo dialogInfo,
                           final OnPermissionDialogClickListener listener) {
        if (dialogInfo == null) return;
        String title = dialogInfo.getTitle() == null ? "" : dialogInfo.getTitle();
        String message = dialogInfo.getMessage() == null ? "" : dialogInfo.getMessage();
        String negative = dialogInfo.getNegativeBtnText() == null ? "" : dialogInfo.getNegativeBtnText();
        String positive = dialogInfo.getPositiveBtnText() == null ? "" : dialogInfo.getPositiveBtnText();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflated with a null parent because the builder takes it as the dialog's content view;
        // the layout must contain tv_title, tv_content, tv_positive and tv_negative, or the calls
        // below throw.
        View view = LayoutInflater.from(activity).inflate(R.layout.ops_dialog_alert_view, null);
        TextView titleTV = view.findViewById(R.id.tv_title);
        TextView msgTV = view.findViewById(R.id.tv_content);
        TextView positiveTV = view.findViewById(R.id.tv_positive);
        TextView negativeTV = view.findViewById(R.id.tv_negative);
        negativeTV.setBackground(activity.getDrawable(R.drawable.ops_a_bg_ripple_gray_bg_white));
        positiveTV.setBackground(activity.getDrawable(R.drawable.ops_a_bg_ripple_gray_bg_white));
        titleTV.setText(title);
        msgTV.setText(message);
        negativeTV.setText(negative);
        positiveTV.setText(positive);
        builder.setView(view);
        // create() runs before the click listeners are set so that each lambda can capture the
        // dialog it dismisses.
        AlertDialog dialog = builder.create();
        negativeTV.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, and the listener must be non-null
            // or the click throws.
            dialog.dismiss();
            listener.negativeButtonClick(dialog);
        });
        positiveTV.setOnClickListener(v -> {
            dialog.dismiss();
            listener.positiveButtonClick(dialog);
        });

        // Only the Arabic locale gets right-to-left; every other locale is set to left-to-right.
        // This runs after create() so that getWindow() returns the dialog's window, and before
        // show().
        if (GPCI18NHelper.getCurrentI18NItem().getLocale().equals(GPCI18NItem.ARB.getLocale())) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            dialog.getWindow().getDecorView().setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            dialog.getWindow().getDecorView().setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        // Outside taps no longer close it, but the back key still cancels by AlertDialog's
        // default, and then neither listener method runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
