package com.garbelix.tsh.base;

import com.syvitia.tsh.TSHUnreadMessageCountCallback;
import com.syvitia.tsh.bean.IGGTSHybridAppearance;

/**
 * GPC copy of com.syvitia.tsh.base.BaseTSHybrid, trimmed to what the dialog form uses: the
 * appearance, the unread count callback and the presentation type.
 */
public abstract class BaseTSHybrid {

    public static final String TYPE_ACTIVITY = "TYPE_ACTIVITY";
    public static final String TYPE_DIALOG = "TYPE_DIALOG";

    protected IGGTSHybridAppearance appearanceValue;
    protected TSHUnreadMessageCountCallback unreadMessageCountCallback;

    /**
     * One of TYPE_ACTIVITY or TYPE_DIALOG, naming how this form is presented.
     */
    public abstract String getType();

    public void setAppearance(IGGTSHybridAppearance appearance) {
        appearanceValue = appearance;
    }

    public void setUnreadMessageCountCallback(TSHUnreadMessageCountCallback callback) {
        unreadMessageCountCallback = callback;
    }

    /**
     * Does nothing here. The appearance and callback stay set after it.
     */
    public void destroy() {
    }
}
