/*
 * Lists workflow requests in the tabbed, searchable list that WorkflowTabbedListFragment builds,
 * and supplies the request presenter, the load call for a category and the count label text. The
 * base onViewCreated calls initiatePresenter, and this class keeps the returned presenter so
 * populateList can reach getRequests. Screens opened from list items are started for a result.
 * onActivityResult then reloads through viewReady when a request was cancelled or a workflow was
 * started.
 */
package com.valbetec.dms.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valbetec.dms.R;
import com.valbetec.dms.pojos.WorkflowRequestInstance;
import com.valbetec.dms.presenter.WorkflowRequestsListPresenterImpl;
import com.valbetec.dms.presenter.interfaces.WorkflowListPresenter;
import com.valbetec.dms.presenter.interfaces.WorkflowRequestsListPresenter;
import com.valbetec.dms.view.AvailableWorkflowsActivity;
import com.valbetec.dms.view.RequestDetailsActivity;

public class WorkflowRequestsFragment extends WorkflowTabbedListFragment<WorkflowRequestInstance> {
    /**
     * The same object the base class holds, kept here with its request-specific type. It stays
     * null until initiatePresenter runs from the base onViewCreated.
     */
    private WorkflowRequestsListPresenter presenter;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated, which creates the adapter; before that getAdapter
        // returns null.
        getAdapter().setActivityStarter(new ActivityStarter() {
            @Override
            public void startActivity(Intent intent) {
                // CANCEL_REQUEST_CODE is the request code onActivityResult checks to decide whether
                // to reload after the opened screen returns.
                startActivityForResult(intent, RequestDetailsActivity.CANCEL_REQUEST_CODE);
            }
        });
    }

    @Override
    public WorkflowListPresenter<WorkflowRequestInstance> initiatePresenter() {
        presenter = new WorkflowRequestsListPresenterImpl(this);
        return presenter;
    }

    @Override
    public void populateList(WorkflowListPresenter.WorkflowCategory category) {
        // The base class passes its current tab's category, so this loads requests for whichever
        // tab is selected.
        presenter.getRequests(category);
    }

    @Override
    public String getCountString(WorkflowListPresenter.WorkflowCategory category, int count) {
        // getString needs the fragment attached to its activity, so a detached fragment gets an
        // empty label. For URGENT with a count of 3, the wkf_requests_urgent_count format is
        // filled with 3.
        if (isAdded()) {
            switch (category) {
                case IN_PROGRESS:
                    return getString(R.string.wkf_requests_in_progress_count, count);
                case URGENT:
                    return getString(R.string.wkf_requests_urgent_count, count);
                case COMPLETED:
                    return getString(R.string.wkf_requests_completed_count, count);
                case CANCELLED:
                    return getString(R.string.wkf_requests_cancelled_count, count);
                case ALL:
                    return getString(R.string.wkf_requests_all_count, count);
                default:
                    return "";
            }
        } else {
            return "";
        }
    }

    // Reload the list when a started screen reports a change
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled request, or a workflow started from AvailableWorkflowsActivity, reloads
        // the list. Any other pair leaves it as it is.
        if (requestCode == RequestDetailsActivity.CANCEL_REQUEST_CODE) {
            if (resultCode == RequestDetailsActivity.CANCEL_REQUEST_SUCCESS_CODE) {
                viewReady();
            }
        } else if(requestCode == AvailableWorkflowsActivity.WKF_START_WORKFLOW_REQUEST) {
            if (resultCode == AvailableWorkflowsActivity.WKF_STARTED_WORKFLOW) {
                viewReady();
            }
        }
    }

}
