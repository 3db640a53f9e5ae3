/*
 * Single callback delivering a task's history as a list of task instances.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.WorkflowTaskInstance;

import java.util.List;

public interface TaskDetailsHistoryView extends BaseView {
    void loadTaskHistory(List<WorkflowTaskInstance> taskHistory);
}
