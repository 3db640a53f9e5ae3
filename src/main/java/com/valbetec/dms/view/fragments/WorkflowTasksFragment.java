/*
 * Lists workflow tasks in the tabbed, searchable list built by WorkflowTabbedListFragment, and
 * provides the task presenter, the per-category load call and the count label wording. Items the
 * adapter opens are started for a result. A completed task reported back triggers viewReady, which
 * re-runs the active search or reloads the current tab.
 */
package com.valbetec.dms.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valbetec.dms.R;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.WorkflowTaskListPresenterImpl;
import com.valbetec.dms.presenter.interfaces.WorkflowListPresenter;
import com.valbetec.dms.presenter.interfaces.WorkflowTasksListPresenter;
import com.valbetec.dms.view.TaskDetailsActivity;
import com.valbetec.dms.view.interfaces.WorkflowListView;

public class WorkflowTasksFragment extends WorkflowTabbedListFragment<WorkflowTaskInstance> implements WorkflowListView<WorkflowTaskInstance> {
    /**
     * Holds the presenter created in initiatePresenter under its task-specific type so
     * populateList can call getTasks; the base class keeps the same object.
     */
    private WorkflowTasksListPresenter presenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set after super.onViewCreated, because the adapter exists only once the base class has
        // built it.
        getAdapter().setActivityStarter(new ActivityStarter() {
            @Override
            public void startActivity(Intent intent) {
                // WKF_COMPLETE_REQUEST_CODE is the request code onActivityResult checks before
                // reloading the list.
                startActivityForResult(intent, TaskDetailsActivity.WKF_COMPLETE_REQUEST_CODE);
            }
        });


    }

    @Override
    public WorkflowListPresenter<WorkflowTaskInstance> initiatePresenter() {
        presenter = new WorkflowTaskListPresenterImpl(this);
        return presenter;
    }

    @Override
    public void populateList(WorkflowListPresenter.WorkflowCategory category) {
        presenter.getTasks(category);
    }

    @Override
    public String getCountString(WorkflowListPresenter.WorkflowCategory category, int count) {
        // getString needs an attached context, so a detached fragment gets an empty string. For
        // COMPLETED with 12 items, the wkf_tasks_completed_count format gets 12.
        if (isAdded()) {
            switch (category) {
                case IN_PROGRESS:
                    return getString(R.string.wkf_tasks_in_progress_count, count);
                case URGENT:
                    return getString(R.string.wkf_tasks_urgent_count, count);
                case COMPLETED:
                    return getString(R.string.wkf_tasks_completed_count, count);
                case CANCELLED:
                    return getString(R.string.wkf_tasks_cancelled_count, count);
                case ALL:
                    return getString(R.string.wkf_tasks_all_count, count);
                default:
                    return "";
            }
        } else {
            return "";
        }
    }

    // Reload the list when the opened task reports a change
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only WKF_COMPLETE_RESULT_CODE for WKF_COMPLETE_REQUEST_CODE reloads the list. Any other
        // result leaves the shown items unchanged.
        if (requestCode == TaskDetailsActivity.WKF_COMPLETE_REQUEST_CODE) {
            if (resultCode == TaskDetailsActivity.WKF_COMPLETE_RESULT_CODE) {
                // viewReady re-runs a typed search if the search bar is open; otherwise it reloads
                // the current category.
                viewReady();
            }
        }
    }
}
