/*
 * Shows a paged, mixed list of workflow items (tasks, queries, requests, observed workflows and
 * workflows that can be started) in a RecyclerView, with a loading row after the last item while
 * more pages may follow. getItemViewType picks a view type from each item's runtime class,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the item,
 * fills the row and asks the presenter for the creator's avatar. The item list and the
 * hasMoreItems flag change only through addItems, clearList and setHasMoreItems, none of which
 * notify the RecyclerView, so the caller has to notify the adapter afterwards for the screen to
 * change. Tapping a row opens a details or start screen with the item passed as an Intent extra,
 * mostly through the ActivityStarter when one has been set.
 */
package com.valbetec.dms.view.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.valbetec.dms.R;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowInstance;
import com.valbetec.dms.pojos.WorkflowObservingWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowQueryInstance;
import com.valbetec.dms.pojos.WorkflowRequestInstance;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.interfaces.WorkflowListPresenter;
import com.valbetec.dms.view.CustomViews.BaseViewHolder;
import com.valbetec.dms.view.CustomViews.ProgressViewHolder;
import com.valbetec.dms.view.InitiateWorkflowActivity;
import com.valbetec.dms.view.ObservingWorkflowDetailsActivity;
import com.valbetec.dms.view.QueryDetailsActivity;
import com.valbetec.dms.view.RequestDetailsActivity;
import com.valbetec.dms.view.TaskDetailsActivity;
import com.valbetec.dms.view.fragments.WorkflowTabbedListFragment;
import com.valbetec.dms.view.misc.ViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * T is bounded by WorkflowInstance, but binding casts each item to one of five concrete classes,
 * so every item in the list must be an instance of one of them for its row to be created and
 * bound.
 */
