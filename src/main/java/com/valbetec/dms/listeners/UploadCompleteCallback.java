/*
 * A single no-argument signal that an upload has completed.
 */
package com.valbetec.dms.listeners;

public interface UploadCompleteCallback {
    void onUploadComplete();
}
