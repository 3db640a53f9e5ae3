/*
 * Loads workflow queries of one query type into a paged list view, optionally narrowed to one task
 * instance or process instance given at construction. getQueries lets the base prepareForApiCall
 * set paging and sorting, then removes the status filter and adds the query type and any instance
 * ids before calling the model. getWorkflowsOfCategory, which the base class uses for scrolling
 * and search, reuses the last query type, so paging and search stay within that type.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.GenericWorkflowListener;
import com.valbetec.dms.pojos.WorkflowQueryInstance;
import com.valbetec.dms.presenter.interfaces.WorkflowQueriesListPresenter;
import com.valbetec.dms.view.interfaces.WorkflowListView;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Implementation of Queries List.
 */
public class WorkflowQueriesListPresenterImpl extends WorkflowListPresenterImpl<WorkflowQueryInstance>
    implements WorkflowQueriesListPresenter {

    /**
     * Request keys for the optional instance filters.
     */
    private static final String WKF_INSTANCE_ID = "wkfTaskInstanceId";
    private static final String PROCESS_INSTANCE_ID = "processInstanceIds";

    /**
     * Defaults to ASSIGNED_TOME so that base-class reloads made before any getQueries call still
     * send a type.
     */
    private QueryType currentQueryType = QueryType.ASSIGNED_TOME;
    private String wkfTaskInstanceId;
    private String processInstanceId;

    public WorkflowQueriesListPresenterImpl(WorkflowListView<WorkflowQueryInstance> view,
                                            @Nullable String wkfTaskInstanceId,
                                            @Nullable String processInstanceId) {
        super(view);
        this.wkfTaskInstanceId = wkfTaskInstanceId;
        this.processInstanceId = processInstanceId;
    }

    @Override
    public void getQueries(WorkflowCategory category, QueryType queryType) {
        // Saved before the request so later scroll or search reloads keep this type.
        this.currentQueryType = queryType;
        prepareForApiCall(category);
        // Queries are not filtered by status, even though prepareForApiCall sets one from the
        // category. The priority that URGENT adds is kept.
        params.remove("activitiStatus");
        params.put("queryTypes", String.valueOf(queryType));
        // Null ids are left out. The ids never change after construction, so once put into the
        // reused params they stay in every request.
        if(wkfTaskInstanceId != null) {
            params.put(WKF_INSTANCE_ID, wkfTaskInstanceId);
        }
        if(processInstanceId != null)   {
            params.put(PROCESS_INSTANCE_ID, processInstanceId);
        }

        model.fetchWorkflowQueries(params, new GenericWorkflowListener<WorkflowQueryInstance>() {
            @Override
            public void onSuccess(List<WorkflowQueryInstance> items, int page, int totalPages, int total) {
                // Stores the server's page values for base-class paging; a first page clears and
                // replaces the list, and later pages append.
                currentPage = page;
                totalPageCount = totalPages;
                view.dismissProgress();
                view.setCount(total);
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
                // Rows from earlier pages stay visible when a later page fails.
                if(currentPage <= 1)    {
                    view.clearList();
                }
            }
        });
    }

    @Override
    public void getWorkflowsOfCategory(WorkflowCategory category) {
        // Keeps the current query type, so a base-class reload only changes category or page.
        getQueries(category, currentQueryType);
    }
}
