/*
 * Receives an integer progress value, plus finish and error signals that carry no data.
 */
package com.valbetec.dms.listeners;

public interface ProgressCallback {
    void onProgressUpdate(int progress);
    void onError();
    void onFinish();
}
