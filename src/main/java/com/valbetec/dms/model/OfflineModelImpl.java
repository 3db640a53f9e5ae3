/*
 * Connects the offline UI to the OfflineManager singleton. Adding a file depends on the preview's
 * publish state. Only a published preview starts an offline task, and that task's finish or error
 * callback becomes a broadcast. The other two states are broadcast at once and no task is created.
 * The file type given to the constructor is stamped onto each PreviewInfo before a download and
 * onto each FileFolder before a status lookup, so one instance serves one kind of item. Status
 * checks build a three-level int from two manager queries asked in a fixed order.
 */
package com.valbetec.dms.model;

import android.content.Intent;

import com.valbetec.dms.Constants;
import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.listeners.ProgressCallback;
import com.valbetec.dms.model.interfaces.OfflineModel;
import com.valbetec.dms.model.offline.OfflineManager;
import com.valbetec.dms.model.offline.OfflineTask;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewInfo;

/**
 * Adds and removes files from offline storage. Every outcome of adding is announced as a
 * "com.valbetec.dms.ADDING_TO_OFFLINE" broadcast carrying "fileName" and an OfflineTask.State as
 * "downloadStatus".
 */
public class OfflineModelImpl implements OfflineModel {

    /**
     * Fixed at construction. It is converted with PreviewInfo.parsePreviewFileType before adding,
     * and pushed into a FileFolder with updateObjectType before a status check.
     */
    private Constants.FileFolderType fileType;

    public OfflineModelImpl(Constants.FileFolderType fileType) {
        this.fileType = fileType;
    }

    @Override
    public void addFileToOffline(final PreviewInfo previewInfo, final String containerId) {
        // Published is tested before publishing, so a preview that reports both is treated as
        // published and downloaded.
        if (previewInfo.isPublished()) {
            // The type is set before addToOffline because the manager receives this same
            // PreviewInfo object.
            previewInfo.setFileType(PreviewInfo.parsePreviewFileType(fileType));
            // The callback is attached before start() is called, so the task's end states reach
            // it. Progress updates are ignored, and only finish or error produce a broadcast.
            OfflineManager.getInstance().addToOffline(previewInfo, containerId).addProgressCallback(new ProgressCallback() {
                @Override
                public void onProgressUpdate(int progress) {

                }

                @Override
                public void onFinish() {
                    // The broadcast goes through the context returned by
                    // ValbeTec.getValbeTecContext rather than any activity context.
                    Intent intent = new Intent("com.valbetec.dms.ADDING_TO_OFFLINE");
                    intent.putExtra("fileName", previewInfo.getFileName());
                    intent.putExtra("downloadStatus", OfflineTask.State.COMPLETE);
                    ValbeTec.getValbeTecContext().sendBroadcast(intent);
                }

                @Override
                public void onError() {
                    Intent intent = new Intent("com.valbetec.dms.ADDING_TO_OFFLINE");
                    intent.putExtra("fileName", previewInfo.getFileName());
                    intent.putExtra("downloadStatus", OfflineTask.State.FAILED);
                    ValbeTec.getValbeTecContext().sendBroadcast(intent);
                }
            }).start();
        } else if (previewInfo.isPublishing()) {
            // While the server is still publishing, no task is created and only the state is
            // reported.
            Intent intent = new Intent("com.valbetec.dms.ADDING_TO_OFFLINE");
            intent.putExtra("fileName", previewInfo.getFileName());
            intent.putExtra("downloadStatus", OfflineTask.State.PUBLISHING);
            ValbeTec.getValbeTecContext().sendBroadcast(intent);
        } else {
            // When the preview is neither published nor publishing, nothing is downloaded.
            Intent intent = new Intent("com.valbetec.dms.ADDING_TO_OFFLINE");
            intent.putExtra("fileName", previewInfo.getFileName());
            intent.putExtra("downloadStatus", OfflineTask.State.NO_PREVIEW_AVAILABLE);
            ValbeTec.getValbeTecContext().sendBroadcast(intent);
        }
    }

    @Override
    public void removeFromOffline(FileFolder fileFolder) {
        // Removal is handed straight to the manager, and no broadcast is sent for it, unlike
        // adding.
        OfflineManager.getInstance().removeFileFromOffline(fileFolder);
    }

    // Returns 2 when available offline, 1 while being added, 0 otherwise
    @Override
    public int isFileAvailableOffline(FileFolder fileFolder) {
        // This mutates the caller's FileFolder so that the manager's lookups see the type this
        // model was built for.
        fileFolder.updateObjectType(fileType);
        // Availability is checked before the in-progress state, so a file that is both stored and
        // still listed as being added returns 2.
        if (OfflineManager.getInstance().isFileAvailableOffline(fileFolder)) {
            return 2;
        }
        if (OfflineManager.getInstance().isFileBeingAdded(fileFolder)) {
            return 1;
        }
        return 0;
    }

    @Override
    public int isFileAvailableOffline(String fileId, String fileName, String outputDir) {
        // A null name returns 0 without asking the manager. Unlike the FileFolder overload, no
        // object type is applied here.
        if (fileName == null) return 0;

        if (OfflineManager.getInstance().isFileAvailableOffline(fileId, fileName, outputDir)) {
            return 2;
        }
        if (OfflineManager.getInstance().isFileBeingAdded(fileId, fileName, outputDir)) {
            return 1;
        }
        return 0;
    }
}
