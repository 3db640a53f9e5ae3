/*
 * Specializes the workflow list contract for tasks, fetched by category.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.WorkflowTaskInstance;

public interface WorkflowTasksListPresenter extends WorkflowListPresenter<WorkflowTaskInstance> {

    void getTasks(WorkflowCategory category);
}
