/*
 * Starts a separate logcat process that writes the device log, with a timestamp on each line, to
 * the file given at construction. run() returns as soon as the process is launched; it neither
 * waits for that process nor stops it. A launch failure is only printed.
 */
package com.norritec.misc;

import java.io.IOException;

public class BackgroundTask implements Runnable {
    // logcat output is written to this file
    private String filePath = "";

    public BackgroundTask(String filePath, int timeout) {
        this.filePath = filePath;
    }

    @Override
    public void run() {
        final String[] cmd = new String[]{
                "logcat",
                "-f",
                this.filePath,
                "-v",
                "time"

        };
        try {
            // Locks on this task object, so threads that run the same instance launch one at a
            // time; separate instances do not block each other.
            synchronized (this) {    //only one thread can do it.
                Runtime.getRuntime().exec(cmd);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
