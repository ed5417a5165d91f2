/*
 * Routes log entities through the logback root logger into a size-rolled file under logStorageDir.
 * The constructor builds a rolling appender on log.0.txt with compressed archives, a message-only
 * encoder and a 2 MB trigger, and attaches it to the root logger. logAfterFilter then maps each
 * entity's level to a logback call. If setup throws, logger stays null and every log call does
 * nothing.
 */
package com.syvitia.util.log.adapter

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
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.bean.IGGLogLevel
import com.syvitia.util.log.filter.IGGLogFilter
import org.slf4j.LoggerFactory
import java.io.File

/**
 * Logback 打印器
 * 配置输出规则
 */
class IGGLogbackAdapter(
    val context: Context,
    val logStorageDir: String,
    filter: IGGLogFilter?
) : IGGBaseLogAdapter(filter = filter) {

    private var logger: Logger? = null

    init {
        try {
            // The cast holds only when logback is the SLF4J binding; otherwise the exception is
            // caught below.
            val loggerContext: LoggerContext = LoggerFactory.getILoggerFactory() as LoggerContext
            // Stopping resets the context and drops appenders configured earlier, before this
            // setup adds its own.
            loggerContext.stop()

            //配置log目录
            val dir = File(logStorageDir)
            if (!dir.exists()) {
                // mkdir creates only the last directory, so the parent of logStorageDir must
                // already exist.
                dir.mkdir()
            }
            val rollingFileAppender = RollingFileAppender<ILoggingEvent>()
            rollingFileAppender.isAppend = true
            rollingFileAppender.file = "$logStorageDir/log.0.txt"
            rollingFileAppender.context = loggerContext

            //配置log滚动策略
            val rollingPolicy = FixedWindowRollingPolicy()
            // With the .zip suffix logback compresses archives. With indexes 1..2, a roll renames
            // log.1.zip to log.2.zip and the current file to log.1.zip, so at most two archives
            // sit beside log.0.txt.
            rollingPolicy.fileNamePattern = "$logStorageDir/log.%i.zip"
            rollingPolicy.minIndex = 1
            rollingPolicy.maxIndex = 2
            rollingPolicy.setParent(rollingFileAppender)
            rollingPolicy.context = loggerContext
            rollingPolicy.start()
            rollingFileAppender.rollingPolicy = rollingPolicy

            //配置log格式化
            val patternLayoutEncoder = PatternLayoutEncoder()
            patternLayoutEncoder.pattern = "%msg%n"
            patternLayoutEncoder.context = loggerContext
            patternLayoutEncoder.start()
            rollingFileAppender.encoder = patternLayoutEncoder

            //配置log滚动规则
            val triggeringPolicy = SizeBasedTriggeringPolicy<ILoggingEvent>()
            // 2 * 1024 * 1024 = 2,097,152 bytes before a roll.
            triggeringPolicy.maxFileSize = FileSize(2 * 1024 * 1024) //log文件最大大小 2m
            triggeringPolicy.context = loggerContext
            triggeringPolicy.start()
            rollingFileAppender.triggeringPolicy = triggeringPolicy

            rollingFileAppender.start()

            logger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as Logger
            logger?.setLevel(Level.ALL)
            logger?.addAppender(rollingFileAppender)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        // BASIC maps to debug, IMPORTANT to warn, CRUCIAL to error and any other level to info.
        // The root level ALL lets all four through.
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
