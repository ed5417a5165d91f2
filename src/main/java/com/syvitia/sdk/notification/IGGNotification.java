package com.syvitia.sdk.notification;

/**
 * A notice posted through {@link IGGNotificationCenter}: a name, the object it is about and
 * optional extra information (for example the new game id of "game_id_changed").
 */
public class IGGNotification {

    private String name;

    private Object object;

    private Object userInfo;

    /**
     * object and userInfo default to null when not given.
     */
    public IGGNotification(String name) {
        this(name, null, null);
    }

    public IGGNotification(String name, Object object) {
        this(name, object, null);
    }

    /**
     * There are no setters, so a notification keeps these references after it is posted; the
     * objects they point to may still change.
     */
    public IGGNotification(String name, Object object, Object userInfo) {
        this.name = name;
        this.object = object;
        this.userInfo = userInfo;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        // Concatenation prints null fields as "null" and uses each object's own toString.
        return "IGGNotification{name='" + name + "', object=" + object + ", userInfo=" + userInfo + "}";
    }
}
