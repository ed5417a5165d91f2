/*
 * Configures the process-wide logback root logger to write plain message text to a size-rolled set
 * of files in logStorageDir, then maps each accepted entity's level onto a logback call. All setup
 * happens in the constructor. A failure is only printed, and if it happens before the logger is
 * fetched, logger stays null and every later call does nothing.
 */
package com.syvitia.sdk.jarvis.utils.log.adapter

import android.content.Context
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy
import ch.qos.logback.core.util.FileSize
import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity
import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogLevel
import com.syvitia.sdk.jarvis.utils.log.filter.IGGLogFilter
import java.io.File
import org.slf4j.LoggerFactory

class IGGLogbackAdapter(
    val context: Context,
    /**log写入文件夹路径**/
    val logStorageDir: String,
    /**过滤器**/
    filter: IGGLogFilter?
) : IGGBaseLogAdapter(filter = filter) {

    /** 日志管理器  */
    private var logger: Logger? = null

    init {
        try {
            // logger配置
            val logContext = LoggerFactory.getILoggerFactory() as LoggerContext
            // Stopping resets the shared context and discards earlier appenders, so this setup
            // replaces whatever was configured before.
            logContext.stop()

            // 判断存放log的文件夹是否存在，不存在则创建
            val file = File(logStorageDir)
            if (!file.exists()) {
                // mkdir creates only the last folder, so the parent of logStorageDir must already
                // exist.
                file.mkdir()
            }

            // log写入文件配置
            val rollingFileAppender = RollingFileAppender<ILoggingEvent>()
            rollingFileAppender.isAppend = true
            rollingFileAppender.file = "$logStorageDir/log.0.txt"
            rollingFileAppender.context = logContext

            // 滚动策略
            // 回滚文件策略,定义了文件指针的移动规则
            val rollingPolicy = FixedWindowRollingPolicy().apply {
                // The active file is log.0.txt. On rollover it becomes log.1.zip, the old
                // log.1.zip shifts to log.2.zip, and anything beyond index 2 is removed, keeping
                // at most three files; the .zip suffix makes logback compress rolled files.
                fileNamePattern = "$logStorageDir/log.%i.zip" // 回滚形成的文件名
                minIndex = 1
                maxIndex = 2
                this.parent = rollingFileAppender
                this.context = logContext
            }

            rollingPolicy.start()
            rollingFileAppender.rollingPolicy = rollingPolicy

            // 输出格式
            val patternLayout = PatternLayoutEncoder().apply {
                pattern = "%msg%n" // 只输出日志文本
                context = logContext
            }

            patternLayout.start()

            // 文件大小控制，定义了按照大小划分文件的规则
            val triggerPolicy = SizeBasedTriggeringPolicy<ILoggingEvent>().apply {
                // Rollover triggers once log.0.txt exceeds 2 × 1024 × 1024 = 2,097,152 bytes.
                maxFileSize = FileSize(2L * 1024 * 1024)
                context = logContext
            }
            triggerPolicy.start()
            rollingFileAppender.encoder = patternLayout
            rollingFileAppender.triggeringPolicy = triggerPolicy
            // Started last, after its encoder and both policies are set and started.
            rollingFileAppender.start()

            // 获取logger示例
            logger = LoggerFactory.getLogger("ROOT") as Logger

            // 把已经配置好的 rollingFileAppender 对象添加到 logger 日志管理器中
            logger!!.level = Level.ALL
            // Level.ALL on the root lets every call through, leaving all filtering to the
            // adapter's filter.
            logger!!.addAppender(rollingFileAppender)

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        // BASIC maps to debug, IMPORTANT to warn, CRUCIAL to error and any other level to info.
        // getLogMessage runs only in the chosen branch, so the interceptors run once per entity.
        if (IGGLogLevel.BASIC == logEntity.logLevel) {
            logger?.debug(getLogMessage(logEntity))
        } else if (IGGLogLevel.IMPORTANT == logEntity.logLevel) {
            logger?.warn(getLogMessage(logEntity))
        } else if (IGGLogLevel.CRUCIAL == logEntity.logLevel) {
            logger?.error(getLogMessage(logEntity))
        } else {
            logger?.info(getLogMessage(logEntity))
        }
    }

}
