/*
 * Shows the upload queue held by the UploadManager singleton as a list, with one row per upload
 * task, and reads each task by position whenever a row is bound. Each bind picks the row's look
 * from the task's state: completed, cancelled, failed, waiting for the server, or a determinate
 * progress bar that the holder's progress callback keeps moving. The adapter sets itself as the
 * state listener of each task it binds, and any state change rebinds every visible row. The cancel
 * button asks the manager to cancel the task at the row's current position.
 */
package com.valbetec.dms.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.dms.R;
import com.valbetec.dms.listeners.ProgressCallback;
import com.valbetec.dms.model.upload.UploadManager;
import com.valbetec.dms.model.upload.UploadTask;

public class UploadsListAdapter extends RecyclerView.Adapter<UploadsListAdapter.UploadsViewHolder>
        implements UploadTask.StateChangedListener {

    /**
     * Read by the holders' state methods to look up the completed, cancelled, waiting and failed
     * status strings.
     */
    private Context context;

    public UploadsListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public UploadsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UploadsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_uploads, parent, false));
    }


    @Override
    public void onBindViewHolder(UploadsViewHolder holder, int position) {
        // Stored so the holder's shared progress callback reads percentages from the task this
        // holder shows now.
        holder.task = UploadManager.getInstance().getUploadTask(position);
        // Reset because the holder may come from a finished row; only the complete, cancelled and
        // failed branches below set it again.
        holder.completedOrFailed = false;
        holder.fileNameLabel.setText(UploadManager.getInstance().getUploadTask(position).getFileName());

        // The task is fetched again for each check. A state matched by no branch leaves the views
        // as the previous bind of this holder left them.
        if (UploadManager.getInstance().getUploadTask(position).getState() == UploadTask.State.COMPLETE) {
            holder.uploadComplete();
        } else if (UploadManager.getInstance().getUploadTask(position).getState() == UploadTask.State.CANCELLED) {
            holder.uploadCancelled();
        } else if (UploadManager.getInstance().getUploadTask(position).getState() == UploadTask.State.WAITING_FOR_SERVER_RESPONSE) {
            holder.waitingForServer();
        } else if (UploadManager.getInstance().getUploadTask(position).getState() == UploadTask.State.FAILED) {
            holder.uploadFailed(UploadManager.getInstance().getUploadTask(position).getFailReason());
        } else if (UploadManager.getInstance().getUploadTask(position).getState() == UploadTask.State.IN_PROGRESS) {
            // Attaching the holder's callback lets later progress reports move this row's bar and
            // label without another bind.
            UploadManager.getInstance().getUploadTask(position).addProgressListener(holder.callback);
            // A recycled holder may come from a finished or waiting row, which hid these views
            // and made the bar indeterminate.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setIndeterminate(false);
            holder.uploadPercentageLabel.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.uploadStatusLabel.setText("");
            holder.uploadIcon.setImageDrawable(null);
            // mutate() gives this bar its own drawable state, so changes made to it do not spread
            // to other bars built from the same resource.
            holder.progressBar.getProgressDrawable().mutate();
            // The bar and label show the same number: a task at 42 percent shows "42%" and a bar
            // value of 42.
            holder.uploadPercentageLabel.setText(UploadManager.getInstance().getUploadTask(position).getPercentageCompleted() + "%");
            holder.progressBar.setProgress(UploadManager.getInstance().getUploadTask(position).getPercentageCompleted());
        }

        // A new click listener replaces the one from this holder's previous bind.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind time, because
                // rows can move after a bind. It is -1 while the row is being laid out or removed.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    UploadManager.getInstance().cancelTask(holder.getAdapterPosition());
            }
        });

        // The task reports its state changes to this adapter; the same adapter is set again on
        // each bind of the task.
        UploadManager.getInstance().getUploadTask(position).setStateChangedListener(this);
    }

    @Override
    public int getItemCount() {
        // Read from the manager on every call, so the rows follow whatever tasks the manager holds
        // at layout time; getUploadTask is only asked for positions below this count.
        return UploadManager.getInstance().getUploadCount();
    }

    @Override
    public void onStateChanged(UploadTask uploadTask, UploadTask.State state) {
        // The changed task and state are not used: every visible row is rebound, and each bind
        // reads the current state from the manager.
        notifyDataSetChanged();
    }


    public class UploadsViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView uploadIcon;
        TextView fileNameLabel;
        ProgressBar progressBar;
        TextView uploadStatusLabel;
        TextView uploadPercentageLabel;
        CardView cancelButton;
        ProgressCallback callback;
        /**
         * The task this holder shows, set on every bind.
         */
        UploadTask task;
        /**
         * Cleared on every bind, then set by the complete, cancelled and failed states. It is left
         * unchanged by waitingForServer.
         */
        public boolean completedOrFailed = false;

        UploadsViewHolder(View view) {
            super(view);
            uploadIcon = view.findViewById(R.id.upload_icon);
            fileNameLabel = view.findViewById(R.id.label_upload_file_name);
            progressBar = view.findViewById(R.id.upload_progress_bar);
            uploadStatusLabel = view.findViewById(R.id.label_upload_status);
            uploadPercentageLabel = view.findViewById(R.id.label_upload_percentage);
            cancelButton = view.findViewById(R.id.upload_cancel_button);

            // The callback is created once per holder and reused across binds. It always writes to
            // this holder's views. Tasks the holder showed earlier keep it (a task's listeners
            // cannot be removed), so it draws the progress of the task bound now.
            callback = new ProgressCallback() {
                @Override
                public void onProgressUpdate(int percentageComplete) {
                    // The argument is ignored and both views read the bound task's percentage, so
                    // the bar and the label always agree.
                    progressBar.setProgress(task.getPercentageCompleted());
                    uploadPercentageLabel.setText(task.getPercentageCompleted() + "%");
                }

                @Override
                public void onFinish() {
                    // When sending finishes, the row switches to the same waiting view used for
                    // WAITING_FOR_SERVER_RESPONSE; only when the bound task is the one finished.
                    if (task.getState() == UploadTask.State.IN_PROGRESS && task.getPercentageCompleted() == 100)
                        waitingForServer();
                }

                @Override
                public void onError() {
                }
            };
        }

        /**
         * Hides the bar, percentage and cancel button and shows the completed text and done icon;
         * only the IN_PROGRESS branch of onBindViewHolder makes these views visible again.
         */
        void uploadComplete() {
            completedOrFailed = true;
            uploadPercentageLabel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            uploadStatusLabel.setText(context.getString(R.string.Completed));
            uploadIcon.setImageResource(R.drawable.ic_upload_done);
        }

        void uploadCancelled() {
            completedOrFailed = true;
            progressBar.setVisibility(View.GONE);
            uploadPercentageLabel.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            uploadStatusLabel.setText(context.getString(R.string.Cancelled));
            uploadIcon.setImageResource(R.drawable.ic_upload_failed);
        }

        /**
         * Leaves the bar visible but indeterminate, with no percentage or cancel button; the
         * IN_PROGRESS branch of onBindViewHolder turns the indeterminate mode back off.
         */
        void waitingForServer() {
            progressBar.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            progressBar.setIndeterminate(true);
            uploadPercentageLabel.setVisibility(View.GONE);
            uploadStatusLabel.setText(context.getString(R.string.pleaseWait));
            uploadIcon.setImageResource(R.drawable.ic_upload_in_progress);
        }

        /**
         * The reason must not be null, since isEmpty() is called on it. An empty reason picks the
         * generic failed text; any other reason is placed into the failed-with-reason string.
         */
        void uploadFailed(String reason) {
            completedOrFailed = true;
            progressBar.setVisibility(View.GONE);
            uploadPercentageLabel.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            if (reason.isEmpty()) {
                uploadStatusLabel.setText(context.getString(R.string.failed_without_reason));
            } else {
                uploadStatusLabel.setText(context.getString(R.string.failed_with_reason, reason));
            }
            uploadIcon.setImageResource(R.drawable.ic_upload_failed);
        }
    }

}
