/*
 * Runs a single multipart upload through an inner AsyncTask and turns its results into main-thread
 * callbacks on the owning UploadTask. Control goes from start to doInBackground, which builds the
 * body and calls the Retrofit service. Progress goes through publishProgress to progressUpdated,
 * which switches to WAITING_FOR_SERVER_RESPONSE at 100, and the upload finishes in onPostExecute
 * or onCancelled, both leading to uploadEnded, which notifies listeners and broadcasts. State,
 * percentage and listeners are touched only on the main thread, while failReason is written in the
 * background before the end callback reads it. State moves only forward: IN_PROGRESS, possibly
 * WAITING_FOR_SERVER_RESPONSE, then one end state.
 */
package com.valbetec.dms.model.upload;

import android.content.Intent;
import android.os.AsyncTask;

import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.listeners.ProgressCallback;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.retrofits.FileFolderFunctionsRetrofit;
import com.valbetec.dms.pojos.BasicResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Uploads one file into a folder of a container. The request runs on a background thread, while
 * progress, state changes and the final broadcast are all delivered on the main thread.
 * The end of every upload (COMPLETE, FAILED or CANCELLED) is announced as a
 * "com.valbetec.dms.UPLOAD_COMPLETE" broadcast carrying "fileName", the State as "uploadState",
 * and for a failure with a known cause the text as "reason".
 */
public class UploadTask {

    private File file;
    private String fileParamName;
    private String container;
    private String uploadDirectory;
    private String containerIdParamName;
    private Integer containerId;

    /**
     * Apart from this initial value, the state changes only through setState, so listeners are
     * never told of IN_PROGRESS.
     */
    private State state = State.IN_PROGRESS;
    private int percentageCompleted = 0;
    /**
     * Empty rather than null, so uploadEnded can call isEmpty on it without a null check.
     */
    private String failReason = "";
    private List<ProgressCallback> progressListeners = new ArrayList<>();
    private StateChangedListener stateChangedListener;
    /**
     * Null until start(), and cancel() checks for that, so cancelling a task that was never
     * started does nothing.
     */
    private UploadAsyncTask asyncTask;

    /**
     * Constructor
     *
     * @param file                 File to be uploaded
     * @param fileParamName        Form name of the file part, e.g. projectFile
     * @param container            Container segment of the upload path, e.g. project
     * @param uploadDirectory      ID of the target folder, null for the root
     * @param containerIdParamName Form name of the container ID, "" when none is sent
     * @param containerId          ID of the container, may be null
     */
    UploadTask(File file, String fileParamName, String container, String uploadDirectory,
               String containerIdParamName, Integer containerId) {
        this.file = file;
        this.fileParamName = fileParamName;
        this.container = container;
        this.uploadDirectory = uploadDirectory;
        this.containerIdParamName = containerIdParamName;
        this.containerId = containerId;
    }

