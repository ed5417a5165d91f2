package com.syvitia.android.core.model;

/**
 * Envelope of every WeGamers API answer: a result code (1 is success), a message and the data.
 */
public class BaseModel<T> {
    /**
     * There are no setters. Unset fields keep code 0 and a null msg and obj.
     */
    private int code;
    private String msg;
    private T obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getObj() {
        return obj;
    }
}
