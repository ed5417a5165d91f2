package com.garbelix.sdk.notification;

/**
 * A named notification with up to two attached objects, e.g. game_id_changed carries the old id
 * as object and the new one as extra.
 */
public class GPCNotification {

    private String name;
    private Object object;
    private Object extra;

    /**
     * object and extra stay null, so their getters return null.
     */
    public GPCNotification(String name) {
        this(name, null, null);
    }

    public GPCNotification(String name, Object object) {
        this(name, object, null);
    }

    public GPCNotification(String name, Object object, Object extra) {
        this.name = name;
        this.object = object;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }

    public Object getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        // Null attachments print as "null".
        return "GPCNotification{name='" + name + "', object=" + object + ", extra=" + extra + "}";
    }
}
