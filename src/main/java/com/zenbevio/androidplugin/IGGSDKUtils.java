/*
 * Static helpers called from the Unity side, each acting on UnityPlayer.currentActivity. They
 * cover Google token fetching, opening URLs, toasts, message boxes with yes/no callbacks, share
 * sheets, checking Play services, resource lookups, price formatting and a consent check.
 * ShowToast posts its work to the UI thread itself. The message-box methods build and show their
 * dialog on the calling thread, and report the user's choice through listener interfaces, not
 * return values.
 */
package com.zenbevio.androidplugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garbelix.sdk.unity.GetGoogleAccountTokenProxyActivity;
import com.unity3d.player.UnityPlayer;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class IGGSDKUtils {

    /**
     * Pass this as iconResId to createConfirmDialog to skip setIcon.
     */
    public static final int NO_ICON = -1;

    public interface TokenListener {
        void onComplete(boolean success, String param);
    }

    public interface VKLoginListener {
        void onSuccess(String accessToken, String userid);

        void onError(int code);
    }

    public static void FetchGoogleToken(TokenListener callback) {
        // Adapts the listener to the proxy activity's callback by method reference, so both
        // arguments pass through unchanged.
        GetGoogleAccountTokenProxyActivity.fetchToken(callback::onComplete);
    }

    public static void FetchVKToken(VKLoginListener callback) {
    }

    public static void OpenBrowser(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Returns false without launching anything when no installed activity can handle the URI,
     * which avoids ActivityNotFoundException. True means the view intent was started.
     */
    public static boolean wakeUpApp(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if (infos != null && infos.size() > 0) {
            UnityPlayer.currentActivity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Toast
     */
    private static Toast toast = null;

    public static void ShowToast(final String text) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(toast == null)
                    toast = Toast.makeText(UnityPlayer.currentActivity, text, Toast.LENGTH_SHORT);
                else
                    toast.setText(text);
                toast.show();
            }
        });
    }

    /**
     * MsgBox
     */
    public interface MsgBoxReturnListener {
        void onComplete(boolean index);
    }

    /**
     * The OK button reports true and the cancel button reports false. The dialog is cancelable, so
     * closing it with back or an outside tap calls neither listener, and the callback may never
     * fire.
     */
    public static void ShowMsgBox(String message, String title, String ok, String cancel, final MsgBoxReturnListener callback) {
        Dialog dialog = createConfirmDialog(UnityPlayer.currentActivity, title, message, ok, cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onComplete(true);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onComplete(false);
            }
        }, -1);
        dialog.show();
    }

    public static void ShowMsgBox(String message, String title, String ok,final MsgBoxReturnListener callback) {
        Dialog dialog = DialogTool.createMessageDialog(UnityPlayer.currentActivity, title, message, ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onComplete(true);
            }
        });
        dialog.show();
    }

    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             String okBtnText, String cancleBtnText, DialogInterface.OnClickListener okListener,
                                             DialogInterface.OnClickListener cancleListener, int iconResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Any other value, including 0, is passed to setIcon.
        if (iconResId != NO_ICON)
            builder.setIcon(iconResId);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okBtnText, okListener);
        builder.setNegativeButton(cancleBtnText, cancleListener);
        builder.setCancelable(true);

        return builder.create();
    }

    /**
     * 分享的功能
     */
    public static void ShareMore(String title,String text,String imagePath){

        Intent share = new Intent(Intent.ACTION_SEND);
        // A non-empty path is parsed as a URI and sent as an image stream; otherwise only text is
        // shared.
        if(imagePath != null && !imagePath.isEmpty()){
            Uri imageUri = Uri.parse(imagePath);

            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
        }else{
            share.setType("text/plain");
        }
        share.putExtra(Intent.EXTRA_TEXT, title);
        share.putExtra(Intent.EXTRA_TEXT, text);

        UnityPlayer.currentActivity.startActivity(Intent.createChooser(share, title));
    }


    public static void ShareText(String title,String text)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, title);
        share.putExtra(Intent.EXTRA_TEXT, text);

        UnityPlayer.currentActivity.startActivity(Intent.createChooser(share, title));
    }

    public static boolean isGooglePlayServicesAvailable() {
        // Any status other than SUCCESS counts as unavailable, even one the user could fix by
        // updating.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        return status == ConnectionResult.SUCCESS;
    }
    
    /**
     * Looks up a resource id by type and name in this app's package. A null context falls back to
     * the current Unity activity. It returns 0 when there is no context or the resource is not
     * found.
     */
    public static int getIdentifier(String type, String name, Context context) {
        if (context == null) {
            context = UnityPlayer.currentActivity;
        }
        if (context != null) {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }
        return 0;
    }

    public static String FormatPrice(String price) {
        // Currency.getInstance throws IllegalArgumentException when the default locale has no
        // country. The currency follows the device region, whatever the price's source.
        Currency currency = Currency.getInstance(Locale.getDefault());
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        numberFormat.setCurrency(currency);
        // price must be a plain decimal string. For example, "4.99" with an en-US default gives
        // "$4.99", and a non-numeric string throws NumberFormatException.
        return numberFormat.format(Double.valueOf(price));
    }

    public static boolean HasConsentGDPR() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity);
        // IABTCF_PurposeConsents is the IAB TCF key that holds one '0' or '1' per purpose, purpose
        // 1 first. A missing key reads as empty and gives false.
        String value = prefs.getString("IABTCF_PurposeConsents", "");
        if(!value.isEmpty()){
            Log.d("ConsentGDPRConsent", value);        
            String oneString = String.valueOf(value.charAt(0));
            Log.d("ConsentGDPROneString", oneString);
            // Only the first purpose is checked: "1011" gives true and "0111" gives false.
            return oneString.equals("1");        
        }
        else{
            return false;
        }      
                   
    }
}
