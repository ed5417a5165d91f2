/*
 * Writes formatted log lines to a file under external storage, but only when a marker file
 * igg_log_open.txt exists in a folder named after the app package. The constructor checks the
 * marker, starts a background HandlerThread and names the output file by the current minute. The
 * installed filter returns the enable flag, so logAfterFilter runs only after the handler is set.
 * Each entry is formatted on the caller's thread and posted to WriteHandler, which appends it on
 * the worker thread in posting order.
 */
package com.syvitia.util.log.adapter

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.syvitia.util.DeviceUtil
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 文件输出打印器
 * 检测当前日志可以打印后开启子线程写到文件
 */
class IGGFileLogAdapter(
    val context: Context
) : IGGBaseLogAdapter() {

    private var enable: Boolean = false
    private lateinit var handler: Handler

    init {
        try {
            // Installed first so the flag guards every log call, even if later setup throws or the
            // package name is empty.
            filter = object : IGGLogFilter {
                override fun onValid(logEntity: IGGLogEntity) = enable
            }
            val appPackageName = DeviceUtil.getAppPackageName(context)
            if (!TextUtils.isEmpty(appPackageName)) {
                val dir = Environment.getExternalStorageDirectory().absolutePath + File.separator +
                        appPackageName + File.separator
                //判断是否存在log开启文件
                val startFile = File(dir + "igg_log_open.txt")
                if (startFile.exists()) {
                    val date = Date()
                    //Log文件
                    var fileName = String.format(
                        "igg_log_%s.txt",
                        SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(date)
                    )
                    //写入文件的Thread
                    val writeThread = HandlerThread("IGGSDK_FileLogger_Thread")
                    writeThread.start()
                    // The handler must be assigned before enable becomes true, because handler is
                    // lateinit and logAfterFilter reads it.
                    handler = WriteHandler(writeThread.looper, dir + fileName)
                    enable = true
                } else {
                    enable = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            enable = false
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        handler.sendMessage(handler.obtainMessage(0, getLogMessage(logEntity)))
    }

    /**
     * 写入处理器
     */
    class WriteHandler(looper: Looper, var filePath: String) : Handler(looper) {
        /**
         * Opens the file in append mode for every message and creates it when missing. Any
         * exception is swallowed, so a failed write loses only that line.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg != null) {
                try {
                    var logStr = msg.obj as String
                    val level = msg.what
                    var writer: FileWriter? = null
                    //Log文件
                    val logFile = File(filePath)
                    if (!logFile.exists()) {
                        logFile.createNewFile()
                    }
                    try {
                        writer = FileWriter(logFile, true)
                        writer.append(logStr + "\n")
                        writer.flush()
                        writer.close()
                    } catch (e: IOException) {
                        if (writer != null) {
                            try {
                                writer.flush()
                                writer.close()
                            } catch (e1: IOException) {
                            }
                        }
                    }
                } catch (ignore: Exception) {
                }
            }
        }
    }

}
