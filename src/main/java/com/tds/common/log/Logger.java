/*
 * Hands out one Logger per topic from a shared map and writes every message to the Android log
 * with the topic as its tag; get, init and getCommonLogger all go through that map.
 */
package com.tds.common.log;

import android.util.Log;

import com.tds.common.log.entities.LogConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A logger per topic, backed by android.util.Log. Usable before any init.
 */
public class Logger {
    private static final String COMMON_TOPIC = "common_log";
    private static final Map<String, Logger> LOGGERS = new ConcurrentHashMap<>();

    private final String topic;

    private Logger(String topic) {
        this.topic = topic;
    }

    /**
     * Registers the topic that a module logs under. Uploading logs is not part of this SDK.
     */
    public static void init(LogConfig logConfig) {
        get(logConfig.topic);
    }

    public static Logger get(String topic) {
        Logger logger = LOGGERS.get(topic);
        if (logger == null) {
            logger = new Logger(topic);
            LOGGERS.put(topic, logger);
        }
        return logger;
    }

    public static Logger getCommonLogger() {
        return get(COMMON_TOPIC);
    }

    public void i(String msg) {
        Log.i(topic, msg);
    }

    public void i(String tag, String msg) {
        // The caller's tag is folded into the message because the Android tag slot already holds
        // the topic.
        Log.i(topic, tag + ": " + msg);
    }

    public void d(String tag, String msg) {
        Log.d(topic, tag + ": " + msg);
    }

    public void e(String tag, String msg) {
        Log.e(topic, tag + ": " + msg);
    }

    public void e(String tag, Throwable throwable) {
        // Here the tag is the whole message, and the throwable's stack trace follows it in the
        // log.
        Log.e(topic, tag, throwable);
    }
}
