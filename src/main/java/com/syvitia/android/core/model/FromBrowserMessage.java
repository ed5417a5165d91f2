package com.syvitia.android.core.model;

/**
 * 浏览器发出的消息: 1 登录, 2 进入个人主页 (红点已清除)
 */
public class FromBrowserMessage {
    /**
     * Holds only the type code; the class comment lists the values.
     */
    public int type;

    public FromBrowserMessage(int type) {
        this.type = type;
    }
}
