/*
 * Static logging facade that turns each level call into an IGGLogEntity and hands it to every
 * adapter in one shared static list. A static initializer seeds the list with a single
 * unconditional logcat adapter. init stores the context and swaps in an empty list, and
 * loadDefaultLogAdapters then adds the logcat and file adapters built from that context, so init
 * must run first. The debug flag is only stored and read back, and dispatch here never checks it.
 */
package com.syvitia.sdk.jarvis.utils;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.jarvis.utils.log.adapter.IGGFileLogAdapter;
import com.syvitia.sdk.jarvis.utils.log.adapter.IGGLogAdapter;
import com.syvitia.sdk.jarvis.utils.log.adapter.IGGLogcatAdapter;
import com.syvitia.sdk.jarvis.utils.log.adapter.IGGUnconditionalLogcatAdapter;
import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity;
import com.syvitia.sdk.jarvis.utils.log.format.IGGLogcatFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Log tool class
 *
 */
public class JLogUtils {

    private static Context context;
    /**
     * log switch
     */
    private static boolean sIsDebugMode = false;

    private static List<IGGLogAdapter> sLogBridges = new ArrayList<>();

    /**
     * Default log
     */
    static {
        // Until init or clearLogAdapters replaces the list, messages reach only this unconditional
        // logcat adapter.
        sLogBridges = new ArrayList<>();
        sLogBridges.add(new IGGUnconditionalLogcatAdapter(new IGGLogcatFormat()));
    }

    public static void init(Context ctx) {
        context = ctx;
        // Replacing the list drops every adapter added so far, including the static default, so
        // adapters must be added after init.
        sLogBridges = new ArrayList<>();
    }

    public static void loadDefaultLogAdapters() {
        // Both adapters receive the context stored by init; calling this before init hands them
        // null.
        sLogBridges.add(new IGGLogcatAdapter(context));
        sLogBridges.add(new IGGFileLogAdapter(context));
    }

    public static void addLogAdapter(IGGLogAdapter adapter) {
        sLogBridges.add(adapter);
    }

    public static void clearLogAdapters() {
        sLogBridges = new ArrayList<>();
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

    public static void d(String tag, String msg, Throwable tr) {
        log(new IGGLogEntity(tag, msg, Log.DEBUG, tr));
    }

    public static void i(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.INFO, null));
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(new IGGLogEntity(tag, msg, Log.INFO, tr));
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(new IGGLogEntity(tag, msg, Log.WARN, tr));
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(new IGGLogEntity(tag, msg, Log.ERROR, tr));
    }

    private static void log(IGGLogEntity entity) {
        try {
            for (IGGLogAdapter iggLogBridge : sLogBridges) {
                try {
                    // Each adapter gets its own clone, so one adapter's changes to the entity
                    // never reach the next. An exception from one adapter is swallowed, so the
                    // rest still run.
                    iggLogBridge.log(entity.clone());
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    public static void setDebugMode(boolean isDebug) {
        sIsDebugMode = isDebug;
    }

    public static boolean isDebugMode() {
        return sIsDebugMode;
    }
}
