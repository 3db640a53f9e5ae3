/*
 * Workflow list view fixed to available workflows; it adds no methods.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;

public interface WorkflowAvailableWorkflowsListView extends WorkflowListView<WorkflowAvailableWorkflowInstance> {
}
