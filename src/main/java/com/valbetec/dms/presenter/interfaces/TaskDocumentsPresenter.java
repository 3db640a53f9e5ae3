package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.WorkflowFile;

public interface TaskDocumentsPresenter {
    /**
     * Fetches the documents attached to a workflow instance by its id.
     */
    void fetchTaskDocuments(String wfProcessInstanceId);

    void checkPreview(WorkflowFile file);
}
