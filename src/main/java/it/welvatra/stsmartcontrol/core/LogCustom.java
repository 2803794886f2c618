/*
 * Writes messages to rolling text files through SLF4J backed by logback, configuring logback in
 * code when constructed. The constructor stores the prefix and directory, then rebuilds the shared
 * logback context with a rolling file appender on the root logger. Every logger in the process
 * therefore writes to these files, not only this tag. Each new instance resets that context again
 * and replaces the configuration.
 */
package it.welvatra.stsmartcontrol.core;

import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogCustom {
    private Logger mLog;
    private String mFilePrefix;
    private String mLogDirectory;

    public String getLogsFolder() {
        return mLogDirectory;
    }

    public LogCustom(String logTag, String filePrefix, String logDirectory) {
        mLog = LoggerFactory.getLogger(logTag);
        mFilePrefix = filePrefix;
        mLogDirectory = logDirectory;
        // Must follow the field assignments, because the file name pattern is built from
        // mFilePrefix and mLogDirectory.
        configureLogbackDirectly();
    }

    /**
     * Write log
     *
     * @param message Message to write into the log
     */
    public void writeLog(String message) {
        // Echoes to logcat as well; the file copy goes through logback at INFO level.
        Log.v("LOG-TAG", "writing log: " + message);
        mLog.info(message);
    }

    /**
     * Configure logback appender
     */
    private void configureLogbackDirectly() {
        // reset the default context (which may already have been initialized)
        // since we want to reconfigure it
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // The reset removes every appender on the global context, including ones added by earlier
        // instances.
        lc.reset();

        // setup FileAppender
        RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
        fileAppender.setAppend(true);
        fileAppender.setContext(lc);

        // setup TimeBasedRollingPolicy
        TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<>();
        // Names are prefix, a yyyyMMdd day stamp and a size index %i; maxHistory 7 keeps seven
        // daily periods.
        rollingPolicy.setFileNamePattern(mLogDirectory + File.separator + mFilePrefix + "_%d{yyyyMMdd}_%i.txt");
        rollingPolicy.setMaxHistory(7);
        rollingPolicy.setParent(fileAppender);
        rollingPolicy.setContext(lc);

        // Adds size rolling within each day: once a file passes 1000KB the index rises, for
        // example from _0 to _1, on the same day.
        SizeAndTimeBasedFNATP<ILoggingEvent> sizeAndTimeBasedFNATP = new SizeAndTimeBasedFNATP<>();
        sizeAndTimeBasedFNATP.setMaxFileSize("1000KB"); //Change max file size to 1MB
        sizeAndTimeBasedFNATP.setContext(lc);
        sizeAndTimeBasedFNATP.setTimeBasedRollingPolicy(rollingPolicy);

        rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(sizeAndTimeBasedFNATP);

        // Both policies are started before the appender receives them and starts.
        rollingPolicy.start();
        sizeAndTimeBasedFNATP.start();

        fileAppender.setRollingPolicy(rollingPolicy);

        // setup encoder
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level - %msg%n");
        encoder.setContext(lc);
        encoder.start();
        fileAppender.setEncoder(encoder);
        fileAppender.start();

        // configure root logger
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // TRACE lets messages of every level reach the file.
        root.setLevel(Level.TRACE);
        root.addAppender(fileAppender);
    }
}