    /**
     * Starts the upload. Uploads run side by side on the AsyncTask thread pool.
     */
    void start() {
        asyncTask = new UploadAsyncTask();
        // THREAD_POOL_EXECUTOR is used instead of plain execute(), which runs AsyncTasks one after
        // another on a serial executor and would make each upload wait for the previous one.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels the upload while the file is still being sent. Once the file is sent the server's
     * answer is awaited, and the upload can no longer be cancelled.
     */
    void cancel() {
        // Once progressUpdated has moved the state to WAITING_FOR_SERVER_RESPONSE, or after any
        // end state, this check makes the call do nothing.
        if (state == State.IN_PROGRESS && asyncTask != null) {
            asyncTask.cancelUpload();
        }
    }

    public String getFileName() {
        return file.getName();
    }

    public State getState() {
        return state;
    }

    /**
     * The reason of a failure: the server's message, or "No Internet!" / "Failed To Connect".
     *
     * @return The reason, "" when there is none. Never null.
     */
    public String getFailReason() {
        return failReason;
    }

    public int getPercentageCompleted() {
        return percentageCompleted;
    }

    /**
     * Adds a listener for the progress of sending the file. onFinish is called once the whole file
     * is sent and onError when the upload fails.
     *
     * @param progressCallback Listener to be added. Adding the same listener again has no effect.
     */
    public void addProgressListener(ProgressCallback progressCallback) {
        if (!progressListeners.contains(progressCallback)) {
            progressListeners.add(progressCallback);
        }
    }

    /**
     * Sets the one listener for state changes, replacing the previous one.
     *
     * @param stateChangedListener The listener, or null to remove it.
     */
    public void setStateChangedListener(StateChangedListener stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    /**
     * The field is set before the listener runs, so getState() called inside the callback already
     * returns the new state.
     */
    private void setState(State state) {
        this.state = state;
        if (stateChangedListener != null) {
            stateChangedListener.onStateChanged(this, state);
        }
    }

    /**
     * Called on the main thread with the percentage of the file sent.
     */
    private void progressUpdated(int percent) {
        // Stored before the listeners run, so a listener that reads getPercentageCompleted sees
        // the new value.
        percentageCompleted = percent;
        for (ProgressCallback progressCallback : progressListeners) {
            progressCallback.onProgressUpdate(percent);
        }
        // The whole file is sent: from here on the upload only waits for the server's answer.
        if (percent == 100 && state == State.IN_PROGRESS) {
            for (ProgressCallback progressCallback : progressListeners) {
                progressCallback.onFinish();
            }
            setState(State.WAITING_FOR_SERVER_RESPONSE);
        }
    }

    /**
     * Called on the main thread once the upload has ended in the given state.
     */
    private void uploadEnded(State endState) {
        // Only a FAILED upload sends onError. A cancelled one gets neither onError nor onFinish,
        // because progress queued after cancelling is dropped.
        if (endState == State.FAILED) {
            for (ProgressCallback progressCallback : progressListeners) {
                progressCallback.onError();
            }
        }
        // The state is set before the broadcast goes out, so a receiver that looks the task up
        // through UploadManager already sees the end state.
        setState(endState);

        Intent intent = new Intent("com.valbetec.dms.UPLOAD_COMPLETE");
        intent.putExtra("fileName", getFileName());
        // The enum is put in as a Serializable extra, so a receiver reads it back with
        // getSerializableExtra and casts it to State.
        intent.putExtra("uploadState", endState);
        if (endState == State.FAILED && !failReason.isEmpty()) {
            intent.putExtra("reason", failReason);
        }
        ValbeTec.getValbeTecContext().sendBroadcast(intent);
    }

    /**
     * Sends the multipart request and waits for the answer on a background thread.
     */
    private class UploadAsyncTask extends AsyncTask<Void, Integer, State> {

        /**
         * volatile because it is set on the background thread and read by cancelUpload on the main
         * thread.
         */
        private volatile Call<BasicResponse> call;
        /**
         * Starts at -1 so the first chunk's percentage, even 0, is always published. It is touched
         * only on the background thread, which writes the body while call.execute runs.
         */
        private int lastPercent = -1;

        @Override
        protected State doInBackground(Void... voids) {
            ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressCallback() {
                @Override
                public void onProgressUpdate(int progress) {
                    // Only a changed percentage is passed on, not every 4 KB chunk.
                    if (progress != lastPercent) {
                        lastPercent = progress;
                        publishProgress(progress);
                    }
                }

                // Nothing is published on a write error: the IOException reaches call.execute
                // below, and the failure is reported through the end state.
                @Override
                public void onError() {
                }

                @Override
                public void onFinish() {
                    // An empty file sends no chunk, so the end is reported here as well.
                    if (lastPercent != 100) {
                        lastPercent = 100;
                        publishProgress(100);
                    }
                }
            });
            MultipartBody.Part filePart = MultipartBody.Part.createFormData(fileParamName, file.getName(), fileBody);

            // A null folder ID (the root) leaves the folderId part out. The container ID is sent
            // under its form name, e.g. projectId, when the container has one.
            Integer folderId = uploadDirectory == null ? null : Integer.valueOf(uploadDirectory);
            Map<String, Integer> meta = new HashMap<>();
            // Both the form name and the ID are needed. For example, "projectId" with containerId
            // 5 sends projectId=5, while an empty name or a null ID adds nothing to the map.
            if (!containerIdParamName.isEmpty() && containerId != null) {
                meta.put(containerIdParamName, containerId);
            }

            // The share space adds files through file/add.json, every other container creates
            // them through file/create.json.
            FileFolderFunctionsRetrofit service = ValbeTecRetrofit.getSdUploadService(FileFolderFunctionsRetrofit.class);
            if (container.equals("shareSpace")) {
                call = service.uploadShareFile(container, filePart, folderId, meta);
            } else {
                call = service.uploadFile(container, filePart, folderId, meta);
            }
            // Cancelled while the call was being built.
            if (isCancelled()) {
                // A call cancelled before execute fails at once with an IOException, and because
                // the task is cancelled the outcome is still reported as CANCELLED through
                // onCancelled.
                call.cancel();
            }

            try {
                Response<BasicResponse> response = call.execute();
                BasicResponse body = response.body();
                // Only a header code equal to SD_SUCCESS counts as success. A reply with no
                // parsable body, which includes any non-2xx HTTP status, falls to the "Failed To
                // Connect" branch.
                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                    return State.COMPLETE;
                } else if (body != null) {
                    failReason = body.getHeader().getMessage() != null ? body.getHeader().getMessage() : "";
                } else {
                    failReason = "Failed To Connect";
                }
            } catch (IOException e) {
                // A call aborted by cancelUpload also ends here, but its result is discarded,
                // because AsyncTask then runs onCancelled instead of onPostExecute.
                failReason = "No Internet!";
            }
            return State.FAILED;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // A cancelled upload may still have progress queued, which is dropped.
            if (!isCancelled()) {
                progressUpdated(values[0]);
            }
        }

        @Override
        protected void onPostExecute(State endState) {
            uploadEnded(endState);
        }

        @Override
        protected void onCancelled(State endState) {
            // Whatever doInBackground returned is ignored: any cancellation ends as CANCELLED.
            uploadEnded(State.CANCELLED);
        }

        /**
         * Stops the task and aborts the request if it is already running.
         */
        void cancelUpload() {
            // cancel(true) also interrupts the background thread. Cancelling the call aborts a
            // request that is already sending, which makes execute throw.
            cancel(true);
            Call<BasicResponse> runningCall = call;
            if (runningCall != null) {
                runningCall.cancel();
            }
        }
    }

    /**
     * The possible states of an UploadTask
     */
    public enum State {
        IN_PROGRESS,
        WAITING_FOR_SERVER_RESPONSE,
        COMPLETE,
        FAILED,
        CANCELLED
    }

    /**
     * Listener for the state changes of an UploadTask, called on the main thread.
     */
    public interface StateChangedListener {
        void onStateChanged(UploadTask uploadTask, State state);
    }
}
