/*
 * Adds starting an available workflow and submitting its filled form to the file attachment call
 * inherited from WorkflowFormPresenter.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.FormFieldItem;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;

import java.util.List;

public interface InitiateWorkflowPresenter extends WorkflowFormPresenter {
    void initiate(WorkflowAvailableWorkflowInstance workflowInstance);

    /**
     * isUrgent selects the higher priority for the started workflow.
     */
    void submit(String title, String workflowId, boolean isUrgent, List<FormFieldItem> formFields);
}
