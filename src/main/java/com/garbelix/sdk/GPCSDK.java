package com.garbelix.sdk;

/**
 * Entry of the SDK: hands out the one Kungfu, created on first use.
 */
public class GPCSDK {
    /**
     * Can also be assigned directly; kungfu() creates one only while this field is null.
     */
    public static Kungfu kungfu;

    public static synchronized Kungfu kungfu() {
        if (null == kungfu) {
            kungfu = new Kungfu();
        }
        return kungfu;
    }
}