public class WorkflowListAdapter<T extends WorkflowInstance> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type of the loading row placed at index instances.size() while hasMoreItems is true; it
     * must differ from every item view type below and from -1.
     */
    private static final int PROGRESS_ITEM = 0;

    /**
     * Item view types 1 to 5 each tie one item class in getItemViewType to one layout and holder
     * in onCreateViewHolder, so a new kind of item needs a new distinct value and a branch in both
     * methods.
     */
    private static final int WKF_TASK_ITEM = 1;
    private static final int WKF_QUERY_ITEM = 2;
    private static final int WKF_REQUEST_ITEM = 3;
    private static final int WKF_OBSERVING_ITEM = 4;
    private static final int WKF_DEFINITION_ITEM = 5;

    /**
     * Used here only to load avatar bitmaps by login name; results arrive through
     * ImageCallbackListener callbacks.
     */
    private WorkflowListPresenter<T> presenter;
    /**
     * Backing list: adapter position i shows instances.get(i), except the loading row, which sits
     * one past the last item.
     */
    private List<T> instances = new ArrayList<>();
    private Activity activity;
    /**
     * Starts true, so a non-empty list shows the loading row until setHasMoreItems(false) is
     * called.
     */
    private boolean hasMoreItems = true;
    /**
     * May be null: request and observing rows then ignore taps, and task rows build an Intent but
     * never start it.
     */
    private WorkflowTabbedListFragment.ActivityStarter starter;
    /**
     * Read once when the adapter is built; QueryViewHolder compares each query's recipient login
     * with it to choose between sender and recipient wording.
     */
    private String myLoginName;

    /**
     * The activity serves as context for inflating strings and colours and for starting screens
     * that do not go through the starter.
     */
    public WorkflowListAdapter(Activity activity, WorkflowListPresenter<T> presenter) {
        this.activity = activity;
        this.presenter = presenter;
        myLoginName = ViewHelper.getUserDetailsFromPrefs(activity).getLoginName();
    }

    /**
     * Inflates the layout for the type chosen by getItemViewType; a type not listed here, such as
     * the -1 returned for an item of an unmatched class, gets null back.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == PROGRESS_ITEM) {
            // attachToRoot is false because the RecyclerView adds the row itself; passing the
            // parent still lets the layout's own size parameters apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress, parent, false);
            return new ProgressViewHolder(view);
        } else if (viewType == WKF_TASK_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_workflow_task, parent, false);
            return new TaskViewHolder(view);
        } else if (viewType == WKF_QUERY_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_workflow_query, parent, false);
            return new QueryViewHolder(view);
        } else if (viewType == WKF_REQUEST_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_workflow_request, parent, false);
            return new RequestViewHolder(view);
        } else if (viewType == WKF_OBSERVING_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_observing_workflow, parent, false);
            return new ObservingWorkflowHolder(view);
        } else if (viewType == WKF_DEFINITION_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_available_workflow, parent, false);
            return new DefinitionViewHolder(view);
        } else {
            return null;
        }
    }

    /**
     * In each branch the avatar view is cleared and tagged before the avatar request goes out, so
     * a callback that runs at once inside getUserAvatar still finds the tag set and can pass the
     * check.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Each cast relies on getItemViewType having chosen the holder from the same item's class.
        // A progress holder matches no branch and is left unbound. A recycled holder drops the last
        // row's avatar, and a late answer for that row is ignored: the tag names the item shown now.
        if (holder instanceof WorkflowListAdapter.TaskViewHolder) {
            TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
            WorkflowTaskInstance workflowTaskInstance = (WorkflowTaskInstance) instances.get(position);
            taskViewHolder.populate(workflowTaskInstance);
            taskViewHolder.userAvatar.setImageDrawable(null);
            taskViewHolder.userAvatar.setTag(workflowTaskInstance);
            // Task rows show the request initiator's avatar and fall back to the creator's login
            // only when the initiator login is null.
            presenter.getUserAvatar(workflowTaskInstance.getRequestInitiatorLoginName() != null ? workflowTaskInstance.getRequestInitiatorLoginName() : workflowTaskInstance.getCreatedByLoginName(), new ImageCallbackListener() {
                @Override
                public void onSuccess(Bitmap imageBmp) {
                    // The check compares object identity, not equals, so only the exact instance
                    // most recently bound to this holder can place its bitmap.
                    if (taskViewHolder.userAvatar.getTag() == workflowTaskInstance)
                        taskViewHolder.userAvatar.setImageBitmap(imageBmp);
                }

                @Override
                public void onFailure(String message) {
                    // A failed load shows the bundled default avatar, again only when the row
                    // still shows the same instance.
                    if (taskViewHolder.userAvatar.getTag() == workflowTaskInstance)
                        taskViewHolder.userAvatar.setImageResource(R.drawable.ic_user_avatar);
                }
            });
        } else if (holder instanceof WorkflowListAdapter.QueryViewHolder) {
            QueryViewHolder queryViewHolder = (QueryViewHolder) holder;
            WorkflowQueryInstance instance = (WorkflowQueryInstance) instances.get(position);
            queryViewHolder.populate(instance);
            queryViewHolder.userAvatar.setImageDrawable(null);
            queryViewHolder.userAvatar.setTag(instance);
            // Query, request, observing and definition rows all load the creator's avatar by
            // created-by login name.
            presenter.getUserAvatar(instance.getCreatedByLoginName(), new ImageCallbackListener() {
                @Override
                public void onSuccess(Bitmap imageBmp) {
                    if (queryViewHolder.userAvatar.getTag() == instance)
                        queryViewHolder.userAvatar.setImageBitmap(imageBmp);
                }

                @Override
                public void onFailure(String message) {
                    if (queryViewHolder.userAvatar.getTag() == instance)
                        queryViewHolder.userAvatar.setImageResource(R.drawable.ic_user_avatar);
                }
            });
        } else if (holder instanceof WorkflowListAdapter.RequestViewHolder) {
            RequestViewHolder requestViewHolder = (RequestViewHolder) holder;
            WorkflowRequestInstance instance = (WorkflowRequestInstance) instances.get(position);
            requestViewHolder.populate(instance);
            requestViewHolder.userAvatar.setImageDrawable(null);
            requestViewHolder.userAvatar.setTag(instance);
            presenter.getUserAvatar(instance.getCreatedByLoginName(), new ImageCallbackListener() {
                @Override
                public void onSuccess(Bitmap imageBmp) {
                    if (requestViewHolder.userAvatar.getTag() == instance)
                        requestViewHolder.userAvatar.setImageBitmap(imageBmp);
                }

                @Override
                public void onFailure(String message) {
                    if (requestViewHolder.userAvatar.getTag() == instance)
                        requestViewHolder.userAvatar.setImageResource(R.drawable.ic_user_avatar);
                }
            });
        } else if (holder instanceof WorkflowListAdapter.ObservingWorkflowHolder) {
            ObservingWorkflowHolder observingWorkflowHolder = (ObservingWorkflowHolder) holder;
            WorkflowObservingWorkflowInstance instance = (WorkflowObservingWorkflowInstance) instances.get(position);
            observingWorkflowHolder.populate(instance);
            observingWorkflowHolder.userAvatar.setImageDrawable(null);
            observingWorkflowHolder.userAvatar.setTag(instance);
            presenter.getUserAvatar(instance.getCreatedByLoginName(), new ImageCallbackListener() {
                @Override
                public void onSuccess(Bitmap imageBmp) {
                    if (observingWorkflowHolder.userAvatar.getTag() == instance)
                        observingWorkflowHolder.userAvatar.setImageBitmap(imageBmp);
                }

                @Override
                public void onFailure(String message) {
                    if (observingWorkflowHolder.userAvatar.getTag() == instance)
                        observingWorkflowHolder.userAvatar.setImageResource(R.drawable.ic_user_avatar);
                }
            });
        } else if(holder instanceof WorkflowListAdapter.DefinitionViewHolder) {
            DefinitionViewHolder definitionViewHolder = (DefinitionViewHolder) holder;
            // Definition rows show the workflow's creator avatar with the same tag guard as the
            // other kinds.
            WorkflowAvailableWorkflowInstance instance = (WorkflowAvailableWorkflowInstance) instances.get(position);
            definitionViewHolder.populate(instance);

            definitionViewHolder.userAvatar.setImageDrawable(null);
            definitionViewHolder.userAvatar.setTag(instance);
            presenter.getUserAvatar(instance.getCreatedByLoginName(), new ImageCallbackListener() {
                @Override
                public void onSuccess(Bitmap imageBmp) {
                    if (definitionViewHolder.userAvatar.getTag() == instance)
                        definitionViewHolder.userAvatar.setImageBitmap(imageBmp);
                }

                @Override
                public void onFailure(String message) {
                    if (definitionViewHolder.userAvatar.getTag() == instance)
                        definitionViewHolder.userAvatar.setImageResource(R.drawable.ic_user_avatar);
                }
            });
        }
    }

    /**
     * Adds one slot for the loading row only when there are items and more may follow: 10 items
     * with hasMoreItems gives 11, 0 items gives 0 so an empty list shows no lone spinner, and 10
     * items without more gives 10.
     */
    @Override
    public int getItemCount() {
        if (hasMoreItems) {
            return instances.size() == 0 ? 0 : instances.size() + 1;
        }
        return instances.size();
    }

    /**
     * With hasMoreItems false the count equals the list size, so every position reaches the
     * instanceof checks; with it true the one extra position maps to the loading row.
     */
    @Override
    public int getItemViewType(int position) {
        // Tested first so that position instances.size() never reaches instances.get, which would
        // be out of range.
        if (hasMoreItems && position >= instances.size()) {
            return PROGRESS_ITEM;
        } else if (instances.get(position) instanceof WorkflowTaskInstance) {
            return WKF_TASK_ITEM;
        } else if (instances.get(position) instanceof WorkflowQueryInstance) {
            return WKF_QUERY_ITEM;
        } else if (instances.get(position) instanceof WorkflowRequestInstance) {
            return WKF_REQUEST_ITEM;
        } else if (instances.get(position) instanceof WorkflowObservingWorkflowInstance) {
            return WKF_OBSERVING_ITEM;
        } else if (instances.get(position) instanceof WorkflowAvailableWorkflowInstance) {
            return WKF_DEFINITION_ITEM;
        }
        // Returned for an item of no listed class; onCreateViewHolder has no branch for it.
        return -1;
    }

    /**
     * Appends to the end, so existing positions keep their items; the caller must notify the
     * adapter, for example of the inserted range, before the rows appear.
     */
    public void addItems(List<T> moreItems) {
        instances.addAll(moreItems);
    }

    /**
     * Empties the list, which also makes getItemCount return 0 whatever hasMoreItems is, until
     * items are added again.
     */
    public void clearList() {
        instances.clear();
    }

    /**
     * For a non-empty list this adds or removes the loading row: with 10 items, switching to false
     * drops the count from 11 to 10.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    /**
     * Set after construction; until then, and if set to null, taps on task, request and observing
     * rows do nothing.
     */
    public void setActivityStarter(WorkflowTabbedListFragment.ActivityStarter activityStarter) {
        this.starter = activityStarter;
    }

    /**
     * Row for a workflow the user can start; tapping it opens the screen that starts that
     * workflow.
     */
    class DefinitionViewHolder extends BaseViewHolder {
        CircularImageView userAvatar;
        TextView definitionName;
        TextView definitionCategory;
        TextView definitionDescription;

        DefinitionViewHolder(View definitionView) {
            super(definitionView);
            definitionName = definitionView.findViewById(R.id.wkf_definition_name_label);
            definitionDescription = definitionView.findViewById(R.id.wkf_definition_description_label);
            definitionCategory = definitionView.findViewById(R.id.wkf_definition_category_label);
            userAvatar = definitionView.findViewById(R.id.userAvatar);
        }

        /**
         * Called on every bind, so the text and click listener always reflect the current item
         * even when the holder is recycled from another row.
         */
        void populate(final WorkflowAvailableWorkflowInstance instance) {
            definitionName.setText(instance.getName());
            definitionCategory.setText(instance.getCategoryName());
            definitionDescription.setText(instance.getDescription());

            // Replacing the listener on each bind keeps a recycled row from opening the item it
            // showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started through the activity with a request code rather than through the
                    // starter, so the result comes back to that activity's onActivityResult and
                    // works even when no starter is set.
                    Intent intent = new Intent(activity, InitiateWorkflowActivity.class);
                    // The started screen has to read the workflow back under this exact key.
                    intent.putExtra("AVAILABLE_WKF", instance);
                    activity.startActivityForResult(intent, InitiateWorkflowActivity.WKF_INITIATE_REQUEST_CODE);
                }
            });
        }
    }

    /**
     * Row for a workflow the user observes; it shows the current task, or a cancelled, completed
     * or draft state, and who started it.
     */
    class ObservingWorkflowHolder extends BaseViewHolder {

        CircularImageView userAvatar;
        private TextView wkfNameLabel;
        private TextView currentTaskLabel;
        private TextView wkfStatus;
        private TextView workflowStatus;
        private TextView requestInitiatedDateLabel;
        private TextView currentTask;
        private TextView initiatedOn;
        private TextView initiatedBy;
        private TextView initiatedByLabel;

        ObservingWorkflowHolder(View workflowObservingView) {
            super(workflowObservingView);
            wkfNameLabel = workflowObservingView.findViewById(R.id.wkf_request_name_label);
            currentTaskLabel = workflowObservingView.findViewById(R.id.wkf_request_current_task_label);
            wkfStatus = workflowObservingView.findViewById(R.id.wkf_request_status_label);
            workflowStatus = workflowObservingView.findViewById(R.id.wkf_task_workflow_status_label);
            requestInitiatedDateLabel = workflowObservingView.findViewById(R.id.wkf_request_initiated_on_label);
            currentTask = workflowObservingView.findViewById(R.id.current_task);
            initiatedOn = workflowObservingView.findViewById(R.id.initiated_on);
            initiatedBy = workflowObservingView.findViewById(R.id.initiated_by);
            initiatedByLabel = workflowObservingView.findViewById(R.id.wkf_request_initiated_by_label);
            userAvatar = workflowObservingView.findViewById(R.id.userAvatar);
        }

        /**
         * The creator's first name must be non-null, since equals is called on it; the literal
         * "System" is shown alone, and other names are ordered last-first when
         * ViewHelper.nameRevert is true, otherwise first-last.
         */
        void populate(final WorkflowObservingWorkflowInstance instance) {
            wkfNameLabel.setText(instance.getName());

            if (instance.getCreatedByFirstName().equals("System")) {
                initiatedByLabel.setText(instance.getCreatedByFirstName());
            } else {
                initiatedByLabel.setText(ViewHelper.nameRevert(activity) ? instance.getCreatedByLastName() + " " + instance.getCreatedByFirstName() : instance.getCreatedByFirstName() + " " + instance.getCreatedByLastName());
            }
            // Sets the labels for the state first; the created date is then written below, which
            // the draft case also writes.
            formatActivityStatus(instance);
            formatDate(requestInitiatedDateLabel, instance.getCreatedDate());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (starter != null) {
                        Intent intent = new Intent(activity, ObservingWorkflowDetailsActivity.class);
                        // The details screen must read the instance under the key "instanceKey".
                        intent.putExtra("instanceKey", instance);
                        starter.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Maps the status string to 0 to 3 and then sets the labels; the status must be non-null,
         * since a switch on a null String throws, and an unknown string keeps -1 so no case runs
         * and the labels keep their previous text.
         */
        private void formatActivityStatus(WorkflowObservingWorkflowInstance instance) {
            String activitiStatus = instance.getActivitiStatus();
            int statusCode = -1;
            switch (activitiStatus) {
                case "IN_PROGRESS":
                    statusCode = 0;
                    break;
                case "CANCELLED":
                    statusCode = 1;
                    break;
                case "COMPLETED":
                    statusCode = 2;
                    break;
                case "DRAFT":
                    statusCode = 3;
                    break;
            }

            // Shown again here, since a recycled holder may come from a draft row that hid them.
            currentTask.setVisibility(View.VISIBLE);
            currentTaskLabel.setVisibility(View.VISIBLE);
            // The current-task pair is reused per state: it holds the task name while in progress,
            // the cancelled date when cancelled and the completed date when completed.
            switch (statusCode) {
                case 0:
                    String currentTaskName;
                    try {
                        // current task info looks like "...|key:name"; take the name part
                        currentTaskName = instance.getCurrentTaskInfo().split("\\|")[1].split(":")[1];
                    } catch (Exception e) {
                        // Any failure, such as null info or a string with no "|" or ":" part,
                        // leaves an empty task name instead of failing the bind. For example
                        // "a|b:Review" splits to "b:Review" and then to "Review".
                        Log.e("Current task", "Exception - " + e.getMessage());
                        currentTaskName = "";
                    }
                    currentTask.setText(activity.getString(R.string.wkf_current_task));
                    currentTaskLabel.setText(currentTaskName);
                    wkfStatus.setTextColor(ContextCompat.getColor(activity, R.color.InProgressColor));
                    wkfStatus.setText(activity.getString(R.string.InProgress));
                    // Cleared so a recycled row from a completed item does not keep its workflow
                    // status text.
                    workflowStatus.setText("");
                    initiatedOn.setText(activity.getString(R.string.wkf_initiated_on));
                    initiatedBy.setText(activity.getString(R.string.wkf_initiated_by));
                    break;

                case 1:
                    currentTask.setText(activity.getString(R.string.wkf_cancelled_date));
                    // The modified date stands in as the cancellation time and is shown relative
                    // to now.
                    formatDate(currentTaskLabel, instance.getModifiedDate());
                    wkfStatus.setTextColor(ContextCompat.getColor(activity, R.color.CancelledColor));
                    wkfStatus.setText(activity.getString(R.string.Cancelled));
                    workflowStatus.setText("");
                    initiatedOn.setText(activity.getString(R.string.wkf_initiated_on));
                    initiatedBy.setText(activity.getString(R.string.wkf_initiated_by));
                    break;

                case 2:
                    currentTask.setText(activity.getString(R.string.wkf_completed_date));
                    formatDate(currentTaskLabel, instance.getCompletedDate());
                    wkfStatus.setTextColor(ContextCompat.getColor(activity, R.color.CompletedColor));
                    wkfStatus.setText(activity.getString(R.string.Completed));
                    // Only completed workflows show the workflow status text; every other case
                    // blanks it.
                    workflowStatus.setText(instance.getWorkflowStatus());
                    initiatedOn.setText(activity.getString(R.string.wkf_initiated_on));
                    initiatedBy.setText(activity.getString(R.string.wkf_initiated_by));
                    break;

                case 3:
                    // Drafts have no current task, so both views are hidden; the next non-draft
                    // bind makes them visible again at the top of this method.
                    currentTask.setVisibility(View.GONE);
                    currentTaskLabel.setVisibility(View.GONE);
                    wkfStatus.setText(activity.getString(R.string.wkf_request_draft));
                    wkfStatus.setTextColor(ContextCompat.getColor(activity, R.color.DraftColor));
                    workflowStatus.setText("");
                    // Drafts say created on and created by instead of initiated on and initiated
                    // by, since they have not been started.
                    initiatedOn.setText(activity.getString(R.string.wkf_created_on));
                    formatDate(requestInitiatedDateLabel, instance.getCreatedDate());
                    initiatedBy.setText(activity.getString(R.string.wkf_created_by));
                    break;
            }
        }

        /**
         * Parses the server date and shows it relative to now at a resolution of no less than a
         * minute; text that does not parse shows "Invalid Date" instead.
         */
        private void formatDate(TextView dateLabel, String date) {
            // The pattern carries no zone, so the text is read in the device's default time zone;
            // parse(String) reads from the start and ignores trailing text, so fractional seconds
            // or a zone suffix after the seconds still parse.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

            Date then;
            try {
                then = simpleDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                dateLabel.setText("Invalid Date");
                return;
            }

            // Both times are in epoch milliseconds, so the label shows the gap between the parsed
            // time and the current time.
            dateLabel.setText(DateUtils.getRelativeTimeSpanString(then.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS).toString());
        }
    }

    /**
     * Row for a workflow request the user made; it has the same state layout as the observing row
     * but no initiated-by wording.
     */
    class RequestViewHolder extends BaseViewHolder {

        CircularImageView userAvatar;
        private TextView wkfNameLabel;
        private TextView currentTaskLabel;
        private TextView wkfStatus;
        private TextView workflowStatusLabel;
        private TextView requestInitiatedDateLabel;
        private TextView currentTask;
        private TextView initiatedOn;

        RequestViewHolder(View workflowRequestView) {
            super(workflowRequestView);
            wkfNameLabel = workflowRequestView.findViewById(R.id.wkf_request_name_label);
            currentTaskLabel = workflowRequestView.findViewById(R.id.wkf_request_current_task_label);
            wkfStatus = workflowRequestView.findViewById(R.id.wkf_request_status_label);
            workflowStatusLabel = workflowRequestView.findViewById(R.id.wkf_task_workflow_status_label);
            requestInitiatedDateLabel = workflowRequestView.findViewById(R.id.wkf_request_initiated_on_label);
            currentTask = workflowRequestView.findViewById(R.id.current_task);
            initiatedOn = workflowRequestView.findViewById(R.id.initiated_on);
            userAvatar = workflowRequestView.findViewById(R.id.userAvatar);
        }

        /**
         * The click listener is set on every bind, like the other holders, so a recycled row opens
         * the request it now shows.
         */
        void populate(final WorkflowRequestInstance instance) {
            wkfNameLabel.setText(instance.getName());
            formatActivityStatus(instance);
            formatDate(requestInitiatedDateLabel, instance.getCreatedDate());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(starter != null) {
                        Intent intent = new Intent(activity, RequestDetailsActivity.class);
                        intent.putExtra("instanceKey", instance);
                        starter.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Same mapping as the observing row: the status must be non-null, and an unknown value
         * leaves every label as the previous bind set it.
         */
        private void formatActivityStatus(WorkflowRequestInstance instance) {
            String activitiStatus = instance.getActivitiStatus();
            int statusCode = -1;
            switch (activitiStatus) {
                case "IN_PROGRESS":
                    statusCode = 0;
                    break;
                case "CANCELLED":
                    statusCode = 1;
                    break;
                case "COMPLETED":
                    statusCode = 2;
                    break;
                case "DRAFT":
                    statusCode = 3;
                    break;
            }

            // Shown again here, since a recycled holder may come from a draft row that hid them.
            currentTask.setVisibility(View.VISIBLE);
            currentTaskLabel.setVisibility(View.VISIBLE);
            switch (statusCode) {
                case 0:
                    String currentTaskName;
                    try {
                        currentTaskName = instance.getCurrentTaskInfo().split("\\|")[1].split(":")[1];
                    } catch (Exception e) {
                        // The log tag carries the request name, so a bad task info string can be
                        // traced to its row.
                        Log.e("msg - " + instance.getName(), e.getMessage());
                        currentTaskName = "";
                    }

                    currentTask.setText(activity.getString(R.string.wkf_current_task));
                    currentTaskLabel.setText(currentTaskName);
                    wkfStatus.setTextColor(ContextCompat.getColor(activity, R.color.InProgressColor));
                    wkfStatus.setText(activity.getString(R.string.InProgress));
                    workflowStatusLabel.setText("");
                    initiatedOn.setText(activity.getString(R.string.wkf_initiated_on));
                    break;

                case 1:
                    currentTask.setText(activity.getString(R.string.wkf_cancelled_date));
                    // As in the observing row, the modified date is shown as the cancellation
                    // time.
                    formatDate(currentTaskLabel, instance.getModifiedDate());
                    wkfStatus.setTextColor(ContextCompat.getColor(activity, R.color.CancelledColor));
                    wkfStatus.setText(activity.getString(R.string.Cancelled));
                    workflowStatusLabel.setText("");
                    initiatedOn.setText(activity.getString(R.string.wkf_initiated_on));
                    break;

                case 2:
                    currentTask.setText(activity.getString(R.string.wkf_completed_date));
                    formatDate(currentTaskLabel, instance.getCompletedDate());
                    wkfStatus.setTextColor(ContextCompat.getColor(activity, R.color.CompletedColor));
                    wkfStatus.setText(activity.getString(R.string.Completed));
                    workflowStatusLabel.setText(instance.getWorkflowStatus());
                    initiatedOn.setText(activity.getString(R.string.wkf_initiated_on));
                    break;

                case 3:
                    currentTask.setVisibility(View.GONE);
                    currentTaskLabel.setVisibility(View.GONE);
                    wkfStatus.setText(activity.getString(R.string.wkf_request_draft));
                    wkfStatus.setTextColor(ContextCompat.getColor(activity, R.color.DraftColor));
                    workflowStatusLabel.setText("");
                    // Draft requests show the created-on wording; the date itself is written again
                    // just below.
                    initiatedOn.setText(activity.getString(R.string.wkf_created_on));
                    formatDate(requestInitiatedDateLabel, instance.getCreatedDate());
                    break;
            }
        }

        private void formatDate(TextView dateLabel, String date) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

            Date then;
            try {
                then = simpleDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                dateLabel.setText("Invalid Date");
                return;
            }

            dateLabel.setText(DateUtils.getRelativeTimeSpanString(then.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS).toString());
        }
    }


    /**
     * Row for a query raised on a workflow; it shows the message and either the sender or the
     * recipient, depending on who the current user is.
     */
    class QueryViewHolder extends BaseViewHolder {

        CircularImageView userAvatar;
        private TextView wkfNameLabel;
        private TextView queryMsgLabel;
        private TextView wkfStatus;
        private TextView queryInitiatorLabel;
        private TextView initiatedOn;

        QueryViewHolder(View workflowQueryView) {
            super(workflowQueryView);
            wkfNameLabel = workflowQueryView.findViewById(R.id.wkf_query_name_label);
            queryMsgLabel = workflowQueryView.findViewById(R.id.wkf_query_msg_label);
            wkfStatus = workflowQueryView.findViewById(R.id.wkf_query_status_label);
            queryInitiatorLabel = workflowQueryView.findViewById(R.id.wkf_query_initiated_by_label);
            initiatedOn = workflowQueryView.findViewById(R.id.initiated_on);
            userAvatar = workflowQueryView.findViewById(R.id.userAvatar);
        }

        /**
         * No date is shown for queries; the row shows the workflow name, the message, a person and
         * the status.
         */
        void populate(final WorkflowQueryInstance instance) {
            wkfNameLabel.setText(instance.getWkfProcessInstanceName());
            queryMsgLabel.setText(instance.getMessage());

            // The creator's first name must be non-null; a "System" creator is shown under the
            // initiated-by wording with no last name.
            if (instance.getCreatedByFirstName().equals("System")) {
                initiatedOn.setText(activity.getString(R.string.wkf_initiated_by));
                queryInitiatorLabel.setText(instance.getCreatedByFirstName());
            } else {
                // When the recipient login is null and the creator is not "System", both person
                // labels are left as the previous bind set them.
                if (instance.getRecipientUserLoginName() != null) {
                    // queries sent to the current user show the sender, others show the recipient
                    if (instance.getRecipientUserLoginName().equals(myLoginName)) {
                        initiatedOn.setText(activity.getString(R.string.wkf_initiated_by));
                        queryInitiatorLabel.setText(ViewHelper.nameRevert(activity) ? String.format("%s %s", instance.getCreatedByLastName(), instance.getCreatedByFirstName()) : String.format("%s %s", instance.getCreatedByFirstName(), instance.getCreatedByLastName()));
                    } else {
                        initiatedOn.setText(activity.getString(R.string.recipient));
                        queryInitiatorLabel.setText(ViewHelper.nameRevert(activity) ? String.format("%s %s", instance.getRecipientUserLastName(), instance.getRecipientUserFirstName()) : String.format("%s %s", instance.getRecipientUserFirstName(), instance.getRecipientUserLastName()));
                    }
                }
            }

            formatActivityStatus(instance);

            // Started through the activity directly, not through the starter, so query rows open
            // even when no starter is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, QueryDetailsActivity.class);
                    intent.putExtra("queryInstance", instance);
                    activity.startActivity(intent);
                }
            });
        }

        /**
         * Only three statuses are known here; DRAFT or any other value leaves the status label's
         * text and colour unchanged from the previous bind, and a null status throws in the
         * switch.
         */
        private void formatActivityStatus(WorkflowQueryInstance instance) {
            String activitiStatus = instance.getActivitiStatus();
            int statusCode = -1;
            switch (activitiStatus) {
                case "IN_PROGRESS":
                    statusCode = 0;
                    break;
                case "CANCELLED":
                    statusCode = 1;
                    break;
                case "COMPLETED":
                    statusCode = 2;
                    break;
            }

            switch (statusCode) {
                case 0:
                    wkfStatus.setTextColor(ContextCompat.getColor(activity, R.color.InProgressColor));
                    wkfStatus.setText(activity.getString(R.string.InProgress));
                    break;

                case 1:
                    wkfStatus.setTextColor(ContextCompat.getColor(activity, R.color.CancelledColor));
                    wkfStatus.setText(activity.getString(R.string.Cancelled));
                    break;

                case 2:
                    wkfStatus.setTextColor(ContextCompat.getColor(activity, R.color.CompletedColor));
                    wkfStatus.setText(activity.getString(R.string.Completed));
                    break;
            }
        }
    }

    /**
     * Row for a workflow task assigned to the user; it shows the initiator, the state and a due,
     * cancelled or completed date.
     */
    class TaskViewHolder extends BaseViewHolder {

        TextView taskNameLabel;
        TextView initiatedByLabel;
        TextView dueDate;
        TextView dueDateLabel;
        TextView statusLabel;
        TextView workflowStatusLabel;
        CircularImageView userAvatar;

        TaskViewHolder(View workflowTaskView) {
            super(workflowTaskView);
            taskNameLabel = workflowTaskView.findViewById(R.id.wkf_task_name_label);
            initiatedByLabel = workflowTaskView.findViewById(R.id.wkf_task_initiated_by_label);
            dueDate = workflowTaskView.findViewById(R.id.due_on);
            dueDateLabel = workflowTaskView.findViewById(R.id.wkf_task_due_date_label);
            statusLabel = workflowTaskView.findViewById(R.id.wkf_task_status_label);
            workflowStatusLabel = workflowTaskView.findViewById(R.id.wkf_task_workflow_status_label);
            userAvatar = workflowTaskView.findViewById(R.id.userAvatar);
        }

        /**
         * The request initiator's first name must be non-null; "System" is shown alone, otherwise
         * name order follows ViewHelper.nameRevert.
         */
        void populate(final WorkflowTaskInstance workflowTaskInstance) {
            taskNameLabel.setText(workflowTaskInstance.getWkfProcessInstanceName());

            if (workflowTaskInstance.getRequestInitiatorFirstName().equals("System")) {
                initiatedByLabel.setText(workflowTaskInstance.getRequestInitiatorFirstName());
            } else {
                initiatedByLabel.setText(ViewHelper.nameRevert(activity) ? workflowTaskInstance.getRequestInitiatorLastName() + " " + workflowTaskInstance.getRequestInitiatorFirstName() : workflowTaskInstance.getRequestInitiatorFirstName() + " " + workflowTaskInstance.getRequestInitiatorLastName());
            }

            formatActivityStatus(workflowTaskInstance);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TaskDetailsActivity.class);
                    // The Intent is built even when no starter is set, and is then discarded.
                    intent.putExtra("instanceKey", workflowTaskInstance);
                    if(starter != null)
                        starter.startActivity(intent);
                }
            });
        }

        /**
         * In progress is split further by isOverdue: overdue tasks get the overdue colour and
         * text, the rest the in-progress ones.
         */
        private void formatActivityStatus(WorkflowTaskInstance instance) {
            String activitiStatus = instance.getActivitiStatus();
            int statusCode = -1;
            switch (activitiStatus) {
                case "IN_PROGRESS":
                    statusCode = 0;
                    break;
                case "CANCELLED":
                    statusCode = 1;
                    break;
                case "COMPLETED":
                    statusCode = 2;
                    break;
            }

            switch (statusCode) {
                case 0:
                    if (instance.isOverdue()) {
                        statusLabel.setTextColor(ContextCompat.getColor(activity, R.color.OverdueColor));
                        statusLabel.setText(activity.getString(R.string.Overdue));
                    } else {
                        statusLabel.setTextColor(ContextCompat.getColor(activity, R.color.InProgressColor));
                        statusLabel.setText(activity.getString(R.string.InProgress));
                    }
                    workflowStatusLabel.setText("");
                    dueDate.setText(activity.getString(R.string.wkf_due_date));
                    // The activiti status is passed on so formatDate can decide whether to colour
                    // the date as due.
                    formatDate(dueDateLabel, instance.getActivitiStatus(), instance.getDueDate());
                    break;

                case 1:
                    statusLabel.setTextColor(ContextCompat.getColor(activity, R.color.CancelledColor));
                    statusLabel.setText(activity.getString(R.string.Cancelled));
                    dueDate.setText(activity.getString(R.string.wkf_cancelled_date));
                    workflowStatusLabel.setText("");
                    // The cancellation time is the updated date, or the completed date when
                    // updated is null.
                    formatDate(dueDateLabel, instance.getActivitiStatus(), instance.getUpdatedDate() == null ? instance.getCompletedDate() : instance.getUpdatedDate());
                    break;

                case 2:
                    statusLabel.setTextColor(ContextCompat.getColor(activity, R.color.CompletedColor));
                    statusLabel.setText(activity.getString(R.string.Completed));
                    workflowStatusLabel.setText(instance.getWorkflowStatus());
                    dueDate.setText(activity.getString(R.string.wkf_completed_date));
                    formatDate(dueDateLabel, instance.getActivitiStatus(), instance.getCompletedDate());
                    break;
            }
        }

        /**
         * Shows the date relative to now at day resolution, such as "in 2 days", and colours it
         * red only for an in-progress task due today or earlier; both colour branches set a colour
         * so a recycled row never keeps the last one.
         */
        private void formatDate(TextView dueDateLabel, String activitiStatus, String date) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

            Date then;
            try {
                then = simpleDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                dueDateLabel.setText("Invalid Date");
                return;
            }

            // highlight in-progress tasks that are due today or already past due
            if ((((((then.getTime() - new Date().getTime()) / 86400000.0f) < 0) || DateUtils.isToday(then.getTime()))) && activitiStatus.equals("IN_PROGRESS")) {
                dueDateLabel.setTextColor(ContextCompat.getColor(activity, R.color.md_red_600));
            } else {
                // Cancelled and completed tasks always land here, since their status never equals
                // "IN_PROGRESS".
                dueDateLabel.setTextColor(ContextCompat.getColor(activity, R.color.secondaryTextColor));
            }

            // Day resolution means times on the same day read alike, whatever their hour.
            dueDateLabel.setText(DateUtils.getRelativeTimeSpanString(then.getTime(), new Date().getTime(), DateUtils.DAY_IN_MILLIS).toString());
        }
    }
}
