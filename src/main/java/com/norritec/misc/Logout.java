/*
 * Writes verbose log lines prefixed with the calling class's file name, method and line number,
 * read from the current thread's stack trace. The fixed frame index 5 depends on the exact call
 * depth from the caller through log and buildLogPrefix. Adding or removing a call layer changes
 * which frame is reported.
 */
package com.norritec.misc;

import android.util.Log;

public class Logout {
    private static boolean enabled = true;


    public static void log(String strTag, String str) {
        if (!enabled) return;
        Log.v(strTag, buildLogPrefix() + str);
    }


    private static String buildLogPrefix() {
        return "[" + getCallerSimpleName() + "." + getCallerMethodName() + "()-" + getCallerLine() + "]: ";

    }


    private static int getCallerLine() {
        return Thread.currentThread().getStackTrace()[5].getLineNumber();
    }


    private static String getCallerMethodName() {
        return Thread.currentThread().getStackTrace()[5].getMethodName();
    }


    private static String getCallerSimpleName() {
        String stack = Thread.currentThread().getStackTrace()[5].getFileName();
        // Drops the last five characters, the ".java" of a Java source file name, so "Foo.java"
        // becomes "Foo".
        return stack.substring(0, stack.length() - 5);
    }


}
