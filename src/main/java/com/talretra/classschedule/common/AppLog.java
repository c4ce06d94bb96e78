/*
 * Routes all logging through one shared logger that a static initializer configures once. Each
 * method forwards its arguments unchanged to that logger.
 */
package com.talretra.classschedule.common;

import com.xiaotian.common.MyLogger;

public class AppLog {

    static MyLogger logger = new MyLogger();
    static boolean debugEnabled;

    static {

        // The logger's debug, error and info switches are all set from this one flag, so changing
        // it here toggles the three together.
        debugEnabled = false;
        logger.setTAG("EveryDayEnglish");
        logger.setDebug(debugEnabled);
        logger.setError(debugEnabled);
        logger.setInfo(debugEnabled);
    }

    public static void logInfo(Object obj) {
        logger.info(obj);
    }

    public static void logInfo(String message) {
        logger.info(message);
    }

    public static void logInfo(String TAG, String message) {
        logger.info(TAG, message);
    }

    public static void logInfo(String format, Object... args) {
        logger.info(format, args);
    }

    public static void log(String message) {
        logger.info(message);
    }

    public static void logException(Exception e) {
        logger.printStackTrace(e);
    }
}
