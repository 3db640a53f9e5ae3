/*
 * Specializes the workflow list contract for observed workflows and adds fetching them by
 * category.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.WorkflowObservingWorkflowInstance;

public interface WorkflowObservingWorkflowsListPresenter extends WorkflowListPresenter<WorkflowObservingWorkflowInstance> {
    void getObservingWorkflows(WorkflowCategory category);
}
