/*
 * Static logging methods with empty bodies; logException reads the exception's stack trace and
 * always returns -1.
 */
package com.belleto.youcab;

public class Logger {
    public static int logException(Exception e, String info) {
        StackTraceElement[] stacks = e.getStackTrace();
        if(stacks != null && stacks.length != 0) {
        }
        return -1;
    }

    public static void log(String message) {
    }

    public static void logWithTag(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }
}
