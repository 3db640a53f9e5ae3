/*
 * Shows a workflow's task history as rows of title, assignee, avatar, status, dates and comment.
 * In task history mode row 0 is drawn as the request's initiation from the initiator fields, and
 * every other row as a task instance; after setItems or setTaskHistoryMode the caller must notify
 * the adapter. Because the initiation row and completed system-task rows hide or relabel views,
 * populate first restores them, and formatStatus then sets the status text, color and date caption
 * from getActivitiStatus() and the task type. Avatars come from the presenter and are matched to
 * the row through the view's tag.
 */
package com.valbetec.dms.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.valbetec.dms.R;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.interfaces.TaskHistoryPresenter;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class WorkflowHistoryAdapter extends RecyclerView.Adapter<WorkflowHistoryAdapter.HistoryViewHolder> {
    private List<WorkflowTaskInstance> items = new ArrayList<>();
    private TaskHistoryPresenter presenter;
    /**
     * False by default, in which case row 0 is drawn as an ordinary task like every other row.
     */
    private boolean taskHistoryMode;
    private Context context;

    public WorkflowHistoryAdapter(Context context, TaskHistoryPresenter presenter) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_workflow_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // Only row 0 in task history mode becomes the initiation row, built from the first item's
        // initiator fields.
        if (position == 0 && taskHistoryMode) {
            holder.populateInitiation(items.get(position));
        } else
            holder.populate(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<WorkflowTaskInstance> items) {
        this.items = items;
    }

    public void setTaskHistoryMode(boolean taskHistoryMode) {
        this.taskHistoryMode = taskHistoryMode;
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView taskTitle;
        TextView taskAssigneeName;
        TextView taskStatus;
        TextView dueOn;
        TextView dueDateLabel;
        TextView assignedOn;
        TextView assignedOnLabel;
        TextView comment;
        CircularImageView userAvatar;
        // the layout's "assigned on" caption, which the initiation row replaces
        CharSequence assignedOnCaption;


        HistoryViewHolder(View itemView) {
            super(itemView);
            taskTitle = itemView.findViewById(R.id.wkf_details_current_task_title);
            taskAssigneeName = itemView.findViewById(R.id.wkf_task_assignee_label);
            taskStatus = itemView.findViewById(R.id.wkf_task_status_label);
            dueOn = itemView.findViewById(R.id.due_on);
            dueDateLabel = itemView.findViewById(R.id.wkf_task_due_date_label);
            assignedOn = itemView.findViewById(R.id.assigned_on);
            assignedOnLabel = itemView.findViewById(R.id.wkf_task_assigned_on_label);
            comment = itemView.findViewById(R.id.wkf_task_comment);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            // Read once from the inflated layout, before any bind can overwrite it with the
            // initiated-on text, so populate can put it back.
            assignedOnCaption = assignedOn.getText();
        }

        /**
         * The initiation row reuses the assigned-on row as "initiated on". It hides the due date,
         * status and comment views, and populate() makes them visible again, and restores the
         * caption, when the holder is recycled.
         */
        void populateInitiation(final WorkflowTaskInstance item) {
            // A recycled holder drops the last row's picture, and a late answer for that row is
            // ignored: the tag names the item the holder shows now.
            userAvatar.setImageDrawable(null);
            userAvatar.setTag(item);
            // Asks for the initiator's avatar by login name, where populate asks for the
            // assignee's.
            presenter.getUserAvatar(item.getRequestInitiatorLoginName(), new ImageCallbackListener() {
                @Override
                public void onSuccess(Bitmap image) {
                    if (userAvatar.getTag() == item)
                        userAvatar.setImageBitmap(image);
                }

                @Override
                public void onFailure(String message) {

                }
            });

            taskAssigneeName.setText(ViewHelper.nameRevert(context) ? String.format("%s %s", item.getRequestInitiatorLastName(), item.getRequestInitiatorFirstName()) :
                    String.format("%s %s", item.getRequestInitiatorFirstName(), item.getRequestInitiatorLastName()));

            // The title, caption and date here describe the request's start, dated by
            // getRequestInitiatorCreatedDate().
            taskTitle.setText(R.string.Initiated);
            dueOn.setVisibility(View.GONE);
            dueDateLabel.setVisibility(View.GONE);
            assignedOn.setText(R.string.wkf_initiated_on);
            assignedOnLabel.setText(ViewHelper.formatDate(item.getRequestInitiatorCreatedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
            taskStatus.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
        }

        void populate(final WorkflowTaskInstance item) {
            // Holders are recycled from initiation or system task rows that hid these views or
            // renamed the caption, so they are reset before filling them in.
            assignedOn.setText(assignedOnCaption);
            assignedOnLabel.setVisibility(View.VISIBLE);
            assignedOn.setVisibility(View.VISIBLE);
            dueOn.setVisibility(View.VISIBLE);
            dueDateLabel.setVisibility(View.VISIBLE);
            taskStatus.setVisibility(View.VISIBLE);

            // A null comment hides the view; an empty string still shows it, with no text.
            if (item.getComment() == null) {
                comment.setVisibility(View.GONE);
            } else {
                comment.setVisibility(View.VISIBLE);
                comment.setText(item.getComment());
            }

            // Same tag guard as the initiation row: a late avatar for an item this holder no
            // longer shows is dropped.
            userAvatar.setImageDrawable(null);
            userAvatar.setTag(item);
            presenter.getUserAvatar(item.getAssignedToLoginName(), new ImageCallbackListener() {
                @Override
                public void onSuccess(Bitmap image) {
                    if (userAvatar.getTag() == item)
                        userAvatar.setImageBitmap(image);
                }

                @Override
                public void onFailure(String message) {

                }
            });

            taskTitle.setText(item.getName());

            // System tasks show the system label. A task whose first and last names are both empty
            // shows getAssignedToEmailId() instead, and any other shows the names in nameRevert
            // order. The first name must be non-null here, and the last name too when the first is
            // empty, since equals is called on them.
            if (item.getTaskType() == WorkflowTaskInstance.TaskType.SYSTEM_TASK)
                taskAssigneeName.setText(context.getString(R.string.system));
            else if ((item.getAssignedToFirstName().equals("") && item.getAssignedToLastName().equals("")))
                taskAssigneeName.setText(item.getAssignedToEmailId());
            else {
                taskAssigneeName.setText(ViewHelper.nameRevert(context) ? String.format("%s %s", item.getAssignedToLastName(), item.getAssignedToFirstName()) :
                        String.format("%s %s", item.getAssignedToFirstName(), item.getAssignedToLastName()));
            }

            // The assigned date goes in the label beside the caption restored above.
            assignedOnLabel.setText(ViewHelper.formatDate(item.getAssignedToDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));

            // Runs last because for completed system tasks it hides the assigned-on views that the
            // reset at the top made visible.
            formatStatus(item);
        }

        private void formatStatus(WorkflowTaskInstance item) {
            // A switch on a String throws NullPointerException when the status is null. A status
            // other than the three cases matches nothing, so the status text, color and due-date
            // views keep what this holder's previous bind wrote.
            switch (item.getActivitiStatus()) {
                case "IN_PROGRESS":
                    // In-progress rows show the due date; the other cases reuse the same two views
                    // for the completion date.
                    taskStatus.setText(R.string.InProgress);
                    taskStatus.setTextColor(ContextCompat.getColor(context, R.color.InProgressColor));
                    dueOn.setText(R.string.wkf_due_date);
                    dueDateLabel.setText(ViewHelper.formatDate(item.getDueDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
                    break;
                case "CANCELLED":
                    taskStatus.setTextColor(ContextCompat.getColor(context, R.color.CancelledColor));
                    // A CANCELLED task whose status is DELEGATED keeps the cancelled color and
                    // completed date but gets the delegated text and caption.
                    if (item.getTaskStatus() == WorkflowTaskInstance.TaskStatus.DELEGATED) {
                        taskStatus.setText(R.string.Delegated);
                        dueOn.setText(R.string.wkf_delegated_on);
                    } else {
                        taskStatus.setText(R.string.Cancelled);
                        dueOn.setText(R.string.wkf_cancelled_date);
                    }
                    dueDateLabel.setText(ViewHelper.formatDate(item.getCompletedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
                    break;
                case "COMPLETED":
                    dueOn.setText(R.string.wkf_completed_date);
                    dueDateLabel.setText(ViewHelper.formatDate(item.getCompletedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
                    // Completed rows pick text and color by task type: a REVIEW task reads
                    // reviewed, an APPROVE task reads approved or rejected by its status, and a
                    // SYSTEM_TASK reads failed or completed. Pairs not listed keep the previous
                    // text and color.
                    if (item.getTaskType() == WorkflowTaskInstance.TaskType.REVIEW) {
                        taskStatus.setTextColor(ContextCompat.getColor(context, R.color.CompletedColor));
                        taskStatus.setText(R.string.reviewed);
                    } else if (item.getTaskType() == WorkflowTaskInstance.TaskType.APPROVE && item.getTaskStatus() == WorkflowTaskInstance.TaskStatus.APPROVED) {
                        taskStatus.setTextColor(ContextCompat.getColor(context, R.color.CompletedColor));
                        taskStatus.setText(R.string.Approved);
                    } else if (item.getTaskType() == WorkflowTaskInstance.TaskType.APPROVE && item.getTaskStatus() == WorkflowTaskInstance.TaskStatus.REJECTED) {
                        taskStatus.setTextColor(ContextCompat.getColor(context, R.color.RejectedColor));
                        taskStatus.setText(R.string.Rejected);
                    } else if (item.getTaskType() == WorkflowTaskInstance.TaskType.SYSTEM_TASK) {
                        if (item.getTaskStatus() == WorkflowTaskInstance.TaskStatus.FAILED) {
                            taskStatus.setTextColor(ContextCompat.getColor(context, R.color.CancelledColor));
                            taskStatus.setText(R.string.Failed);
                        } else if (item.getTaskStatus() == WorkflowTaskInstance.TaskStatus.COMPLETED) {
                            taskStatus.setTextColor(ContextCompat.getColor(context, R.color.CompletedColor));
                            taskStatus.setText(R.string.Completed);
                        }
                        // Completed system tasks hide the assigned-on views whatever their status.
                        assignedOnLabel.setVisibility(View.GONE);
                        assignedOn.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
