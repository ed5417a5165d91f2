/*
 * Key-value storage backed by one private SharedPreferences file named by fileBaseName. Each
 * single write opens its own editor and commits it synchronously, so every such call writes to
 * disk before returning. Reads give a fixed default for an absent key: 0, 0L, false or the given
 * default, and the empty string. Transaction groups several writes on one editor, stored only when
 * end() commits it.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class LocalStorage implements IPersistence {
    @SuppressWarnings("unused")
    private static final String TAG = "LocalStorage";

    private final Context context;
    private final String fileBaseName;
    private final SharedPreferences preferences;

    public LocalStorage(final Context context, final String fileBaseName) {
        this.context = context;
        this.fileBaseName = fileBaseName;
        this.preferences = this.context.getSharedPreferences(this.fileBaseName, Context.MODE_PRIVATE);
    }

    public boolean keyExists(String key) {
        return preferences.contains(key);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /**
     * An absent key gives 0, the same as a stored 0; keyExists tells them apart.
     */
    public Integer readInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * A null value throws NullPointerException on unboxing, before anything is written; writeLong
     * behaves the same.
     */
    public void writeInt(String key, Integer value) {
        preferences.edit().putInt(key, value.intValue()).commit();
    }

    public void writeLong(String key, Long value) {
        preferences.edit().putLong(key, value.longValue()).commit();
    }

    public Long readLong(String key) {
        return preferences.getLong(key, 0);
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean readBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    @Override
    public void writeString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).commit();

    }

    @Override
    public String readString(String key) {
        // Returns "" for an absent key, so a stored empty string and a missing key look alike.
        return preferences.getString(key, "");
    }

    /**
     * Each call starts a fresh editor, so separate transactions keep separate pending writes.
     */
    public Transaction getTransaction() {
        return new Transaction(preferences.edit());
    }

    /**
     * Puts collect on one editor and are saved together only when end() calls commit; nothing is
     * written before that, and start() does nothing.
     */
    public static class Transaction {
        private SharedPreferences.Editor editor;

        private Transaction(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void start() {
        }

        public void end() {
            editor.commit();
        }

        public void writeInt(String key, Integer value) {
            editor.putInt(key, value.intValue());
        }

        public void writeLong(String key, Long value) {
            editor.putLong(key, value.longValue());
        }

        public void writeBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
        }

        public void writeString(String key, String value) {
            editor.putString(key, value);
        }

    }

}
