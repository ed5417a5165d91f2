/*
 * Replays persisted legacy tasks through the module notification center. onPreInit opens the
 * persistence store and subscribes to "legacy_task_finish", and onAsyncInit reads every stored
 * task into memory. onInitFinish then posts "legacy_task_process" for each eligible task, and a
 * finish notification carrying that task makes the observer delete it from storage. onPreInit must
 * run first, because the later steps use the store it creates.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTask;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTaskPersistence;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LegacyTaskModule implements Module {

    private final static String TAG = "LegacyTaskModule";

    private LegacyTaskPersistence taskPersistence;
    private List<LegacyTask> legacyTasks = new ArrayList<>();

    private GPCNotificationCenter.Observer observer = new GPCNotificationCenter.Observer() {
        @Override
        public void onNotification(GPCNotification notification) {
            // Notifications whose object is not a LegacyTask are ignored.
            if (notification.getObject() != null
                    && notification.getObject() instanceof LegacyTask) {
                // 收到某个历史任务完成的通知
                LegacyTask legacyTask = (LegacyTask) notification.getObject();
                // 从持久化的地方删除这个task
                taskPersistence.remove(legacyTask);
            }
        }
    };

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        taskPersistence = new LegacyTaskPersistence(context);
        // Subscribing here, before onInitFinish posts anything, means a finish reported while
        // tasks are being processed is not missed.
        ModulesManager.notificationCenter().addObserver("legacy_task_finish", observer);
    }

    @Override
    public void onAsyncInit() {
        // 获得所有的 legacyTask
        legacyTasks.addAll(taskPersistence.getAll());
    }

    @Override
    public void onInitFinish() {
        // onInitFinish后进行processLegacyTask
        process();
    }

    @Override
    public void onDestroy() {
        // Unsubscribes with the same name and the same observer instance that onPreInit
        // registered.
        ModulesManager.notificationCenter().removeObserver("legacy_task_finish", observer);
    }

    @Override
    public void onGameIdChange(String oldGameID, String newGameID) {

    }

    @Override
    public void onUserIdChange(String oldIGGID, String newIGGID) {

    }

    private void process() {
        // do legacy_task
        for (LegacyTask legacyTask : legacyTasks) {
            LogUtils.d(TAG, "legacyTask:" + legacyTask.toString());
            // Only tasks whose type is 1 are posted; all others stay in storage, untouched by this
            // module.
            if (legacyTask.getType() == 1) {
                GPCNotification notification = new GPCNotification("legacy_task_process",
                        legacyTask);
                // The task object itself travels on the notification, so its handler can send it
                // back in "legacy_task_finish" to have it removed.
                ModulesManager.notificationCenter().postNotification(notification);
            }
        }
    }

    public LegacyTaskPersistence getTaskPersistence() {
        return taskPersistence;
    }

    public void setTaskPersistence(LegacyTaskPersistence taskPersistence) {
        this.taskPersistence = taskPersistence;
    }

    public List<LegacyTask> getLegacyTasks() {
        return legacyTasks;
    }

    /**
     * A replaced list takes effect at the next onInitFinish, which iterates whatever list is set
     * at that moment.
     */
    public void setLegacyTasks(List<LegacyTask> legacyTasks) {
        this.legacyTasks = legacyTasks;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {

    }
}
