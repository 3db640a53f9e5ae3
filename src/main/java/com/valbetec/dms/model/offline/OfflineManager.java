package com.valbetec.dms.model.offline;

import android.os.Process;
import android.util.Log;

import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.listeners.ProgressCallback;
import com.valbetec.dms.model.core.ModelHelper;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.retrofits.FileFolderFunctionsRetrofit;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.PreviewResponse;
import com.valbetec.dms.pojos.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Offline Manager class for managing Offline of files.
 */
public class OfflineManager {
    /**
     * Created on first call. destroy() clears it, so the next call builds a new manager that
     * rereads the user and reopens the database helper.
     */
    private static OfflineManager instance;
    /**
     * One entry per task added through addToOffline. The entry is removed on error, finish or
     * cancel. Entries are matched by FileBeingAdded.equals on file id, container id and object
     * type.
     */
    private List<FileBeingAdded> filesBeingAdded;
    /**
     * Newest task first, because tasks are inserted at index 0. cancelTask takes an index into
     * this same order.
     */
    private List<OfflineTask> liveTasks;
    private User user;
    private DatabaseHelper helper;
    private OfflineFilesChangeListener changeListener;

    /**
     * Private Constructor, Use {@link #getInstance()} instead.
     */
    private OfflineManager() {
        filesBeingAdded = new ArrayList<>();
        liveTasks = new ArrayList<>();
        user = ModelHelper.getInstance().getUserDetailsFromPrefs();
        helper = new DatabaseHelper(ValbeTec.getValbeTecContext(),
                user.getId(), ModelHelper.getInstance().getBaseUrl());
        // Tasks stored as paused are registered again as live tasks in PAUSED state, carrying
        // their saved page, byte and progress counters. They do not run until resumeTask is
        // called.
        List<OfflineTask> pausedOfflineTasks = helper.getPausedOfflineTasks();
        for (OfflineTask task : pausedOfflineTasks) {
            addToOffline(task).pause();
        }
    }

