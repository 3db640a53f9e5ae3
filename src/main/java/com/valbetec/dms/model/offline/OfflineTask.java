package com.valbetec.dms.model.offline;

import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.listeners.FileListener;
import com.valbetec.dms.listeners.ProgressCallback;
import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.model.PreviewModelImpl;
import com.valbetec.dms.model.core.ModelHelper;
import com.valbetec.dms.model.core.SvgImageLoader;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents a task for performing the actual downloading of the file.
 */
public class OfflineTask implements Serializable {
    public static final String DOWNLOAD_STATUS = "downloadStatus";
    public static final String FILE_NAME = "fileName";
    private PreviewInfo info;
    private volatile State state;
    /**
     * Start index for the page loop when the task is started again.
     */
    private int pagesDownloaded = 0;
    /**
     * Byte offset handed to the PDF download. It stays 0, since an aborted download keeps nothing.
     */
    private long bytesDownloaded = 0;
    private long totalBytes;
    private int progress;
    private Thread workerThread;
    private List<ProgressCallback> progressCallbacks;
    private DatabaseHelper helper;
    private User user;
    private ModelHelper.FileDownloadTask downloadTask;
    private File offlineFolder;

    /**
     * Constructor
     *
     * @param previewInfo PreviewInfo object.
     * @param state       Initial state of the task.
     */
    OfflineTask(PreviewInfo previewInfo, State state) {
        // Copied on write, since the UI adds callbacks while the worker thread notifies them.
        this.progressCallbacks = new CopyOnWriteArrayList<>();
        this.info = previewInfo;
        this.state = state;
        // Every output file of this task is resolved inside this folder, which is derived from the
        // file's three ids.
        offlineFolder = OfflineHelper.getOfflineFolderOfFile(info.getFileId(),
                info.getContainerId(), info.getObjectType());
        user = ModelHelper.getInstance().getUserDetailsFromPrefs();
        // Each task holds its own database helper for status writes.
        helper = new DatabaseHelper(ValbeTec.getValbeTecContext(), user.getId(),
                ModelHelper.getInstance().getBaseUrl());
    }

