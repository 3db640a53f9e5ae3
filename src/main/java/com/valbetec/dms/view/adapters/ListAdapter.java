/*
 * Lists items of one kind in a RecyclerView: devices, deleted backups, backups, projects, partner
 * projects or departments, with the kind fixed at construction and mapped to its own view type and
 * holder. Every row is inflated from the one row layout passed in. Each holder is filled from the
 * item's title and subtitle fields or, for backups and projects, from the concrete item class.
 * Tapping a selectable row reports the item to the selection listener and then empties the list.
 * While more items are expected, one shared progress footer follows a non-empty list.
 */
package com.valbetec.dms.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.valbetec.dms.Constants;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.Backup;
import com.valbetec.dms.pojos.ListItem;
import com.valbetec.dms.pojos.Project;
import com.valbetec.dms.presenter.interfaces.ListingPresenter;
import com.valbetec.dms.view.CustomViews.BaseViewHolder;
import com.valbetec.dms.view.CustomViews.ProgressViewHolder;
import com.valbetec.dms.view.interfaces.ListingView;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.List;

public class ListAdapter<T extends ListItem> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type ids: PROGRESS marks the loading footer and the rest follow the listing type, so
     * getItemViewType and both switches must agree on these values.
     */
    private static final int PROGRESS = 99;
    private static final int DEVICES = 100;
    private static final int BACKUPS = 101;
    private static final int RECYCLED_BACKUPS = 102;
    private static final int PROJECTS = 103;
    private static final int PARTNER_PROJECTS = 104;
    private static final int DEPARTMENTS = 105;

    /**
     * When true and the list is non-empty, one progress footer row follows the items.
     */
    private boolean hasMoreItems = false;
    public final Context context;
    private List<T> items;
    private int rowLayout;
    private Constants.ItemType type;
    private ListingView.SelectionListener listener;
    /**
     * The single footer holder, created on first need and returned for every later PROGRESS
     * request.
     */
    private ProgressViewHolder progressViewHolder;


    public ListAdapter(Context context, List<T> items, int rowLayout, Constants.ItemType type, ListingView.SelectionListener listener) {
        this.context = context;
        this.items = items;
        this.rowLayout = rowLayout;
        this.type = type;
        this.listener = listener;
    }

    /**
     * Only the list reference is swapped and no change is signalled, so the RecyclerView shows the
     * new items only after the caller notifies it.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated before the view type is checked, so every non-footer holder
        // gets the same layout; for the footer this view goes unused.
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);

        switch (viewType) {
            case PROGRESS:
                if (progressViewHolder == null) {
                    View progressView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress, parent, false);
                    progressViewHolder = new ProgressViewHolder(progressView);
                }
                return progressViewHolder;
            case DEVICES:
                return new DevicesViewHolder(view);
            case BACKUPS:
                return new BackupsViewHolder(view);
            case RECYCLED_BACKUPS:
                return new BackupsViewHolder(view);
            case PROJECTS:
                return new ProjectsViewHolder(view);
            case PARTNER_PROJECTS:
                return new ProjectsViewHolder(view);
            case DEPARTMENTS:
                return new DepartmentsViewHolder(view);
            default:
                // Types outside the table, including 0 from getItemViewType, get a plain holder
                // that onBindViewHolder leaves unfilled.
                return new BaseViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        // Every row except the footer has the same type, because getItemViewType derives it from
        // the adapter's listing type.
        switch (getItemViewType(position)) {
            case DEVICES: {
                DevicesViewHolder devicesHolder = (DevicesViewHolder) holder;
                devicesHolder.setDeviceName(items.get(position).getTitle());
                devicesHolder.baseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The list is cleared right after the selection is reported, and the
                            // adapter told, so no later bind reads the emptied list. A second
                            // quick tap then finds no row, and that exception is caught and
                            // logged instead of selecting twice.
                            ListAdapter.this.listener.onItemSelected(ListAdapter.this.type, null, items.get(holder.getAdapterPosition()));
                            items.clear();
                            notifyDataSetChanged();
                        } catch (Exception ignored) {
                            Log.e("GLF Multi Tap", "Exception");
                        }
                    }
                });
                break;
            }


            case BACKUPS: {
                BackupsViewHolder backupsHolder = (BackupsViewHolder) holder;
                backupsHolder.setBackupName(items.get(position).getTitle());
                backupsHolder.setBackupDate(items.get(position).getSubtitle());
                // The cast needs every item in a backups listing to be a Backup, or binding throws
                // ClassCastException.
                backupsHolder.setBackupStatus(((Backup) items.get(position)).getBackupStatus());
                backupsHolder.baseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The report-then-clear order is the same as for device rows.
                            ListAdapter.this.listener.onItemSelected(ListAdapter.this.type, null, items.get(holder.getAdapterPosition()));
                            items.clear();
                            notifyDataSetChanged();
                        } catch (Exception ignored) {
                            Log.e("GLF Multi Tap", "Exception");
                        }
                    }
                });
                break;
            }


            // Deleted backups get no click listener, so they are shown but cannot be selected.
            case RECYCLED_BACKUPS: {
                BackupsViewHolder backupsHolder = (BackupsViewHolder) holder;
                backupsHolder.setBackupName(items.get(position).getTitle());
                backupsHolder.setBackupDeviceName(items.get(position).getAnotherSubtitle());
                backupsHolder.setDeletedBackupDate(((Backup) items.get(position)).getDeletedDate());
                break;
            }


            case PROJECTS:
            case PARTNER_PROJECTS: {
                ProjectsViewHolder projectsHolder = (ProjectsViewHolder) holder;
                projectsHolder.setProjectName(items.get(position).getTitle());
                projectsHolder.setProjectOwner(items.get(position).getSubtitle());
                projectsHolder.setProjectEndDate(items.get(position).getAnotherSubtitle());
                // As with backups, the items must be Project instances here.
                projectsHolder.setStatus((Project)items.get(position));
                projectsHolder.baseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The file-folder type is chosen at click time from the row's current
                            // view type: partner projects report PARTNER_PROJECT_FILE and other
                            // projects PROJECT_FILE.
                            Constants.FileFolderType type = Constants.FileFolderType.PROJECT_FILE;
                            if (getItemViewType(holder.getAdapterPosition()) == PARTNER_PROJECTS)
                                type = Constants.FileFolderType.PARTNER_PROJECT_FILE;
                            ListAdapter.this.listener.onItemSelected(ListAdapter.this.type, type, items.get(holder.getAdapterPosition()));
                            items.clear();
                            notifyDataSetChanged();
                        } catch (Exception ignored) {
                            Log.e("GLF Multi Tap", "Exception");
                        }
                    }
                });
                break;
            }
            case DEPARTMENTS: {
                DepartmentsViewHolder departmentsHolder = (DepartmentsViewHolder) holder;
                departmentsHolder.setDepartmentName(items.get(position).getTitle());
                departmentsHolder.baseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Departments always report DEPARTMENT_FILE, whereas device and backup
                            // rows pass null.
                            ListAdapter.this.listener.onItemSelected(ListAdapter.this.type, Constants.FileFolderType.DEPARTMENT_FILE, items.get(holder.getAdapterPosition()));
                            items.clear();
                            notifyDataSetChanged();
                        } catch (Exception ignored) {
                            Log.e("GLF Multi Tap", "Exception");
                        }
                    }
                });
                break;
            }
            case PROGRESS: {
                ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
                // Starts the spinner each time the footer is bound.
                progressHolder.startProgress();
                break;
            }
        }

    }

    @Override
    public int getItemCount() {
        // Example: 20 items with more expected gives 21 rows, row 20 being the footer; an empty
        // list gives 0, so no lone spinner is shown.
        if (hasMoreItems)
            return items.size() == 0 ? 0 : items.size() + 1;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only a position past the last item counts as the footer, and only while hasMoreItems is
        // set.
        if (isPositionFooter(position) && hasMoreItems) {
            return PROGRESS;
        }

        // DEVICES_BIN rows are shown as deleted backups; any listing type not named here yields 0.
        switch (type) {
            case DEVICES:
                return DEVICES;
            case DEVICES_BIN:
                return RECYCLED_BACKUPS;
            case BACKUPS:
                return BACKUPS;
            case PROJECTS:
                return PROJECTS;
            case PARTNER_PROJECTS:
                return PARTNER_PROJECTS;
            case DEPARTMENTS:
                return DEPARTMENTS;
        }

        return 0;
    }

    /**
     * Like setItems, this changes the row count without notifying the RecyclerView.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    /**
     * True for any index at or past the item count; with a footer the only such row is index
     * items.size().
     */
    private boolean isPositionFooter(int position) {
        return position >= items.size();
    }

    /**
     * Used for both backup and deleted-backup rows; the status codes below are the values
     * setBackupStatus matches.
     */
    private class BackupsViewHolder extends BaseViewHolder {
        private static final String BACKUP_SUCCESS = "S";
        private static final String BACKUP_FAIL = "F";
        private static final String BACKUP_NOT_STARTED = "NS";
        private static final String BACKUP_IN_PROGRESS = "BIP";

        /**
         * Field initializers run just after super(view) returns, so these lookups use the baseView
         * set by the superclass constructor.
         */
        TextView backupNameLabel = baseView.findViewById(R.id.label_backup_name);
        TextView backupDateLabel = baseView.findViewById(R.id.label_backup_date);
        TextView backupDeviceNameLabel = baseView.findViewById(R.id.label_backup_device_name); //Not present in every row layout
        IconicsImageView statusIcon = baseView.findViewById(R.id.backup_status_icon);


        BackupsViewHolder(View view) {
            super(view);
            backupNameLabel.setSingleLine(true);
            backupNameLabel.setEllipsize(TextUtils.TruncateAt.END);
            backupDateLabel.setSingleLine(true);
            backupDateLabel.setEllipsize(TextUtils.TruncateAt.END);
            // The device name label is absent from some row layouts, so it is configured only when
            // found.
            if (backupDeviceNameLabel != null) {
                backupDeviceNameLabel.setSingleLine(true);
                backupDeviceNameLabel.setEllipsize(TextUtils.TruncateAt.END);
            }
        }


        /**
         * Builds the status icon from the code: success is a green cloud, failure a red cross, not
         * started a red sync warning, and in progress a sync icon in the primary colour. An
         * unknown code leaves the drawable without an icon, and a null code throws
         * NullPointerException from the string switch.
         */
        private void setBackupStatus(String status) {
            IconicsDrawable drawable = new IconicsDrawable(context);
            switch (status) {
                case BACKUP_SUCCESS:
                    drawable.icon(GoogleMaterial.Icon.gmd_cloud_done).color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.GREEN)));
                    break;

                case BACKUP_FAIL:
                    drawable.icon(FontAwesome.Icon.faw_times).color(IconicsColor.colorInt(Color.RED));
                    break;

                case BACKUP_NOT_STARTED:
                    drawable.icon(GoogleMaterial.Icon.gmd_sync_problem).color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.RED)));
                    break;

                case BACKUP_IN_PROGRESS:
                    drawable.icon(GoogleMaterial.Icon.gmd_sync).color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.primaryColor)));
                    break;
            }
            statusIcon.setIcon(drawable);
        }


        private void setBackupName(String name) {
            backupNameLabel.setText(name);
        }

        /**
         * A null date is shown as the in-progress text; any other date is formatted with
         * DATE_MONTH_YEAR.
         */
        private void setBackupDate(String date) {
            if (date == null)
                backupDateLabel.setText(context.getString(R.string.InProgress));
            else
                backupDateLabel.setText(ViewHelper.formatDate(date, ViewHelper.DateFormat.DATE_MONTH_YEAR));
        }

        /**
         * The formatted date is placed into the deleted_on string resource.
         */
        private void setDeletedBackupDate(String date) {
            backupDateLabel.setText(context.getString(R.string.deleted_on, ViewHelper.formatDate(date, ViewHelper.DateFormat.DATE_MONTH_YEAR)));
        }

        /**
         * Has no null check; only the deleted-backups path calls it, so that row layout must
         * contain the device name label.
         */
        private void setBackupDeviceName(String deviceName) {
            backupDeviceNameLabel.setText(deviceName);
        }

    }

    private class DevicesViewHolder extends BaseViewHolder {
        /**
         * Device rows look up the project-name label id, so the device row layout must define that
         * id.
         */
        TextView deviceNameLabel = baseView.findViewById(R.id.label_project_name);


        DevicesViewHolder(View view) {
            super(view);
        }

        void setDeviceName(String name) {
            deviceNameLabel.setText(name);
        }
    }


    private class ProjectsViewHolder extends BaseViewHolder {
        TextView projectNameLabel = baseView.findViewById(R.id.label_project_name);
        TextView projectOwnerLabel = baseView.findViewById(R.id.label_project_owner);
        TextView projectEndDateLabel = baseView.findViewById(R.id.label_project_end_date);
        TextView projectStatusLabel = baseView.findViewById(R.id.label_project_status);


        ProjectsViewHolder(View view) {
            super(view);
            projectNameLabel.setSingleLine(true);
            projectNameLabel.setEllipsize(TextUtils.TruncateAt.END);
            projectOwnerLabel.setSingleLine(true);
            projectOwnerLabel.setEllipsize(TextUtils.TruncateAt.END);
            projectEndDateLabel.setSingleLine(true);
            projectEndDateLabel.setEllipsize(TextUtils.TruncateAt.END);
        }

        void setProjectName(String name) {
            projectNameLabel.setText(name);
        }

        void setProjectOwner(String owner) {
            // Owner and end date are shown through format string resources rather than as raw
            // text.
            projectOwnerLabel.setText(context.getString(R.string.owner, owner));
        }

        void setProjectEndDate(String endDate) {
            projectEndDateLabel.setText(context.getString(R.string.end_date, ViewHelper.formatDate(endDate, ViewHelper.DateFormat.DATE_MONTH_YEAR)));
        }

        /**
         * Calls equals on each status getter, so a null schedule status, frozen flag or project
         * status throws NullPointerException.
         */
        void setStatus(Project project) {

            // The label is set only when the schedule is active, the project is not frozen and it
            // is not deleted, and cleared otherwise. isFrozen is upper-cased first, so "false" in
            // any letter case counts as not frozen.
            if(project.getScheduleStatus().equals(ListingPresenter.ProjectScheduleStatus.ACTIVE.toString()) &&
                    project.getIsFrozen().toUpperCase().equals("FALSE") &&
                    project.getProjectStatus().equals(ListingPresenter.ProjectDeleteStatus.ACTIVE.toString())){

                projectStatusLabel.setText(context.getString(R.string.active));
            } else {
                projectStatusLabel.setText("");
            }
        }

    }


    private class DepartmentsViewHolder extends BaseViewHolder {
        /**
         * Department rows need a label with this id in the row layout.
         */
        TextView departmentNameLabel = baseView.findViewById(R.id.label_department_name);

        DepartmentsViewHolder(View view) {
            super(view);
        }

        void setDepartmentName(String name) {
            departmentNameLabel.setText(name);
        }
    }

}
