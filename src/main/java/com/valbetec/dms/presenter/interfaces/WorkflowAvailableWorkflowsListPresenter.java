/*
 * Specializes the workflow list contract for available workflows. It adds parameter keys for
 * status, workflow type, user types and workflow status, each paired with an enum of the values
 * declared for it.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;

public interface WorkflowAvailableWorkflowsListPresenter extends WorkflowListPresenter<WorkflowAvailableWorkflowInstance> {
    String STATUS = "status";
    String WORKFLOW_TYPE = "workflowType";
    String USER_TYPES = "userTypes";
    String WORKFLOW_STATUS = "workflowStatus";

    enum Status {
        ACTIVE, DELETED
    }

    enum UserTypes {
        OWNERS, OBSERVERS, USERS, TASK_USER
    }

    enum WorkflowStatus {
        DRAFT, PUBLISH
    }

    enum WorkflowType {
        NORMAL, AUTOMATED
    }
}