    /**
     * Get the OfflineManager instance.
     *
     * @return The OfflineManager instance.
     */
    public static OfflineManager getInstance() {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    /**
     * Add the given file to offline.
     *
     * @param info        The PreviewInfo of the file to be added to offline.
     * @param startState  The state in which this task should start.
     * @param pages       Number of pages downloaded of the file (only for paged files)
     * @param bytes       Number of bytes downloaded of the file (only for non paged files)
     * @param totalBytes  Total number of bytes of the file (only for non paged files)
     * @param progress    Progress of the download task.
     * @return OfflineTask object.
     */
    private OfflineTask addToOffline(final PreviewInfo info, OfflineTask.State startState,
                                     int pages, long bytes, long totalBytes, int progress) {
        // The task is built but not started here. Callers start it, or resume it through
        // resumeTask.
        final OfflineTask task = new OfflineTask(info, startState);
        task.setPagesDownloaded(pages);
        task.setBytesDownloaded(bytes);
        task.setTotalBytes(totalBytes);
        task.setProgress(progress);
        liveTasks.add(0, task);
        filesBeingAdded.add(new FileBeingAdded(info.getFileId(),
                info.getContainerId(), info.getObjectType()));
        // Any stored row for the same file id, container id and object type is removed before the
        // task row is inserted. Re-adding a file, or restoring a paused task, therefore replaces
        // its row rather than adding a second one.
        removeFileFromDatabase(info.getFileId(), info.getContainerId(), info.getObjectType());
        addTaskToDatabase(task, info.getContainerId());
        // Progress updates are ignored here. Error and finish both drop the task from
        // filesBeingAdded and liveTasks, then notify the list listener.
        task.addProgressCallback(new ProgressCallback() {
            @Override
            public void onProgressUpdate(int percent) {

            }

            @Override
            public void onError() {
                // A fresh key object is built for removal. This works only because
                // FileBeingAdded.equals compares the three ids rather than identity.
                filesBeingAdded.remove(new FileBeingAdded(info.getFileId(),
                        info.getContainerId(), info.getObjectType()));
                liveTasks.remove(task);
                if (changeListener != null) {
                    changeListener.onListChanged();
                }
            }

            @Override
            public void onFinish() {
                filesBeingAdded.remove(new FileBeingAdded(info.getFileId(),
                        info.getContainerId(), info.getObjectType()));
                liveTasks.remove(task);
                if (changeListener != null) {
                    changeListener.onListChanged();
                }
            }
        });
        return task;
    }

    /**
     * Add the given Task to offline
     *
     * @param task OfflineTask
     * @return OfflineTask.
     */
    private OfflineTask addToOffline(OfflineTask task) {
        // The stored counters are passed through so that a later start() continues from the pages
        // or bytes already saved.
        return addToOffline(task.getPreviewInfo(), OfflineTask.State.PAUSED, task.getPagesDownloaded(),
                task.getBytesDownloaded(), task.getTotalBytes(),
                task.getProgress());
    }

    /**
     * Add the given file to offline.
     *
     * @param info        The Preview Info of file being added to offline.
     * @param containerId Container ID of file to be added to offline.
     * @return OfflineTask object.
     */
    public OfflineTask addToOffline(final PreviewInfo info, String containerId) {
        // The container id is written into info before the task is built. The database row and the
        // FileBeingAdded key then both carry it. Counters start at zero.
        info.setContainerId(containerId);
        return addToOffline(info, OfflineTask.State.IN_PROGRESS, 0, 0, 0, 0);
    }

    /**
     * Inserts the task(offline file) to database.
     *
     * @param task        OfflineTask object being added to database.
     * @param containerId Container ID of file to be added to offline.
     */
    private void addTaskToDatabase(OfflineTask task, String containerId) {
        helper.addOfflineTask(task, containerId);
    }

    /**
     * Remove OfflineFile from offline.
     *
     * @param offlineFile OfflineFile object to be removed from offline.
     */
    public void removeFileFromOffline(OfflineFile offlineFile) {
        // The database row goes first, then the files on disk are deleted.
        removeFileFromDatabase(offlineFile.getFileId(), offlineFile.getContainerId(),
                offlineFile.getObjectType());
        offlineFile.delete();
    }

    /**
     * Remove given FileFolder from offline.
     *
     * @param folder FileFolder to be removed from offline.
     */
    public void removeFileFromOffline(FileFolder folder) {
        removeFileFromDatabase(folder.getId(),
                folder.getContainerId(), folder.getObjectType());
        // An OfflineFile is built from the folder's three ids only so that its stored data can be
        // deleted.
        new OfflineFile(folder.getId(), folder.getContainerId(), folder.getObjectType()).delete();
    }

    /**
     * Remove the given file from database.
     *
     * @param fileId      File ID of file to be removed.
     * @param containerId Container ID of file to be removed.
     * @param objectType  Object type of file to be removed.
     */
    private void removeFileFromDatabase(String fileId, String containerId, String objectType) {
        helper.removeFile(fileId, containerId, objectType);
    }

    /**
     * Get Queued OfflineTask to be performed.
     *
     * @return OfflineTask.
     */
    public List<OfflineTask> getLiveTasks() {
        // Returns the live list itself, not a copy. Changes made by callers affect the manager's
        // list.
        return liveTasks;
    }

    /**
     * Get the task at given index
     *
     * @param index Index of the task to be returned.
     * @return non-null OfflineTask object.
     */
    private OfflineTask getLiveTask(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to size minus 1.
        return getLiveTasks().get(index);
    }

    /**
     * Get the total number of pending tasks.
     *
     * @return Total pending task count.
     */
    public int getLiveTaskCount() {
        return liveTasks.size();
    }

    /**
     * Get the offline files available on the device.
     *
     * @param listener Callback for fetching offline file list.
     */
    public void getOfflineFiles(final OfflineListListener listener) {
        // Reading, expiry and refresh run on a new background thread. The listener is called on
        // that thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                List<OfflineFile> offlineFiles = helper.getOfflineFiles();
                // Expiry runs before the list is handed to the listener. Files that are not
                // expired each start a status refresh.
                clearExpiredFiles(offlineFiles);
                listener.onListFetched(offlineFiles);
            }
        }).start();
    }

    /**
     * Refreshes the status of given OfflineFile.
     *
     * @param offlineFile OfflineFile object to be verified.
     */
    private void refreshFileStatus(final OfflineFile offlineFile) {
        // The thread only builds and enqueues the call. The response is handled in the Retrofit
        // callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Call<PreviewResponse> previewResponseCall = ValbeTecRetrofit.getSdApiService(
                        FileFolderFunctionsRetrofit.class, true, true)
                        .checkPreviewAvailability(offlineFile.getPreviewInfo().getFileId(),
                                offlineFile.getPreviewInfo().getFileType());
                previewResponseCall.enqueue(new Callback<PreviewResponse>() {
                    @Override
                    public void onResponse(Call<PreviewResponse> call, Response<PreviewResponse> response) {
                        PreviewResponse previewResponse = response.body();
                        // Header code SD269 removes the file from offline, both database row and
                        // files, and notifies a list change.
                        if (previewResponse != null && previewResponse.getHeader().getCode().equals(SDResponseCodes.SD_FILE_NOT_FOUND)) {
                            Log.e("File", offlineFile.getFileName() + " Gone");
                            removeFileFromOffline(offlineFile);
                            if (changeListener != null) {
                                changeListener.onListChanged();
                            }
                        } else if (previewResponse != null && previewResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                            // Only the first returned item is compared with the stored preview
                            // info. Nothing is done when they are equal.
                            if (!previewResponse.getItems().get(0).equals(offlineFile.getPreviewInfo())) {
                                Log.e("Info Changed ", "for " + offlineFile.getFileName());
                                PreviewInfo previewInfo = offlineFile.getPreviewInfo();
                                // A changed name or client path updates the stored preview info
                                // and notifies a list change. Other differences are not written
                                // back here.
                                if (!previewResponse.getItems().get(0).getFileName().equals(previewInfo.getFileName())
                                        || !previewResponse.getItems().get(0).getRawClientPath()
                                        .equals(previewInfo.getRawClientPath())) {
                                    previewInfo.setRawClientPath(previewResponse.getItems().get(0).getRawClientPath());
                                    previewInfo.setFileName(previewResponse.getItems().get(0).getFileName());
                                    helper.updatePreviewInfo(offlineFile.getPreviewInfo().getFileId(),
                                            offlineFile.getPreviewInfo().getContainerId(), offlineFile.getPreviewInfo().getObjectType(),
                                            previewInfo);
                                    if (changeListener != null) {
                                        changeListener.onListChanged();
                                    }
                                }

                                // A higher server revision only flags the file and notifies a data
                                // change. The stored revision is left unchanged.
                                if (previewResponse.getItems().get(0).getRevision() > offlineFile.getPreviewInfo().getRevision()) {
                                    Log.e("New version ", "for " + offlineFile.getFileName());
                                    offlineFile.setNewVersionAvailable();
                                    if (changeListener != null) {
                                        changeListener.onListDataChanged();
                                    }
                                }
                            }
                        }
                    }

                    // Failures are ignored, and the offline file stays as it is.
                    @Override
                    public void onFailure(Call<PreviewResponse> call, Throwable t) {

                    }
                });
            }
        }).start();
    }

    /**
     * Check if the given file available in offline.
     *
     * @param fileFolder File to be checked.
     * @return True if available in offline, false otherwise.
     */
    public boolean isFileAvailableOffline(FileFolder fileFolder) {
        return isFileAvailableOffline(fileFolder.getId(), fileFolder.getContainerId(), fileFolder.getObjectType());
    }

    /**
     * Check if the file is available in offline.
     *
     * @param fileId      File ID of the file to be verified.
     * @param containerId Container ID of the file to be verified.
     * @param objectType  Object type of the file to be verified.
     * @return True if the file is available in offline, false otherwise.
     */
    public boolean isFileAvailableOffline(String fileId, String containerId, String objectType) {
        return helper.containsFile(fileId, containerId, objectType);
    }

    /**
     * Check if the given file is being added to offline.
     *
     * @param fileFolder Target file.
     * @return True if the file is being added to offline, false otherwise.
     */
    public boolean isFileBeingAdded(FileFolder fileFolder) {
        return isFileBeingAdded(fileFolder.getId(), fileFolder.getContainerId(),
                fileFolder.getObjectType());
    }

    /**
     * Check if the file is being added to offline.
     *
     * @param fileId      File ID of the file to be verified.
     * @param containerId Container ID of the file to be verified.
     * @param objectType  Object type of the file to be verified.
     * @return True if the file is being added to offline, false otherwise.
     */
    public boolean isFileBeingAdded(String fileId, String containerId, String objectType) {
        // Relies on FileBeingAdded.equals, so any object with the same three ids matches.
        return filesBeingAdded.contains(new FileBeingAdded(fileId, containerId, objectType));
    }

    /**
     * ReStart the given OfflineTask task.
     *
     * @param task the target task.
     */
    public void resumeTask(OfflineTask task) {
        // resume() only sets the state. start() then spawns a new worker that continues from the
        // saved counters.
        task.resume();
        task.start();
    }

    /**
     * Pause the given OfflineTask.
     *
     * @param task the target task.
     */
    public void pauseTask(OfflineTask task) {
        task.pause();
    }

    /**
     * Cancel the task at the given index.
     *
     * @param index The index of the task to be cancelled.
     */
    public void cancelTask(int index) {
        // The index follows liveTasks order, newest first. The key is removed and the task
        // cancelled before its database row is deleted and it leaves the list.
        OfflineTask task = getLiveTask(index);
        PreviewInfo previewInfo = task.getPreviewInfo();
        filesBeingAdded.remove(new FileBeingAdded(previewInfo.getFileId(),
                previewInfo.getContainerId(), previewInfo.getObjectType()));
        task.cancel();
        removeFileFromDatabase(previewInfo.getFileId(), previewInfo.getContainerId(),
                previewInfo.getObjectType());
        liveTasks.remove(task);
        if (changeListener != null) {
            changeListener.onListChanged();
        }
    }

    /**
     * Pause all the currently running tasks.
     */
    private void pauseAllTasks() {
        // Only IN_PROGRESS tasks are paused. Tasks in any other state are left alone.
        for (OfflineTask offlineTask : getLiveTasks()) {
            if (offlineTask.getState() == OfflineTask.State.IN_PROGRESS) {
                pauseTask(offlineTask);
            }
        }
    }

    /**
     * Clears the expired files from offline and from the given list, and refreshes the status of
     * the rest. Checks the cache life specified in User Profile of the user.
     *
     * @param offlineFiles List of offline files.
     */
    private void clearExpiredFiles(List<OfflineFile> offlineFiles) {
        for (Iterator<OfflineFile> iterator = offlineFiles.iterator(); iterator.hasNext(); ) {
            OfflineFile offlineFile = iterator.next();
            // Whole hours since the file was added, truncated. For example, 2 days 5 h 59 min
            // gives 190,740,000 ms / 3,600,000 = 52 hours.
            int hours = (int) ((new Date().getTime() - offlineFile.getDateAdded().getTime()) / (1000 * 60 * 60));
            // With a cache life of 24, a file added exactly 24 hours ago is already removed. A
            // cache life of 0 removes every file.
            if (hours >= user.getDeviceCacheLife()) {
                // Remove expired file.
                Log.e("Removing expired file", offlineFile.getFileName());
                removeFileFromOffline(offlineFile);
                iterator.remove();
            } else {
                refreshFileStatus(offlineFile);
            }
        }
    }

    /**
     * Register the listener for being notified when the data of offline files change.
     *
     * @param listener the listener for file change.
     */
    public void setChangeListener(OfflineFilesChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Remove and Unregister any listener.
     */
    public void removeChangeListener() {
        changeListener = null;
    }

    /**
     * Pauses running tasks and releases the instance.
     */
    public void destroy() {
        // Running tasks are paused before the instance is released. The next getInstance builds a
        // new manager that reloads paused tasks from the database.
        pauseAllTasks();
        instance = null;
    }

    /**
     * Interface for notifying when the files in offline change.
     */
    public interface OfflineFilesChangeListener {
        /**
         * Called when the the list items change
         */
        void onListChanged();

        /**
         * Called when the list item data is changed
         */
        void onListDataChanged();
    }

    /**
     * Interface for fetching the list of offline files.
     */
    public interface OfflineListListener {
        /**
         * Called when the list of offline files is fetched
         *
         * @param offlineFiles List of offline files.
         */
        void onListFetched(List<OfflineFile> offlineFiles);
    }

    /**
     * Class representing a file with minimal details.
     */
    class FileBeingAdded {
        private String fileId;
        private String containerId;
        private String objectType;

        FileBeingAdded(String fileId, String containerId, String objectType) {
            this.fileId = fileId;
            this.containerId = containerId;
            this.objectType = objectType;
        }

        /**
         * Equal when file id, container id and object type all match. The fields of the object
         * passed in must be non-null, since equals is called on them.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj == this)
                return true;
            if (!(obj instanceof FileBeingAdded))
                return false;

            FileBeingAdded that = (FileBeingAdded) obj;

            return that.fileId.equals(this.fileId) &&
                    that.containerId.equals(this.containerId) &&
                    that.objectType.equals(this.objectType);

        }
    }
}
