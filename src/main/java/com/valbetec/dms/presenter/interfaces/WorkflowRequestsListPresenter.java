/*
 * Specializes the workflow list contract for requests, fetched by category.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.WorkflowRequestInstance;

public interface WorkflowRequestsListPresenter extends WorkflowListPresenter<WorkflowRequestInstance> {
    void getRequests(WorkflowCategory category);
}
