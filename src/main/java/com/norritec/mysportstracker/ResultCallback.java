/*
 * Receives a dialog's outcome as a text result and an int button code.
 */
package com.norritec.mysportstracker;

public interface ResultCallback {
    void onResult(String result, int mResult);
}
