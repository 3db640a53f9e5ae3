/*
 * Adds, removes and checks files kept for offline use. The check comes in two forms: by
 * FileFolder, or by ID, name and output directory.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewInfo;

/**
 * Files kept on the device for offline preview.
 */
public interface OfflineModel {

    void addFileToOffline(PreviewInfo previewInfo, String containerId);

    void removeFromOffline(FileFolder fileFolder);

    /**
     * 2 when the file is available offline, 1 while it is being added, 0 otherwise.
     */
    int isFileAvailableOffline(FileFolder fileFolder);

    int isFileAvailableOffline(String fileId, String fileName, String outputDir);
}
