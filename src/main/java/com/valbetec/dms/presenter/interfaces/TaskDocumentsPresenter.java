package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.WorkflowFile;

public interface TaskDocumentsPresenter {
    /**
     * Fetches the documents attached to a task by its id.
     */
    void fetchTaskDocuments(String taskId);

    void checkPreview(WorkflowFile file);
}
