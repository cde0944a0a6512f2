/*
 * Callback that receives a dialog's result text and one of GenericDialog's RESULT codes.
 */
package com.norritec.fm;

public interface ResultListener {
    void onResult(String result, int result_code);
}
