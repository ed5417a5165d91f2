/*
 * Drops every packet named exactly "_.user_preferences", logging each drop at info level, and lets
 * all other packets through.
 */
package com.garbelix.sdk.eventcollection.internal.filter;

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket;
import com.garbelix.util.LogUtils;

/**
 * @description:发送_.user_preferences过滤器
 */
public class UserPreferencesFilter implements EventFilter {
    private static final String TAG = "UserPreferencesFilter";

    @Override
    public boolean isAcceptable(EventPacket eventPacket) {
        if ("_.user_preferences".equals(eventPacket.getEvent().getName())) {
            LogUtils.i(TAG, "user_preferences event off.");
            return false;
        }
        return true;
    }
}
