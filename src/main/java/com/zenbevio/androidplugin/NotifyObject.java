package com.zenbevio.androidplugin;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A local notification scheduled through AlarmTimerUtil. It travels in the alarm intent's
 * "KEY_NOTIFY" extra as a string: the serialized object, Base64 encoded.
 */
public class NotifyObject implements Serializable {

    /**
     * Fixed, so alarms scheduled before a compatible field change still deserialize; incompatible
     * changes make from() throw.
     */
    private static final long serialVersionUID = 1L;

    // notification id; the same value is the alarm's request code
    public Integer type;
    public String title;
    public String content;
    // when the notification is due, in milliseconds
    public Long firstTime;

    public static String to(NotifyObject notifyObject) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(notifyObject);
        objectOutputStream.close();
        // NO_WRAP keeps the string on one line; from() decodes with the same flag.
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
    }

    public static NotifyObject from(String content) throws IOException, ClassNotFoundException {
        // Text not made by to() throws IllegalArgumentException from Base64, IOException, or
        // ClassCastException.
        ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(content, Base64.NO_WRAP)));
        try {
            return (NotifyObject) objectInputStream.readObject();
        } finally {
            objectInputStream.close();
        }
    }
}
