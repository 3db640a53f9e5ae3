package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.FormFieldItem;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;

import java.util.List;

public interface InitiateWorkflowPresenter extends WorkflowFormPresenter {
    void initiate(WorkflowAvailableWorkflowInstance workflowId);

    /**
     * isDraft selects between saving a draft and submitting the workflow.
     */
    void submit(String workflowId, String title, boolean isDraft, List<FormFieldItem> formFields);
}
