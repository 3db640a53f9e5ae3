/*
 * Keeps the process-wide list of uploads, newest first, and is the only place that creates and
 * starts UploadTask instances. A caller such as a list screen reads tasks by index and passes the
 * same index back to cancel or clear them. Indexes therefore shift whenever a task is added at the
 * front or one is removed. Finished tasks stay in the list until they are cleared.
 */
package com.valbetec.dms.model.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Upload Manager class for running the uploads of files and keeping them listed until they are
 * cleared. Meant to be used from the main thread.
 */
public class UploadManager {
    /**
     * Created on first call. destroy() clears it, so the next call starts with an empty list.
     */
    private static UploadManager instance;
    /**
     * Newest upload first, because uploads are inserted at index 0. Every index taken by the
     * methods below is an index into this order.
     */
    private List<UploadTask> uploadTasks;

    /**
     * Private Constructor, Use {@link #getInstance()} instead.
     */
    private UploadManager() {
        uploadTasks = new ArrayList<>();
    }

    /**
     * Get the UploadManager instance.
     *
     * @return The UploadManager instance.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * Starts uploading the given file.
     *
     * @param file                 File to be uploaded.
     * @param fileParamName        Form name of the file part, e.g. projectFile.
     * @param container            Container segment of the upload path, e.g. project.
     * @param uploadDirectory      ID of the target folder, null for the root.
     * @param containerIdParamName Form name of the container ID, "" when none is sent.
     * @param containerId          ID of the container, may be null.
     */
    public void executeUploadTask(File file, String fileParamName, String container, String uploadDirectory,
                                  String containerIdParamName, Integer containerId) {
        UploadTask task = new UploadTask(file, fileParamName, container, uploadDirectory,
                containerIdParamName, containerId);
        // Inserting at 0 moves every existing task up by one index, so any index a caller still
        // holds now points one task older.
        uploadTasks.add(0, task);
        task.start();
    }

    /**
     * Get the total number of uploads listed, finished ones included.
     *
     * @return Upload count.
     */
    public int getUploadCount() {
        return uploadTasks.size();
    }

    /**
     * Get the upload at the given index.
     *
     * @param index Index of the upload.
     * @return UploadTask object.
     */
    public UploadTask getUploadTask(int index) {
        return uploadTasks.get(index);
    }

    /**
     * Cancel the upload at the given index. It stays listed, in CANCELLED state.
     *
     * @param index Index of the upload to be cancelled.
     */
    public void cancelTask(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getUploadCount() - 1, as
        // clearTask does.
        getUploadTask(index).cancel();
    }

    /**
     * Remove the upload at the given index from the list.
     *
     * @param index Index of the upload to be removed.
     */
    public void clearTask(int index) {
        // Removing does not cancel: a running upload keeps going and still sends its end
        // broadcast, it is just no longer listed.
        uploadTasks.remove(index);
    }

    /**
     * Remove every completed upload from the list. Cancelled and failed ones stay.
     */
    public void clearCompletedTasks() {
        // The iterator's own remove is used because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<UploadTask> iterator = uploadTasks.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getState() == UploadTask.State.COMPLETE) {
                iterator.remove();
            }
        }
    }

    /**
     * Cancels the uploads still sending their file and releases the instance. Uploads already
     * waiting for the server's answer end on their own.
     */
    public void destroy() {
        // Every task is asked to cancel, and UploadTask.cancel ignores those that are no longer
        // IN_PROGRESS, so finished uploads are unaffected.
        for (UploadTask task : uploadTasks) {
            task.cancel();
        }
        // Tasks cancelled above still end on the main thread and broadcast CANCELLED after this,
        // even though no manager lists them any more.
        instance = null;
    }
}
