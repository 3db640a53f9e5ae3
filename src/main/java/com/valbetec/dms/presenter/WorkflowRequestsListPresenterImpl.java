/*
 * Loads workflow requests into a paged list view. getWorkflowsOfCategory, which the base class
 * calls for scrolling and search, forwards to getRequests. That method has the base
 * prepareForApiCall build params for the category and page, then asks the model for that page. The
 * reply's page and page count are written back to the base-class fields.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.GenericWorkflowListener;
import com.valbetec.dms.pojos.WorkflowRequestInstance;
import com.valbetec.dms.presenter.interfaces.WorkflowRequestsListPresenter;
import com.valbetec.dms.view.interfaces.WorkflowListView;

import java.util.List;

public class WorkflowRequestsListPresenterImpl extends WorkflowListPresenterImpl<WorkflowRequestInstance>
    implements WorkflowRequestsListPresenter {

    public WorkflowRequestsListPresenterImpl(WorkflowListView<WorkflowRequestInstance> view) {
        super(view);
    }

    @Override
    public void getWorkflowsOfCategory(WorkflowCategory category) {
        getRequests(category);
    }

    @Override
    public void getRequests(WorkflowCategory category) {
        prepareForApiCall(category);
        model.fetchWorkflowRequests(params, new GenericWorkflowListener<WorkflowRequestInstance>() {
            @Override
            public void onSuccess(List<WorkflowRequestInstance> items, int page, int totalPages, int total) {
                // Server values replace the local paging, so a reply of page 2 of 2 makes the next
                // scroll end the list.
                currentPage = page;
                totalPageCount = totalPages;
                view.dismissProgress();
                view.setCount(total);
                // Page 1 replaces the list, and later pages append to it; an empty page shows the
                // empty state either way.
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
                if(page >= totalPages)  {
                    view.endOfList();
                }
            }

            @Override
            public void onFailure(String error) {
                view.dismissProgress();
                view.onLoadingListFailed(error); // TODO hasNetwork
                view.setCount(0);
                // Only a failed first load clears the list; rows from earlier pages stay after a
                // later page fails.
                if(currentPage <= 1)    {
                    view.clearList();
                }
            }
        });
    }
}
