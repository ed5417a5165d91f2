package com.garbelix.operations.service.upload

import android.content.Context
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.operations.utils.ExcutorUtils
import com.garbelix.sdk.error.GPCException
import com.garbelix.util.LogUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs the page's uploads one after another and keeps the running ones by upload id, so the page
 * can cancel one and a closing panel can drop them all.
 */
class UploadFileManager private constructor() {

    companion object {
        private const val TAG = "UploadFileManager"

        @Volatile
        private var instance: UploadFileManager? = null

        fun sharedInstance(): UploadFileManager {
            return instance ?: synchronized(this) {
                instance ?: UploadFileManager().also { instance = it }
            }
        }
    }

    private val tasks = ConcurrentHashMap<String, BaseUploadTask>()

    /**
     * listeners line up with files by index.
     */
    fun uploadFile(context: Context, files: ArrayList<UploadFileInfoJ>, listeners: ArrayList<UploadStateTaskListener>) {
        // listeners needs an entry for every file. Otherwise listeners[index] throws and the files
        // after it are not started, while earlier ones already run.
        files.forEachIndexed { index, file ->
            val task = UploadServiceTask(context, file, untrackWhenDone(listeners[index]))
            // Stored before execute so an early end can find and remove it. An equal id replaces
            // the earlier task, which then cannot be cancelled from here.
            tasks[task.id()] = task
            ExcutorUtils.instanceExecutorService().execute(task)
        }
    }

    /**
     * A task that already ended is not found and nothing happens.
     */
    fun cancel(taskId: String) {
        LogUtils.d(TAG, "cancel $taskId")
        // Once cancelled, the task's listener never hears an end, so removing it here is the only
        // way it leaves the map.
        tasks.remove(taskId)?.cancel()
    }

    fun clear() {
        // Cancelled tasks report nothing more, so their listeners never hear an end.
        for (task in tasks.values) {
            task.cancel()
        }
        tasks.clear()
    }

    private fun untrackWhenDone(listener: UploadStateTaskListener): UploadStateTaskListener {
        // onStart and onProgress pass through unchanged.
        return object : UploadStateTaskListener by listener {
            override fun onFinished(task: UploadTask, originPath: String) {
                tasks.remove(task.id())
                listener.onFinished(task, originPath)
            }

            override fun onFailure(task: UploadTask, ex: GPCException) {
                tasks.remove(task.id())
                listener.onFailure(task, ex)
            }

            override fun onFileException(task: UploadTask, errorKey: String) {
                tasks.remove(task.id())
                listener.onFileException(task, errorKey)
            }
        }
    }
}
