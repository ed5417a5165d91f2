/*
 * Keeps two app timestamps, the first-start time and the last login time, in a LocalStorage named
 * "app_profile" as "yyyy-MM-dd HH:mm:ss" strings in US locale. initialize writes the first-start
 * time only if it is not already stored, and then posts FIRST_START_UP. updateLastLoginTime
 * overwrites the login time through setFieldWithEvents, which posts FIRST_LOGIN only when that key
 * did not exist before. The getters parse the stored strings back with the same pattern.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;

import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 记录App的profile的工具类.
 */
public class IGGAppProfile {
    private static final String TAG = "IGGAppProfile";
    private LocalStorage    storage;
    /**
     * Stays false until initialize runs, and becomes true only when that run found no stored
     * creation time and wrote one.
     */
    private boolean         initializedJustNow;

    /**
     * 本地数据单元
     * @param context 上下文
     */
    public IGGAppProfile(Context context) {
        this.storage = new LocalStorage(context , "app_profile");
    }

    /**
     * 初始化.
     */
    public void initialize() {
        initializeCreatedAtField();
        LogUtils.i(TAG, "Finish initializing");
    }

    /**
     * 获取上次登入时间.
     * @return 上次登入时间
     */
    public Date getLastLoginTime() {
        Date time = null;
        try {
            // A ParseException is logged and null is returned, so callers must handle a null Date.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(this.storage.readString("last_logined_time"));
        } catch (ParseException e) {
            LogUtils.e(TAG, "", e);
        }

        return time;
    }

    /**
     * 获取建立time.
     * @return 建立time
     */
    public Date getCreateAtTime() {
        Date time = null;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(this.storage.readString("created_at"));
        } catch (ParseException e) {
            LogUtils.e(TAG, "", e);
        }

        return time;
    }

    /**
     * 更新上次登入时间.
     */
    public void updateLastLoginTime() {
        LogUtils.i(TAG, "The last start time is updated");
        // Only the first-set branch does anything, so FIRST_LOGIN is posted once per stored
        // profile and later logins only overwrite the time.
        setFieldWithEvents(
                "last_logined_time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                new FieldWriteCallback() {
                    @Override
                    public void onFirstSet(String newValue) {
                        ModulesManager.notificationCenter().postNotification(new IGGNotification("FIRST_LOGIN", this));
                    }

                    @Override
                    public void onChanged(String oldValue, String newValue) {

                    }
                });
    }

    /**
     * 是否刚刚完成首次初始化.
     * @return true if this is initializedJustNow, false otherwise
     */
    public boolean isInitializedJustNow() {
        return this.initializedJustNow;
    }

    private void initializeCreatedAtField() {
        // Checks whether the key exists rather than what it holds, so any stored value, even an
        // unparsable one, counts as already initialized.
        if (this.storage.keyExists("created_at")) {
            this.initializedJustNow = false;
        } else {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            // The time is written and the flag is set before the notification, so listeners
            // already see isInitializedJustNow() return true.
            this.storage.writeString("created_at", time);

            this.initializedJustNow = true;
            // 发送首次新增通知
            ModulesManager.notificationCenter().postNotification(new IGGNotification("FIRST_START_UP", this));
        }
    }

    /**
     * The old value is read before it is overwritten, and the callback runs only after the write,
     * so a callback reading storage sees the new value; callback must be non-null.
     */
    public void setFieldWithEvents(String key, String value, FieldWriteCallback callback) {
        if (this.storage.keyExists(key)) {
            String oldValue = this.storage.readString(key);
            this.storage.writeString(key, value);
            callback.onChanged(oldValue, value);
        } else {
            this.storage.writeString(key, value);
            callback.onFirstSet(value);
        }
    }

    /**
     * Lets setFieldWithEvents tell a key's first write apart from later writes.
     */
    private interface FieldWriteCallback {
         void onFirstSet(String newValue);
         void onChanged(String oldValue, String newValue);
    }
}