    /**
     * Start or Resume the Task.
     */
    public void start() {
        // Every start() creates a new worker thread and replaces the stored reference. cancel()
        // interrupts only the latest one.
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Three paths. Text and SDN files are fetched as a string and written whole. PDFs
                // are downloaded as bytes. Everything else is saved page by page as images.
                if (info.isText() || info.isSdn()) {
                    PreviewModelImpl.getInstance().fetchText(info.getFileId(), info.getFileType(),
                            info.getRevision(), new SimpleCallbackListener() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        saveTextToFile(result);
                                        // Text has no partial progress, so it jumps straight to
                                        // 100.
                                        progress = 100;
                                        giveProgressUpdateCallback(progress);
                                        taskCompleted();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        taskFailed();
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    taskFailed();
                                }
                            });
                } else if (info.isPdf()) {
                    Uri.Builder uriBuilder = Uri.parse(ModelHelper.getInstance().getBaseUrl() +
                            "/server/user/api/v7/file/getPdf.json").buildUpon()
                            .appendQueryParameter("fileId", info.getFileId())
                            .appendQueryParameter("fileType", info.getFileType())
                            .appendQueryParameter("forPreview", "TRUE")
                            .appendQueryParameter("type", "l")
                            .appendQueryParameter("revisionNumber", String.valueOf(info.getRevision()));
                    Uri uri = uriBuilder.build();
                    downloadTask = ModelHelper.createDownloadTask(uri.toString(),
                            ModelHelper.getInstance().getSessionIdFromPrefs(),
                            new FileListener() {
                                @Override
                                public void onPrepare(long totalBytes) {
                                    setTotalBytes(totalBytes);
                                }

                                @Override
                                public void onSuccess(byte[] result) {
                                    // The result is the whole file, which replaces whatever the
                                    // file holds. Writing and resolving both fail the task on
                                    // IOException.
                                    try (FileOutputStream stream = new FileOutputStream(resolveInFolder(offlineFolder,
                                            info.getFileName()))) {
                                        stream.write(result);
                                        taskCompleted();
                                    } catch (IOException e) {
                                        taskFailed();
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void progressUpdate(int percent) {
                                    progress = percent;
                                    giveProgressUpdateCallback(progress);
                                }

                                @Override
                                public void onFailure(String error) {
                                    taskFailed();
                                }

                                @Override
                                public void onCancelled(long currentBytes) {
                                    // The bytes read before the pause are dropped, so a resume
                                    // downloads the whole file again.
                                    taskInterrupted();
                                }

                            }, getBytesDownloaded());
                    downloadTask.execute();
                } else {
                    // Server page ids are 1-based while saved file names use the 0-based index.
                    // For example, i = 2 requests pageId 3 and saves it as the file name followed
                    // by 2.
                    for (int i = pagesDownloaded; i < info.getTotalPages(); i++) {
                        Uri.Builder uriBuilder = Uri.parse(ModelHelper.getInstance().getBaseUrl() +
                                "/server/user/api/v7/file/getImage.json").buildUpon()
                                .appendQueryParameter("fileId", info.getFileId())
                                .appendQueryParameter("fileType", info.getFileType())
                                .appendQueryParameter("pageId", String.valueOf(i + 1))
                                .appendQueryParameter("type", "l")
                                .appendQueryParameter("forPreview", "TRUE")
                                .appendQueryParameter("revisionNumber", String.valueOf(info.getRevision()));
                        Uri uri = uriBuilder.build();
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Cookie", ModelHelper.getInstance().getSessionIdFromPrefs());
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .resetViewBeforeLoading(false)
                                .extraForDownloader(headers)
                                .cacheInMemory(false)
                                .cacheOnDisk(true)
                                .build();
                        Bitmap bitmap;
                        if (info.isSvg()) {
                            bitmap = SvgImageLoader.getInstance().loadImageSync(uri.toString(), options);
                        } else {
                            bitmap = ImageLoader.getInstance().loadImageSync(uri.toString(), options);
                        }
                        // One failed page fails the whole task. Pages already saved stay on disk.
                        if (bitmap == null) {
                            // Image Downloading Failed.
                            taskFailed();
                            return;
                        }
                        // ready for saving..
                        savePreviewPage(bitmap, info.getFileName() + i, offlineFolder);
                        // The pixel memory is freed once the page is written. The bitmap must not
                        // be used after this.
                        bitmap.recycle();
                        // A page that could not be written has already failed the task.
                        if (getState() == State.FAILED)
                            return;
                        // Pause and cancel are checked only after a page is saved, so the current
                        // page always finishes first.
                        if (getState() == State.PAUSED || getState() == State.CANCELLED) {
                            // Paused or cancelled by the user.
                            taskInterrupted();
                            return;
                        }
                        // Integer percent of pages done. For example, i = 2 of 8 pages gives 300 /
                        // 8 = 37.
                        progress = ((i + 1) * 100) / info.getTotalPages();
                        giveProgressUpdateCallback(progress);
                        pagesDownloaded = i;
                    }
                    // Completes immediately if pagesDownloaded is already at or past the total
                    // page count.
                    taskCompleted();
                }
            }
        });
        workerThread.start();
    }

    /**
     * Add Progress Callback to receive the notifications form the Task.
     *
     * @param progressCallback Callback to be added.
     * @return The same instance of Task.
     */
    public OfflineTask addProgressCallback(ProgressCallback progressCallback) {
        // Callbacks are deduplicated by equals, so adding the same one twice has no effect.
        if (!progressCallbacks.contains(progressCallback)) {
            progressCallbacks.add(progressCallback);
        }
        return this;
    }

    /**
     * Set the number of pages downloaded for this task. (Only for page based task)
     *
     * @param pagesDownloaded number of pages downloaded.
     */
    void setPagesDownloaded(int pagesDownloaded) {
        this.pagesDownloaded = pagesDownloaded;
    }

    /**
     * Get the number of pages downloaded for this task. (Only for page based task)
     *
     * @return Number of pages downloaded.
     */
    int getPagesDownloaded() {
        return pagesDownloaded;
    }

    /**
     * Get the number of bytes downloaded for this task (Only non-page based task)
     *
     * @return Number of bytes downloaded.
     */
    long getBytesDownloaded() {
        return bytesDownloaded;
    }

    /**
     * Set the number of bytes downloaded for this task (Only non-page based task)
     *
     * @param bytesDownloaded number of bytes downloaded.
     */
    void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    /**
     * Get the total bytes this task should download. (Only non-page based task)
     *
     * @return Total bytes
     */
    long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Set the total bytes this task should download. (Only non-page based task)
     *
     * @param totalBytes Total bytes
     */
    void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * Get the Progress of the task.
     *
     * @return progress of the task
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Set progress of the task.
     *
     * @param progress progress of the task
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Get the preview info of the file whose offline download this task is supposed to perform.
     *
     * @return PreviewObject
     */
    public PreviewInfo getPreviewInfo() {
        return info;
    }

    /**
     * Get the state of this task.
     *
     * @return state of the task
     */
    public State getState() {
        return state;
    }

    /**
     * Saves the given bitmaps into file on the device.
     *
     * @param bitmap   Bitmap to be saved to device.
     * @param fileName File name to be given to the bitmap file
     * @param folder   Folder where the bitmap file should be saved.
     */
    private void savePreviewPage(Bitmap bitmap, String fileName, File folder) {
        FileOutputStream stream = null;
        try {
            File imageFile = resolveInFolder(folder, fileName);
            stream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 is ignored by the platform. A failed write
            // (e.g. a full storage) makes compress return false.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream))
                throw new IOException("Page not written: " + fileName);
        } catch (Exception e) {
            taskFailed();
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saved the String to file
     *
     * @param result Text result
     * @throws IOException if the file cannot be written
     */
    private void saveTextToFile(String result) throws IOException {
        // As on the PDF path, the file is overwritten rather than appended to.
        File textFile = resolveInFolder(offlineFolder, info.getFileName());
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(textFile))) {
            outputStreamWriter.write(result);
        }
    }

    /**
     * Resolves the given file name inside the given folder.
     *
     * @param folder   Folder in which the file is to be placed.
     * @param fileName Name of the file.
     * @return File inside the folder.
     * @throws IOException if the name resolves to a location outside the folder
     */
    private static File resolveInFolder(File folder, String fileName) throws IOException {
        // Rejects names such as ones with ".." that resolve outside the folder. The separator is
        // appended so that a sibling like "/a/offline2" does not pass a prefix check against
        // "/a/offline".
        File file = new File(folder, fileName);
        String basePath = folder.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("File name resolves outside the offline folder: " + fileName);
        }
        return file;
    }

    /**
     * The state is set before the database write, so the stored status is COMPLETE. Null callbacks
     * are skipped.
     */
    private void taskCompleted() {
        state = State.COMPLETE;
        helper.updateTaskStatus(this);
        for (ProgressCallback progressCallback : progressCallbacks) {
            if (progressCallback != null) {
                progressCallback.onFinish();
            }
        }
    }

    /**
     * The state is set before the database write, so the stored status is FAILED. Listeners then
     * receive onError.
     */
    private void taskFailed() {
        state = State.FAILED;
        helper.updateTaskStatus(this);
        for (ProgressCallback progressCallback : progressCallbacks) {
            if (progressCallback != null) {
                progressCallback.onError();
            }
        }
    }

    /**
     * Only persists the current state and counters, left as pause() or cancel() set them. No
     * callback fires, so the manager keeps the task in its live list.
     */
    private void taskInterrupted() {
        helper.updateTaskStatus(this);
    }

    private void giveProgressUpdateCallback(int progress) {
        for (ProgressCallback progressCallback : progressCallbacks) {
            if (progressCallback != null) {
                progressCallback.onProgressUpdate(progress);
            }
        }
    }

    /**
     * Pause the downloading task. Can be resumed with {@link #resume()} Call.
     */
    void pause() {
        // Only the PDF download is aborted directly. The page loop stops at its next state check,
        // and a running text fetch is not stopped.
        state = State.PAUSED;
        if (downloadTask != null) {
            downloadTask.abort();
        }
    }

    /**
     * Resume a paused task
     */
    void resume() {
        // Changes only the state. start() must be called to do any work.
        state = State.IN_PROGRESS;
    }

    /**
     * Cancel the task.
     */
    void cancel() {
        state = State.CANCELLED;
        if (workerThread != null) {
            // The page loop also stops at its next state check, which sees CANCELLED.
            workerThread.interrupt();
        }
        if (downloadTask != null) {
            downloadTask.abort();
        }
    }

    /**
     * The possible states of a OfflineTask
     */
    public enum State {
        NO_PREVIEW_AVAILABLE,
        PUBLISHING,
        FAILED,
        COMPLETE,
        IN_PROGRESS,
        CANCELLED,
        PAUSED
    }
}
