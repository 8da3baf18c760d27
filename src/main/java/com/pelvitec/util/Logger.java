/*
 * Sends log lines to Android's Log, with one Logger per class and each line prefixed by a
 * per-thread formatted timestamp, thread id, level label and class name. A static level changed by
 * setLevel answers the isXEnabled checks.
 */
package com.pelvitec.util;

import android.util.Log;

import java.util.Date;

public class Logger {
    private String tag;
    private Class clazz;
    /**
     * Each thread gets its own formatter because SimpleDateFormat keeps mutable state and is not
     * thread-safe.
     */
    private static final ThreadLocal<EnhancementDateFormat> dateFormat = new ThreadLocal<EnhancementDateFormat>() {
        @Override
        protected EnhancementDateFormat initialValue() {
            return createFormat();
        }

        private EnhancementDateFormat createFormat() {
            // Milliseconds are followed by a literal 000, so 12:00:00.789 prints as
            // 12:00:00.789000, then the zone name.
            return new EnhancementDateFormat("yyyy/MM/dd HH:mm:ss.SSS'000' z");
        }
    };
    /**
     * Volatile so that setLevel on one thread is seen by checks on other threads; it starts at 6,
     * the most verbose level.
     */
    private static volatile int level = LogLvl.FINE_TRACE.lvl;
    private String className ;

    private enum LogLvl {
        FATAL(0, "FATAL"),
        ERROR(1, "ERROR"),
        WARN(2, "WARNING"),
        INFO(3, "INFO"),
        DEBUG(4, "DEBUG"),
        TRACE(5, "TRACE"),
        FINE_TRACE(6, "FTRACE");

        private String label;
        private int lvl;

        LogLvl(int lvl, String label) {
            this.lvl = lvl;
            this.label = label;
        }


    }

    private Logger(Class clazz) {
        this.clazz = clazz;
        // The tag uses the simple name, while the message body uses the fully qualified name from
        // getName.
        this.tag = "MelveLix::Java::" + this.clazz.getSimpleName();
        this.className = clazz.getName();
    }

    public static Logger forClass(Class clazz) {
        return new Logger(clazz);
    }

    private String formatMessage(String msg, LogLvl lvl) {
        return dateFormat.get().formatDate(new Date()) + " " +
                Thread.currentThread().getId() + " [" + lvl.label +"] [" + this.className + "] " + msg;
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static boolean isErrorEnabled() {
        // Higher level numbers mean more output: level 3 enables error, warn and info but not
        // debug.
        return level >= LogLvl.ERROR.lvl;
    }

    public static boolean isWarnEnabled() {
        return level >= LogLvl.WARN.lvl;
    }

    public static boolean isInfoEnabled() {
        return level >= LogLvl.INFO.lvl;
    }

    public static boolean isDebugEnabled() {
        return level >= LogLvl.DEBUG.lvl;
    }

    public static boolean isTraceEnabled() {
        return level >= LogLvl.TRACE.lvl;
    }

    public void error(String msg) {
        Log.e(tag, formatMessage(msg, LogLvl.ERROR));
    }

    public void error(String msg, Throwable tr) {
        Log.e(tag, formatMessage(msg, LogLvl.ERROR), tr);
    }

    public void error(Throwable tr ) {
        // The message part comes from tr.getMessage(), which may be null and then prints as
        // "null".
        Log.e(tag, formatMessage(tr.getMessage(), LogLvl.ERROR), tr);
    }

    public void warn(String msg) {
        Log.w(tag, formatMessage(msg, LogLvl.WARN));
    }

    public void info(String msg) {
        Log.i(tag, formatMessage(msg, LogLvl.INFO));
    }

    public void debug(String msg) {
        Log.d(tag, formatMessage(msg, LogLvl.DEBUG));
    }

    public void trace(String msg) {
        Log.v(tag, formatMessage(msg, LogLvl.TRACE));
    }
}
