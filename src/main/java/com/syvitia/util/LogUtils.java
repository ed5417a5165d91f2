/*
 * Static logging front end that wraps each message in an IGGLogEntity and hands it to every
 * adapter in a shared list. The list starts with one unconditional logcat adapter, but init
 * replaces it with an empty list, so after init nothing is output until loadDefaultLogAdapters or
 * addLogAdapter fills it. Call init before loadDefaultLogAdapters, because the logcat and file
 * adapters are built with the context init stores. Convenience methods fix the level or use a tag
 * such as _Flow_ or _HTTP_.
 */
package com.syvitia.util;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.log.adapter.IGGFileLogAdapter;
import com.syvitia.util.log.adapter.IGGLogAdapter;
import com.syvitia.util.log.adapter.IGGLogcatAdapter;
import com.syvitia.util.log.adapter.IGGQALogAdapter;
import com.syvitia.util.log.adapter.IGGUnconditionalLogcatAdapter;
import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.format.IGGLogcatFormat;
import com.syvitia.util.log.format.IGGQALogFormat;

import java.util.ArrayList;
import java.util.List;

public class LogUtils {
    public static final String FOLW_PAYMENT = "Payment";
    public static final String FOLW_LOGIN = "Login";
    public static final String FOLW_INIT_IGGSDK = "Init IGGSDK";

    public static final String MODULE_APPCONF = "AppConf";

    private static Context context;
    private static List<IGGLogAdapter> sLogBridges = new ArrayList<IGGLogAdapter>();

    protected static boolean sIsLoadDefaultLogAdapters = true;

    static {
        sLogBridges = new ArrayList<IGGLogAdapter>();
        sLogBridges.add(new IGGUnconditionalLogcatAdapter(new IGGLogcatFormat()));
    }

    private static boolean sIsDebugMode = false;

    public static void init(Context c) {
        context = c;
        // Drops every adapter added so far, including the one from the static block.
        sLogBridges = new ArrayList<IGGLogAdapter>();
    }

    /**
     * Adds the QA, logcat and file adapters unless turned off through
     * setShadowIsLoadDefaultLogAdapters; earlier loads are not checked, so calling it twice adds
     * each adapter twice.
     */
    public static void loadDefaultLogAdapters() {
        if (!sIsLoadDefaultLogAdapters) {
            return;
        }

        sLogBridges.add(new IGGQALogAdapter(new IGGQALogFormat()));
        sLogBridges.add(new IGGLogcatAdapter(context));
        sLogBridges.add(new IGGFileLogAdapter(context));

    }

    public static void addLogAdapter(IGGLogAdapter logAdapter) {
        sLogBridges.add(logAdapter);
    }

    public static void clearLogAdapters() {
        sLogBridges = new ArrayList<IGGLogAdapter>();
    }

    public static void v(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.VERBOSE, null));
    }

    public static void d(String msg) {
        d("", msg);
    }

    public static void d(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.DEBUG, null));
    }

    public static void i(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.INFO, null));
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(new IGGLogEntity(tag, msg, Log.WARN, tr));
    }

    /**
     * Logs nothing for a null error or one whose isNone() is true.
     */
    public static void e(String tag, IGGException error) {
        if (error != null && !error.isNone()) {
            e(tag, "occurs IGGException:" + error.toString(), null);
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(new IGGLogEntity(tag, msg, Log.ERROR, tr));
    }

    /**
     * Each adapter gets the result of logEntity.clone() rather than the shared entity. An adapter
     * that throws is skipped silently so the rest still log, and the outer catch silences a
     * failure of the loop itself.
     */
    private static void log(IGGLogEntity logEntity) {
        try {
            for (IGGLogAdapter adapter : sLogBridges) {
                try {
                    adapter.log(logEntity.clone());
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    public static void logFlow(String funName, String desc) {
        // For example logFlow("Login", "start") logs "[Login] start" at INFO with tag _Flow_.
        i("_Flow_", String.format("[%s] %s", funName, desc));
    }

    public static void logHTTP(String msg) {
        i("_HTTP_", msg);
    }

    public static void logPay(String msg) {
        i("_PAY_", msg);
    }

    public static void logAccount(String msg) {
        i("_ACCOUNT_", msg);
    }

    /**
     * Only stored and returned here; log() does not read it.
     */
    public static void setDebugMode(boolean isDebug) {
        sIsDebugMode = isDebug;
    }

    public static boolean isDebugMode() {
        return sIsDebugMode;
    }

    public static void setShadowIsLoadDefaultLogAdapters(boolean shadowIsLoadDefaultLogAdapters) {
        sIsLoadDefaultLogAdapters = shadowIsLoadDefaultLogAdapters;
    }

}
