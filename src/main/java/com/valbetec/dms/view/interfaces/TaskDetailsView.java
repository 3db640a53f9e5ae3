/*
 * Details view for a workflow task, adding completion results.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.interfaces.TaskDetailsPresenter;

import javax.annotation.Nullable;

public interface TaskDetailsView extends WorkflowDetailsView<WorkflowTaskInstance> {

    /**
     * status is nullable, so both outcome callbacks must handle a missing TaskStatus.
     */
    void completedTask(@Nullable TaskDetailsPresenter.TaskStatus status);

    void taskCompletionFailed(@Nullable TaskDetailsPresenter.TaskStatus status, String error);
}
