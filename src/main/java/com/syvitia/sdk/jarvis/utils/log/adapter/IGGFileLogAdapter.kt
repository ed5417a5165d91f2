/*
 * Appends formatted log messages to a text file on external storage, but only when a marker file
 * named igg_log_open.txt exists in the app's folder there. The constructor checks for the marker
 * once and, if it is present, starts a background thread whose handler owns the log file. Accepted
 * messages are formatted on the caller's thread and queued to that handler, which writes them one
 * at a time in queue order.
 */
package com.syvitia.sdk.jarvis.utils.log.adapter

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.syvitia.sdk.jarvis.utils.JDeviceUtil
import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity
import com.syvitia.sdk.jarvis.utils.log.filter.IGGLogFilter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * log写入文件适配器
 */
class IGGFileLogAdapter(val context: Context) : IGGBaseLogAdapter() {

    /**
     * Read by the filter below and stays false unless the marker was found, so log() never reaches
     * logAfterFilter while handler is unassigned.
     */
    private var enable = false
    init {
        filter = object : IGGLogFilter {
            override fun onValid(logEntity: IGGLogEntity): Boolean {
                return this@IGGFileLogAdapter.enable
            }
        }
    }

    private lateinit var handler: Handler

    class WriteHandler(looper: Looper, var filePath: String)
        : Handler(looper) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                val msgText = msg.obj as String
                val logcatRank = msg.what

                val file = File(filePath)
                // createNewFile makes only the file, not missing parent folders; any exception
                // here is swallowed by the outer catch and the message is dropped.
                if (!file.exists()) {
                    file.createNewFile()
                }

                //后面的参数为true，表示如果文件存在，向文件写入数据不会覆盖，而是从文件末尾添加
                var fw: FileWriter? = null
                try {
                    fw = FileWriter(file, true)
                    fw.append("$msgText\n")
                    fw.flush()
                    fw.close()
                } catch (e: IOException) {
                    if (fw != null) {
                        try {
                            fw.flush()
                            fw.close()
                        } catch (e1: IOException) {
                        }
                    }
                }
            } catch (exception: Exception) {
            }
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        // Formatting, including the interceptors, runs here on the calling thread; only the file
        // write is deferred.
        handler.sendMessage(handler.obtainMessage(0, getLogMessage(logEntity)))
    }

    init {
        try {
            val packageName = JDeviceUtil.getAppPackageName(context)
            if (!TextUtils.isEmpty(packageName)) {
                // For example, package com.example.app gives <external storage
                // root>/com.example.app/ as the folder for both the marker and the log file.
                val dirPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + packageName + File.separator
                val enableFilePath = dirPath + "igg_log_open.txt"
                val enable = (File(enableFilePath)).exists()
                this.enable = enable
                if (enable) {
                    // One log file per adapter instance, named from the minute of construction
                    // with the pattern yyyyMMddHHmm.
                    val time = SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(Date())
                    val fileName = String.format("igg_log_%s.txt", time)
                    val mHandlerThread = HandlerThread("IGGSDK_FileLogger_Thread")
                    mHandlerThread.start()
                    handler = WriteHandler(mHandlerThread.looper, dirPath + fileName)
                } else {
                    this.enable = false
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            this.enable = false
        }
    }
}
