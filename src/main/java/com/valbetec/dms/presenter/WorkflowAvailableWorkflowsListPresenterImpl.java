/*
 * Loads active, published, normal-type workflows into a paged list view. Paging, search and
 * category state come from WorkflowListPresenterImpl, whose prepareForApiCall fills the shared
 * params map. This class adds three fixed filters to that map and handles the model's reply. It
 * stores the returned page and page count so that onScrolledToBottom in the base class can request
 * the following page.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.GenericWorkflowListener;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;
import com.valbetec.dms.presenter.interfaces.WorkflowAvailableWorkflowsListPresenter;
import com.valbetec.dms.view.interfaces.WorkflowListView;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Implementation of the Presenter for handling {@link com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance}
 * Lists
 */

public class WorkflowAvailableWorkflowsListPresenterImpl extends WorkflowListPresenterImpl<WorkflowAvailableWorkflowInstance> implements WorkflowAvailableWorkflowsListPresenter {


    public WorkflowAvailableWorkflowsListPresenterImpl(WorkflowListView<WorkflowAvailableWorkflowInstance> view) {
        super(view);
    }

    @Override
    public void getWorkflowsOfCategory(WorkflowCategory category) {
        prepareForApiCall(category);
        model.fetchAvailableWorkflows(params, new GenericWorkflowListener<WorkflowAvailableWorkflowInstance>() {
            @Override
            public void onSuccess(List<WorkflowAvailableWorkflowInstance> items, int page, int totalPages, int total) {
                // The server's page values overwrite the local ones, keeping base-class paging in
                // step with what was actually loaded.
                currentPage = page;
                totalPageCount = totalPages;
                view.dismissProgress();
                view.setCount(total);
                // A first page clears the list before loading, so a new category or search does
                // not mix with earlier rows; later pages are appended.
                if(page == 1)   {
                    view.clearList();
                }
                if(items.isEmpty()) {
                    view.emptyList();
                } else {
                    if (page == 1) {
                        view.loadList(items);
                    } else {
                        view.loadMore(items);
                    }
                }
                // For example, page 3 of 3 marks the end, and so does page 1 when the server
                // reports 0 pages.
                if(page >= totalPages)  {
                    view.endOfList();
                }
            }

            @Override
            public void onFailure(String error) {
                view.dismissProgress();
                view.onLoadingListFailed(error); // TODO hasNetwork
                view.setCount(0);
                // When a later page fails, the rows already loaded stay visible; only a failed
                // first load empties the list.
                if(currentPage <= 1)    {
                    view.clearList();
                }
            }
        });
    }

    /**
     * Runs the base version first, because it resets paging and the shared keys, then adds the
     * fixed filters so every request carries them.
     */
    @Override
    void prepareForApiCall(@Nullable WorkflowCategory category) {
        super.prepareForApiCall(category);
        params.put("status", String.valueOf(Status.ACTIVE));
        params.put("workflowStatus", String.valueOf(WorkflowStatus.PUBLISH));
        params.put("workflowType",String.valueOf(WorkflowType.NORMAL));
    }
}
