/*
 * Holds one task record (id, type, name and a data string) and converts it to and from a flat JSON
 * object with the keys id, name, type and data. toJson and creatFromJson form the two ends of that
 * round trip. LegacyTaskPersistence stores the toJson text under the task id and rebuilds records
 * with creatFromJson.
 */
package com.syvitia.sdk.utils.modules.legacytask;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LegacyTask {
    private static final String TAG = "LegacyTask";
    public static final String NAME_MESSAGE_READ = "MessageRead";

    public static final int TYPE_HTTP = 1;

    private String taskId;
    private int type;
    private String name;
    private String data;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Builds the object key by key. A JSONException is only logged, and the JSON built up to that
     * point is still returned as text.
     */
    public String toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", taskId);
            json.put("name", name);
            json.put("type", type);
            json.put("data", data);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }

        return json.toString();
    }

    /**
     * Reads all four keys with the strict getters. A missing key, or a type that can't be read as
     * an int (e.g. "abc"), throws JSONException, and so does malformed JSON text. Each of these is
     * logged and turns into a null return, so callers must check for null.
     */
    public static LegacyTask creatFromJson(String json) {
        try {
            LegacyTask task = new LegacyTask();
            JSONObject jsonObject = new JSONObject(json);
            task.taskId = jsonObject.getString("id");
            task.name = jsonObject.getString("name");
            task.type = jsonObject.getInt("type");
            task.data = jsonObject.getString("data");
            return task;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "LegacyTask{" +
                "taskId='" + taskId + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
