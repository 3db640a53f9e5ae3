/*
 * Turns upload and offline-copy status broadcasts into short toasts, picking the message from the
 * state enum carried in the intent. A completed upload also runs every callback in a static list.
 * That list is shared by all receiver instances, so screens add their callbacks through
 * addUploadCallback and take them out through removeUploadCallback.
 */
package com.valbetec.dms.view.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valbetec.dms.R;
import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.listeners.UploadCompleteCallback;
import com.valbetec.dms.model.offline.OfflineTask;
import com.valbetec.dms.model.upload.UploadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to notify the process of upload & download completion
 */
public class SmartReceiver extends BroadcastReceiver {
    /**
     * Kept in registration order; callbacks stay here until removed, even after the screen that
     * added them is gone.
     */
    public static List<UploadCompleteCallback> callbacks = new ArrayList<>();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("com.valbetec.dms.UPLOAD_COMPLETE")) {
            String fileName = intent.getStringExtra("fileName");
            // The state arrives as an enum extra under the key "uploadState", read from the extras
            // bundle and cast back to the enum.
            UploadTask.State uploadState = (UploadTask.State) intent.getExtras().get("uploadState");
            // A state with no case below shows no toast and runs no callbacks.
            switch (uploadState) {
                case COMPLETE:
                    // Callbacks run before the toast is shown, and null entries are skipped.
                    for (UploadCompleteCallback callback : callbacks) {
                        if (callback != null) {
                            callback.onUploadComplete();
                        }
                    }
                    // The message text comes from the receiver's context, but the toast is shown
                    // through the app-wide context.
                    Toast.makeText(ValbeTec.getValbeTecContext(),
                            context.getString(R.string.uploading_file_complete, fileName),
                            Toast.LENGTH_SHORT).show();
                    break;
                case CANCELLED:
                    Toast.makeText(ValbeTec.getValbeTecContext(),
                            context.getString(R.string.uploading_file_cancelled, fileName),
                            Toast.LENGTH_SHORT).show();
                    break;
                case FAILED:
                    // The "reason" extra is optional; without it the generic failure message is
                    // used instead.
                    String reason = intent.getStringExtra("reason");
                    if (reason != null) {
                        Toast.makeText(ValbeTec.getValbeTecContext(),
                                context.getString(R.string.uploading_file_failed_with_reason, fileName, reason),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ValbeTec.getValbeTecContext(),
                                context.getString(R.string.uploading_file_failed, fileName),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else if (intent.getAction().equals("com.valbetec.dms.ADDING_TO_OFFLINE")) {
            String fileName = intent.getStringExtra("fileName");
            // Offline copies report their state under "downloadStatus", not "uploadState".
            OfflineTask.State offlineState = (OfflineTask.State) intent.getExtras().get("downloadStatus");
            switch (offlineState) {
                case COMPLETE:
                    Toast.makeText(ValbeTec.getValbeTecContext(),
                            context.getString(R.string.adding_file_to_offline_complete, fileName),
                            Toast.LENGTH_SHORT).show();
                    break;
                case FAILED:
                    Toast.makeText(ValbeTec.getValbeTecContext(),
                            context.getString(R.string.adding_file_to_offline_failed, fileName),
                            Toast.LENGTH_SHORT).show();
                    break;
                // This message names no file, unlike the other states.
                case PUBLISHING:
                    Toast.makeText(ValbeTec.getValbeTecContext(),
                            context.getString(R.string.preview_is_being_published),
                            Toast.LENGTH_SHORT).show();
                    break;
                case NO_PREVIEW_AVAILABLE:
                    // Joins the no-preview text and the offline-failure text with one space
                    // between them.
                    Toast.makeText(ValbeTec.getValbeTecContext(),
                            String.format("%s %s", context.getString(R.string.nopreview), context.getString(R.string.adding_file_to_offline_failed, fileName)),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    
    public static void addUploadCallback(UploadCompleteCallback callback) {
        // Nothing stops duplicates, so adding the same callback twice makes it run twice for each
        // completed upload.
        callbacks.add(callback);
    }
    
    public static void removeUploadCallback(UploadCompleteCallback callback) {
        // Each call removes only the first matching entry.
        callbacks.remove(callback);
    }
}
