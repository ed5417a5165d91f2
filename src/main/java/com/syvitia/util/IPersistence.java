package com.syvitia.util;

public interface IPersistence {

    /**
     * Write string.
     */
    public void writeString(String key, String value);

    /**
     * Read string.
     *
     * @return the string
     */
    public String readString(String key);

    /**
     * Deletes the value stored under the key.
     */
    public void remove(String key);

}
