/*
 * Loads pages of workflow tasks for a chosen category and feeds each result into the list view.
 * getTasks first calls the inherited prepareForApiCall with the category, then hands the inherited
 * params to the model with a callback. The callback stores the returned page and total page count
 * in the inherited currentPage and totalPageCount fields. getWorkflowsOfCategory simply forwards
 * to getTasks.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.GenericWorkflowListener;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.interfaces.WorkflowTasksListPresenter;
import com.valbetec.dms.view.interfaces.WorkflowListView;

import java.util.List;

public class WorkflowTaskListPresenterImpl extends WorkflowListPresenterImpl<WorkflowTaskInstance> implements WorkflowTasksListPresenter {

    public WorkflowTaskListPresenterImpl(WorkflowListView<WorkflowTaskInstance> view) {
        super(view);
    }

    @Override
    public void getTasks(final WorkflowCategory category) {
        prepareForApiCall(category);

        model.fetchWorkflowTasks(params, new GenericWorkflowListener<WorkflowTaskInstance>() {
            @Override
            public void onSuccess(List<WorkflowTaskInstance> list, int page, int totalPages, int totalCount) {
                currentPage = page;
                totalPageCount = totalPages;
                view.dismissProgress();
                view.setCount(totalCount);
                // Page 1 replaces whatever the view holds, so a new fetch does not append to stale
                // rows, while later pages go through loadMore.
                if (currentPage == 1)
                    view.clearList();
                if (list.isEmpty())
                    view.emptyList();
                else if (currentPage == 1)
                    view.loadList(list);
                else
                    view.loadMore(list);
                // With page 3 of 3 the rows are appended and endOfList follows, and with 0 total
                // pages page 1 also ends the list.
                if (currentPage >= totalPageCount)
                    view.endOfList();
            }

            @Override
            public void onFailure(String message) {
                view.dismissProgress();
                view.onLoadingListFailed(message);
                view.setCount(0);
                // currentPage still holds the last successful page here, so rows already shown
                // beyond page 1 stay visible even though the count is reset to 0.
                if (currentPage <= 1)
                    view.clearList();
            }
        });
    }

    @Override
    public void getWorkflowsOfCategory(WorkflowCategory category) {
        getTasks(category);
    }
}
