/*
 * Persists LegacyTask records in a LocalStorage named by FIlE_NAME, one entry per task, with the
 * task id as key and the toJson text as value. save and remove address entries by the task id
 * alone, and getAll turns the stored text back into objects.
 */
package com.syvitia.sdk.utils.modules.legacytask;

import android.content.Context;

import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LegacyTaskPersistence {

    private static final String TAG = "LegacyTaskPersistence";

    private static final String FIlE_NAME = "iggsdk_legacy_task";
    private LocalStorage storage;

    public LegacyTaskPersistence(Context context) {
        this.storage = new LocalStorage(context, FIlE_NAME);
    }

    public void save(LegacyTask task) {
        storage.writeString(task.getTaskId(), task.toJson());
    }

    public void remove(LegacyTask task) {
        storage.remove(task.getTaskId());
    }

    /**
     * Rebuilds a task from every stored entry. Values that are not strings are logged and skipped.
     * Strings that creatFromJson can't parse come back as null and are dropped here. The list
     * follows the map's key iteration order.
     */
    public List<LegacyTask> getAll() {
        Map<String, ?> map = storage.getAll();
        List<LegacyTask> tasks = new ArrayList<LegacyTask>();

        for (String taskId : map.keySet()) {
            Object o = map.get(taskId);
            if (o instanceof String) {
                LegacyTask task = LegacyTask.creatFromJson((String) o);
                if (task != null) {
                    tasks.add(task);
                }
            } else {
                LogUtils.e(TAG, "unknow type:" + o);
            }
        }
        return tasks;
    }

}
