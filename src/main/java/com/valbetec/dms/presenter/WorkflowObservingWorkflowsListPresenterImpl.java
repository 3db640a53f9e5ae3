/*
 * Loads the workflows the user observes into a paged list view. getWorkflowsOfCategory, which the
 * base class calls for scrolling and search, forwards to getObservingWorkflows. That method has
 * the base prepareForApiCall build params for the category and page, then asks the model for that
 * page. The reply's page and page count are written back to the base-class fields that drive the
 * next scroll.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.GenericWorkflowListener;
import com.valbetec.dms.pojos.WorkflowObservingWorkflowInstance;
import com.valbetec.dms.presenter.interfaces.WorkflowObservingWorkflowsListPresenter;
import com.valbetec.dms.view.interfaces.WorkflowListView;

import java.util.List;

/**
 * Implements PresenterImpl for displaying {@link com.valbetec.dms.pojos.WorkflowObservingWorkflowInstance}s
 */
public class WorkflowObservingWorkflowsListPresenterImpl extends WorkflowListPresenterImpl<WorkflowObservingWorkflowInstance>
        implements WorkflowObservingWorkflowsListPresenter {


    public WorkflowObservingWorkflowsListPresenterImpl(WorkflowListView<WorkflowObservingWorkflowInstance> view)   {
        super(view);
    }

    /**
     * @param category the category selected by user
     */
    @Override
    public void getWorkflowsOfCategory(WorkflowCategory category) {
        // The base class only knows getWorkflowsOfCategory, so this routes its reloads to the
        // observing fetch.
        getObservingWorkflows(category);
    }

    @Override
    public void getObservingWorkflows(WorkflowCategory category) {
        prepareForApiCall(category);
        model.fetchObservingWorkflows(params, new GenericWorkflowListener<WorkflowObservingWorkflowInstance>() {
            @Override
            public void onSuccess(List<WorkflowObservingWorkflowInstance> items, int page, int totalPages, int total) {
                // Keeps base-class paging equal to the server's reply, so onScrolledToBottom
                // compares the pages actually received.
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
                // With 2 pages, page 2 triggers endOfList, and later scrolls hit the else branch
                // in the base class.
                if(page >= totalPages)  {
                    view.endOfList();
                }
            }

            @Override
            public void onFailure(String error) {
                view.dismissProgress();
                view.onLoadingListFailed(error); //TODO hasNetwork
                view.setCount(0);
                // Rows from earlier pages stay visible when a later page fails.
                if(currentPage <= 1)    {
                    view.clearList();
                }
            }
        });
    }
}
