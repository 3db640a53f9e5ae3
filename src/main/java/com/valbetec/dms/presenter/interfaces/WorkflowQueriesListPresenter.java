/*
 * Specializes the workflow list contract for queries, fetched by both category and query type.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.WorkflowQueryInstance;

public interface WorkflowQueriesListPresenter extends WorkflowListPresenter<WorkflowQueryInstance> {
    String QUERY_TYPES = "queryTypes";

    void getQueries(WorkflowCategory category, QueryType queryType);

    /**
     * The query type sets whether queries assigned to, started by or replied to by the user are
     * listed.
     */
    public enum QueryType {
        ASSIGNED_TOME, INITIATED_BYME, REPLIED_BYME
    }
}
