/*
 * Holds one offline file's identity (file ID, container ID, object type) with what the offline
 * database stored about it, and hands every disk operation to OfflineHelper, which maps the three
 * IDs to a folder. The three IDs are the only state the disk side uses, so an instance built from
 * them alone can still find and delete its folder. getOfflineDir creates the folder as a side
 * effect, while delete removes it. The new-version flag can only be set from outside and is never
 * cleared on an instance.
 */
package com.valbetec.dms.model.offline;

import com.valbetec.dms.pojos.PreviewInfo;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * A file stored for offline use, as read from the offline database. It is Serializable so the
 * list of offline files can travel to the preview screen.
 */
public class OfflineFile implements Serializable {
    /**
     * The three IDs together pick the folder: fileId is its last path segment, under the object
     * type and then the container ID.
     */
    private String fileId;
    private String containerId;
    private String objectType;
    /**
     * Name the offline data was saved under. It stays the same when the file is renamed on the
     * server, while the preview info takes the new name.
     */
    private String fileName;
    private PreviewInfo previewInfo;
    private Date dateAdded;
    /**
     * Null for an instance built from the IDs only, as are fileName, previewInfo and dateAdded.
     */
    private OfflineTask.State state;
    /**
     * Set when the server has a newer revision. It is not stored, so it is found again on every
     * refresh of the list.
     */
    private boolean newVersionAvailable = false;

    /**
     * A file known only by its three IDs, enough to {@link #delete()} its offline data.
     *
     * @param fileId      File ID of the file.
     * @param containerId Container ID of the file.
     * @param objectType  Object type of the file.
     */
    OfflineFile(String fileId, String containerId, String objectType) {
        this.fileId = fileId;
        this.containerId = containerId;
        this.objectType = objectType;
    }

    /**
     * A file as stored in the offline database.
     */
    OfflineFile(String fileId, String containerId, String objectType, String fileName,
                PreviewInfo previewInfo, Date dateAdded, OfflineTask.State state) {
        this(fileId, containerId, objectType);
        this.fileName = fileName;
        this.previewInfo = previewInfo;
        this.dateAdded = dateAdded;
        this.state = state;
    }

    public String getFileId() {
        return fileId;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getObjectType() {
        return objectType;
    }

    /**
     * Name the offline data was saved under: the text or PDF file has this name, and page i of a
     * paged file is saved as this name followed by i.
     *
     * @return File name.
     */
    public String getFileName() {
        return fileName;
    }

    public PreviewInfo getPreviewInfo() {
        return previewInfo;
    }

    /**
     * Time the file was added to offline. Its cache life counts from here.
     *
     * @return Date added.
     */
    public Date getDateAdded() {
        return dateAdded;
    }

    /**
     * State the download of this file ended in: COMPLETE or FAILED.
     *
     * @return State.
     */
    public OfflineTask.State getState() {
        return state;
    }

    /**
     * Get the folder holding the offline data of this file.
     *
     * @return The folder.
     */
    public File getOfflineDir() {
        // Calling this creates the folder when it is absent, so it cannot be used as a read-only
        // check for whether offline data exists.
        return OfflineHelper.getOfflineFolderOfFile(fileId, containerId, objectType);
    }

    public boolean isNewVersionAvailable() {
        return newVersionAvailable;
    }

    public void setNewVersionAvailable() {
        this.newVersionAvailable = true;
    }

    /**
     * Deletes the offline data of this file from the device. The database row is removed
     * separately.
     */
    public void delete() {
        // Uses only the three IDs, so it also works on an instance built by the short constructor.
        OfflineHelper.deleteOfflineFolderOfFile(fileId, containerId, objectType);
    }
}
