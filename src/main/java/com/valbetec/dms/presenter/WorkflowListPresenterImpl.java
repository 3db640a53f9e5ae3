/*
 * Base for presenters that show a paged, sorted and filtered workflow list. It keeps the current
 * page, the page count, the category and a params map that prepareForApiCall rebuilds before each
 * request. Subclasses implement getWorkflowsOfCategory to call prepareForApiCall, send params to
 * the model and write the returned page and page count back. Scrolling, searching and ending a
 * search each change this state and then call getWorkflowsOfCategory again with the remembered
 * category.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.model.WorkflowModelImpl;
import com.valbetec.dms.model.interfaces.WorkflowModel;
import com.valbetec.dms.pojos.WorkflowInstance;
import com.valbetec.dms.presenter.interfaces.WorkflowListPresenter;
import com.valbetec.dms.presenter.misc.PresenterConstants;
import com.valbetec.dms.view.interfaces.WorkflowListView;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Implementation of the corresponding view interface.
 * Used by all the views which display a paged/sorted/filtered list
 */
public abstract class WorkflowListPresenterImpl<T extends WorkflowInstance> implements WorkflowListPresenter<T>  {

    protected WorkflowModel model = new WorkflowModelImpl();

    // remember current Page & Total pages
    int currentPage = 1;
    /**
     * Starts at 1 so no page past the first is requested until a reply sets the real count.
     */
    int totalPageCount = 1;
    // store current Query
    private WorkflowCategory currentCategory;

    /**
     * Reused across requests, so any key that is not removed or overwritten, such as searchText,
     * stays in every later request.
     */
    protected Map<String, String> params = new HashMap<>();

    /**
     * Remember the current View
     */
    protected WorkflowListView<T> view;

    WorkflowListPresenterImpl(WorkflowListView<T> view) {
        this.view = view;
    }

    /**
     * Prepare this Presenter to start by resetting the paging state.
     */
    @Override
    public void onViewLoaded() {
        currentPage = 1;
        totalPageCount = 1;
    }

    @Override
    public void onScrolledToBottom() {
        //get more when last item is reached, if relevant
        if(currentPage < totalPageCount) {
            // Incremented before the request so that prepareForApiCall sends the next page number.
            currentPage++;
            getWorkflowsOfCategory(currentCategory);
        } else {
            view.endOfList();
        }
    }

    @Override
    public void search(String query) {
        currentPage = 1;
        totalPageCount = 1;
        // Stored in params so later pages and category changes keep the same query until
        // searchCancelled removes it.
        params.put("searchText", query);
        getWorkflowsOfCategory(currentCategory);
    }

    @Override
    public void searchEnd() {
        // searchCancelled only resets state; this call then reloads page 1 without the query.
        searchCancelled();
        getWorkflowsOfCategory(currentCategory);
    }

    @Override
    public void searchCancelled() {
        params.remove("searchText");
        currentPage = 1;
        totalPageCount = 1;
    }

    @Override
    public void getUserAvatar(String loginName, ImageCallbackListener listener) {
        model.fetchUserAvatar(loginName, listener);
    }

    /**
     * Called before calling API endpoints for all category changes.
     *
     * Specifies params like sort, pagination etc.
     */
    void prepareForApiCall(@Nullable WorkflowCategory category)  {
        // A new category restarts paging, while the same category keeps currentPage so scrolling
        // can fetch later pages.
        if(currentCategory != category) {
            currentCategory = category;
            currentPage = 1;
            totalPageCount = 1;
        }

        // Progress is shown only for first-page loads, not when appending.
        if(currentPage <= 1) {
            view.showProgress();
        }

        // Cleared first because when the category is null or ALL, neither key is set again below.
        params.remove("activitiStatus");
        params.remove("priority");


        params.put("sort", String.valueOf(SortBy.createdDate));
        params.put("sortOrder", String.valueOf(SortOrder.DESC));

        // currentPage has already been set by the caller or by the reset above, for example 2
        // after onScrolledToBottom from page 1.
        params.put("page", String.valueOf(currentPage));
        params.put("pageSize", String.valueOf(PresenterConstants.DEFAULT_PAGE_SIZE));

        if(category != null) {
            // The default filter is the category itself; URGENT and ALL replace it below.
            params.put("activitiStatus", String.valueOf(category));

            switch(category)    {
                // URGENT maps to in-progress workflows with high priority rather than to a status
                // of its own.
                case URGENT:
                    params.put("priority", String.valueOf(WorkflowPriority.HIGH));
                    params.put("activitiStatus", String.valueOf(WorkflowCategory.IN_PROGRESS));
                    break;
                // ALL sends no status or priority filter.
                case ALL:
                    params.remove("activitiStatus");
                    params.remove("priority");
                    break;
                default:
                    break;
            }
        }
    }
}
