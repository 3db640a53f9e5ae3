/*
 * Shows offline downloads in a RecyclerView: first one row per running OfflineTask, then one row
 * per OfflineFile already stored, both kinds built from the same list_item_offline layout.
 * getItemViewType splits positions by the size of the task list. onBindViewHolder then sets up the
 * shared holder for each kind: task rows get pause/resume and cancel, which call OfflineManager,
 * and file rows get delete and preview opening. Each holder owns one ProgressCallback that it
 * registers on every task it binds, and that callback redraws whatever task the holder shows at
 * that moment. Callers replace the lists with setTasks and setFiles and must then notify the
 * adapter themselves.
 */
package com.valbetec.dms.view.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.valbetec.dms.R;
import com.valbetec.dms.listeners.ProgressCallback;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.model.offline.OfflineManager;
import com.valbetec.dms.model.offline.OfflineTask;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.view.AdvancedPreviewActivity;
import com.valbetec.dms.view.interfaces.PreviewContainerView;
import com.valbetec.dms.view.misc.ViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OfflineAdapter extends RecyclerView.Adapter<OfflineAdapter.OfflineViewHolder> {

    /**
     * Milliseconds in one hour (3,600,000), used to turn the cache life in hours into an expiry
     * offset.
     */
    private final static long HOUR = 1000 * 60 * 60;

    /**
     * View type codes for the two row kinds; they only need to differ from each other and from the
     * -1 returned for out-of-range positions.
     */
    private static int ADDING_TO_OFFLINE = 156;
    private static int AVAILABLE_OFFLINE = 157;

    private List<OfflineTask> tasks = new ArrayList<>();
    /**
     * setFiles stores the caller's list itself, so the delete handler's removal also changes that
     * list.
     */
    private List<OfflineFile> files = new ArrayList<>();
    private Activity activity;
    /**
     * Hours a stored file stays cached, read once from the saved user details when the adapter is
     * built.
     */
    private int deviceCacheLife;

    public OfflineAdapter(Activity activity) {
        this.activity = activity;
        deviceCacheLife = ViewHelper.getUserDetailsFromPrefs(activity).getDeviceCacheLife();
    }

    @Override
    public OfflineAdapter.OfflineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OfflineViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_offline, parent, false));
    }

    @Override
    public void onBindViewHolder(final OfflineViewHolder holder, int position) {

        // Example: with 2 tasks and 3 files, positions 0 and 1 bind tasks and positions 2 to 4
        // bind files 0 to 2.
        if (getItemViewType(position) == ADDING_TO_OFFLINE) {

            final OfflineTask task = tasks.get(position);
            holder.task = task;

            // A recycled holder may come from a file row, which hid these views, showed the
            // expiry and opened a preview when tapped.
            holder.offlineProgress.setVisibility(View.VISIBLE);
            holder.offlinePercentage.setVisibility(View.VISIBLE);
            holder.utilityButton.setVisibility(View.VISIBLE);
            holder.offlineStatus.setText("");
            holder.itemView.setOnClickListener(null);

            holder.setDetails(task.getPreviewInfo());
            holder.setProgress(task.getProgress());

            // The holder's single callback reads holder.task on each update, so the progress it
            // draws is that of the task the holder shows when the update arrives.
            task.addProgressCallback(holder.callback);

            // Only the paused state is marked here; a running task keeps the status cleared above
            // until a resume sets it.
            if (task.getState() == OfflineTask.State.PAUSED)
                holder.paused();

            // A running PDF task gets no pause/resume control, while a paused one (paused at sign
            // out) can be resumed. Every other task toggles between paused and running.
            if (task.getPreviewInfo().isPdf() && task.getState() != OfflineTask.State.PAUSED) {

                holder.pauseResumeButton.setVisibility(View.GONE);

            } else {

                holder.pauseResumeButton.setVisibility(View.VISIBLE);
                holder.pauseResumeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the state at tap time, so repeated taps alternate between resume
                        // and pause.
                        if (task.getState() == OfflineTask.State.PAUSED) {

                            OfflineManager.getInstance().resumeTask(task);
                            holder.resumed();

                        } else {

                            OfflineManager.getInstance().pauseTask(task);
                            holder.paused();
                        }
                    }
                });

            }

            holder.utilityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes the row's current position. Tasks come first, so that position is
                    // also the task's index. The tap is ignored while the row has no position.
                    if (holder.getAdapterPosition() > RecyclerView.NO_POSITION) {
                        OfflineManager.getInstance().cancelTask(holder.getAdapterPosition());
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.Cancelled), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else if (getItemViewType(position) == AVAILABLE_OFFLINE) {

            // Files are listed after the running tasks
            final OfflineFile file = files.get(position - tasks.size());
            // Cleared so the shared callback stops drawing the progress of a task this holder
            // showed before.
            holder.task = null;

            holder.setDetails(file.getPreviewInfo());
            holder.newVersionAvailable(file.isNewVersionAvailable());

            if (file.getState() == OfflineTask.State.COMPLETE) {

                // Hides the progress views, shows the delete button, writes the expiry and makes
                // the row open the preview.
                holder.addingToOfflineCompleted(file.getDateAdded().getTime(), deviceCacheLife);

                holder.utilityButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (holder.getAdapterPosition() > RecyclerView.NO_POSITION) {

                            // Looks the file up again from the current position rather than using
                            // the captured one, because earlier removals shift rows. Example: with
                            // 1 task, a tap on position 3 removes files entry 2.
                            OfflineFile offlineFile = files.get(holder.getAdapterPosition() - tasks.size());

                            files.remove(offlineFile);

                            // The whole list is refreshed because every later row moves up by one.
                            notifyDataSetChanged();

                            OfflineManager.getInstance().removeFileFromOffline(offlineFile);

                            Toast.makeText(activity, activity.getString(R.string.removed_from_offline, offlineFile.getFileName()), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else if (file.getState() == OfflineTask.State.FAILED) {
                // A failed file shows no buttons and cannot be tapped, since its click listener is
                // cleared.
                holder.addingToOfflineFailed();
            }
        }
    }

    @Override
    public int getItemCount() {
        return tasks.size() + files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past both lists yield -1, which matches neither branch in onBindViewHolder, so
        // such a row is left unbound.
        if (position < tasks.size()) {
            return ADDING_TO_OFFLINE;
        } else if (position - tasks.size() < files.size()) {
            return AVAILABLE_OFFLINE;
        } else {
            return -1;
        }
    }

    class OfflineViewHolder extends RecyclerView.ViewHolder {

        private TextView offlineFileName;
        private TextView offlineStatus;
        private TextView offlinePercentage;
        private TextView offlineClientPath;
        private TextView offlineFileSize;
        private TextView offlineFileVersion;
        private IconicsImageView offlineIcon;
        private ProgressBar offlineProgress;
        private CardView utilityButton;
        private IconicsImageView utilityIcon;
        private CardView pauseResumeButton;
        private IconicsImageView pauseResumeIcon;
        private TextView newVersionAvailableLabel;

        private ProgressCallback callback;
        // the task this holder shows, or null for a file row
        private OfflineTask task;

        OfflineViewHolder(View itemView) {
            super(itemView);

            offlineFileName = itemView.findViewById(R.id.label_offline_file_name);
            offlineStatus = itemView.findViewById(R.id.label_offline_status);
            offlinePercentage = itemView.findViewById(R.id.label_offline_percentage);
            offlineClientPath = itemView.findViewById(R.id.label_offline_client_path);
            offlineFileSize = itemView.findViewById(R.id.label_offline_file_size);
            offlineFileVersion = itemView.findViewById(R.id.label_offline_version);
            offlineIcon = itemView.findViewById(R.id.offline_icon);
            offlineProgress = itemView.findViewById(R.id.offline_progress_bar);
            utilityButton = itemView.findViewById(R.id.offline_utility_button);
            utilityIcon = itemView.findViewById(R.id.offline_utility_icon);
            pauseResumeButton = itemView.findViewById(R.id.offline_pause_resume_button);
            pauseResumeIcon = itemView.findViewById(R.id.offline_pause_resume_icon);
            newVersionAvailableLabel = itemView.findViewById(R.id.offline_new_version_label);

            // Mutates the progress drawable so that changes to this bar's drawable do not reach
            // other bars sharing the same drawable state.
            offlineProgress.getProgressDrawable().mutate();

            // Only progress is forwarded. Errors and completion are not handled here. Tasks the
            // holder showed earlier keep this callback (a task's callbacks cannot be removed), so
            // it draws the progress of the task bound now, and nothing on a file row.
            callback = new ProgressCallback() {
                @Override
                public void onProgressUpdate(int percent) {
                    if (task != null)
                        setProgress(task.getProgress());
                }

                @Override
                public void onError() {
                }

                @Override
                public void onFinish() {
                }
            };
        }

        /**
         * The path line is the area label from getContainer directly followed by the client path,
         * with no separator added.
         */
        void setDetails(PreviewInfo info) {
            offlineFileName.setText(info.getFileName());
            offlineClientPath.setText(String.format("%s%s", getContainer(info.getObjectType(), info.isPartnerProjectFile()), info.getClientPath()));
            offlineFileSize.setText(activity.getString(R.string.size_as, info.getFileSize()));
            offlineFileVersion.setText(activity.getString(R.string.version_as, info.getRevision()));
        }

        /**
         * Posted to the UI thread so it can be called from the task's progress callback as well as
         * from binding. The value is shown as a whole percent, e.g. 42 becomes "42%".
         */
        void setProgress(final int progress) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    offlinePercentage.setText(String.format(Locale.getDefault(), "%d%%", progress));
                    offlineProgress.setProgress(progress);
                }
            });
        }

        /**
         * The expiry is dateAdded plus cacheLife hours, shown relative to now in minute steps.
         * Example: cacheLife 24 adds 86,400,000 ms; cacheLife * HOUR multiplies by a long, so the
         * product does not overflow int.
         */
        void addingToOfflineCompleted(final long dateAdded, final int cacheLife) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    offlineProgress.setVisibility(View.GONE);
                    offlinePercentage.setVisibility(View.GONE);
                    pauseResumeButton.setVisibility(View.GONE);
                    offlineIcon.setIcon(new IconicsDrawable(activity).icon(GoogleMaterial.Icon.gmd_cloud_done).color(IconicsColor.colorInt(ContextCompat.getColor(activity, R.color.primaryColor))));
                    utilityIcon.setIcon(new IconicsDrawable(activity).icon(GoogleMaterial.Icon.gmd_delete).color(IconicsColor.colorInt(ContextCompat.getColor(activity, R.color.md_grey_500))));
                    utilityButton.setVisibility(View.VISIBLE);

                    offlineStatus.setText(activity.getString(R.string.expires_in, DateUtils.getRelativeTimeSpanString(dateAdded + (cacheLife * HOUR), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS).toString()));

                    setOpenPreviewClickListener();
                }
            });
        }

        void addingToOfflineFailed() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    offlineProgress.setVisibility(View.GONE);
                    offlinePercentage.setVisibility(View.GONE);
                    pauseResumeButton.setVisibility(View.GONE);
                    utilityButton.setVisibility(View.GONE);
                    offlineIcon.setIcon(new IconicsDrawable(activity).icon(GoogleMaterial.Icon.gmd_cloud).color(IconicsColor.colorInt(ContextCompat.getColor(activity, R.color.primaryColor))));

                    offlineStatus.setText(activity.getText(R.string.failed_without_reason));

                    itemView.setOnClickListener(null);
                }
            });
        }

        /**
         * Shows the pause icon and the in-progress text after a task is resumed, while paused
         * shows the play icon.
         */
        void resumed() {
            pauseResumeIcon.setIcon(new IconicsDrawable(activity).icon(GoogleMaterial.Icon.gmd_pause).color(IconicsColor.colorInt(ContextCompat.getColor(activity, R.color.md_grey_500))));
            offlineStatus.setText(activity.getString(R.string.InProgress));
        }

        void paused() {
            pauseResumeIcon.setIcon(new IconicsDrawable(activity).icon(GoogleMaterial.Icon.gmd_play_arrow).color(IconicsColor.colorInt(ContextCompat.getColor(activity, R.color.md_grey_500))));
            offlineStatus.setText(activity.getString(R.string.paused));
        }

        void newVersionAvailable(boolean available) {
            if (available) {
                newVersionAvailableLabel.setVisibility(View.VISIBLE);
            } else {
                newVersionAvailableLabel.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the preview with the whole files list and the tapped file's index, which is the
         * position minus the task count. The list is passed as Serializable, so the concrete list
         * must be serializable.
         */
        private void setOpenPreviewClickListener() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, AdvancedPreviewActivity.class);
                    intent.putExtra("previewMode", PreviewContainerView.PreviewMode.OFFLINE_FILES);
                    intent.putExtra("offlineFiles", (Serializable) files);
                    intent.putExtra("currentItem", getAdapterPosition() - tasks.size());
                    activity.startActivity(intent);
                }
            });
        }

        /**
         * Maps the object type to a localized area label, and unknown types give an empty label.
         * type must not be null, since a switch on a null String throws NullPointerException.
         */
        private String getContainer(String type, boolean isPartnerProject) {
            switch (type) {
                case "PROJECT_FILE":
                    if (isPartnerProject) {
                        return activity.getString(R.string.partner_projects);
                    } else {
                        return activity.getString(R.string.app_projects);
                    }
                case "BACKUP_FILE":
                    return activity.getString(R.string.app_backup);
                case "DEPARTMENT_FILE":
                    return activity.getString(R.string.app_department);
                case "MYFILES_FILE":
                    return activity.getString(R.string.app_myfiles);
                case "SHARE_FILE":
                    return activity.getString(R.string.app_sharecenter);
                default:
                    return "";
            }
        }
    }

    /**
     * Stores the list without notifying, so the caller has to call a notify method afterwards.
     * Task rows come first, so any change here also shifts every file row.
     */
    public void setTasks(List<OfflineTask> tasks) {
        this.tasks = tasks;
    }

    public void setFiles(List<OfflineFile> files) {
        this.files = files;
    }

}
