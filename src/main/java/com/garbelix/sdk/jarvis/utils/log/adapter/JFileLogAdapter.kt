/*
 * Appends log messages as lines to a minute-stamped text file in the app's package folder on
 * external storage, but only if a control file was present there when the adapter was built. The
 * init block installs a filter that passes entries only while enable is true. On success it also
 * starts a background HandlerThread. logAfterFilter posts each formatted message to that thread's
 * WriteHandler, which opens the file, appends the line and closes it again, so writes run in
 * posting order off the caller's thread.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.garbelix.sdk.jarvis.utils.JDeviceUtil
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 将 log 打印到 文件中
 *
 */
internal class JFileLogAdapter(val context: Context) : JBaseLogAdapter() {

    private var enable: Boolean = false
    /**
     * Assigned only in the same branch that sets enable to true.
     */
    private lateinit var handler: Handler

    init {
        try {
            filter = object : JLogFilter() {
                override fun onValid(logEntity: JLogEntity): Boolean {
                    return enable
                }
            }
            val packageName = JDeviceUtil.getAppPackageName(context)
            if (!TextUtils.isEmpty(packageName)) {
                // For package com.example.game this gives the external storage root plus
                // "/com.example.game/".
                val path = Environment.getExternalStorageDirectory().absolutePath + File.separator
                        .plus(packageName).plus(File.separator)
                val controlFilePath = path.plus("jarvis_log_open.txt")
                val controlFile = File(controlFilePath)
                // file logging is only enabled while the control file exists
                if (controlFile.exists()) {
                    val currentTime = Date()
                    // The stamp has minute resolution, so adapters created within the same minute
                    // get the same file name and append to the same file.
                    val sdf = SimpleDateFormat("yyyyMMddHHmm", Locale.US)
                    val currentTimeStr = sdf.format(currentTime)
                    val fileName = String.format("jarvis_log_%s.txt", currentTimeStr)
                    val thread = HandlerThread("GPC_FileLogger_Thread")
                    thread.start()
                    handler = WriteHandler(thread.looper, path.plus(fileName))
                    enable = true
                } else {
                    enable = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If any exception occurs during setup, enable stays false, so the filter rejects
            // every entry.
            enable = false
        }
    }


    override fun logAfterFilter(logEntity: JLogEntity) {
        handler.sendMessage(handler.obtainMessage(0, getLogMessage(logEntity)))
    }

    internal class WriteHandler(looper: Looper, var filePath: String) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                // An obj that is not a String throws ClassCastException, which the outer catch
                // absorbs, so that message is dropped.
                val msgContent: String = msg.obj as String
                var fileWriter: FileWriter? = null
                try {
                    val file = File(filePath)
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    // The true flag opens the file in append mode, so earlier lines are kept.
                    fileWriter = FileWriter(file, true)
                    fileWriter.append(msgContent.plus("\n"))
                    fileWriter.flush()
                    fileWriter.close()
                } catch (ex: IOException) {
                    // On a write failure the message is lost, and the code only tries to release
                    // the writer if one was opened.
                    try {
                        fileWriter?.flush()
                        fileWriter?.close()
                    } catch (ex: IOException) {
                        // do nothing.
                    }
                }
            } catch (e: Exception) {
                // do nothing.
            }
        }
    }
}
