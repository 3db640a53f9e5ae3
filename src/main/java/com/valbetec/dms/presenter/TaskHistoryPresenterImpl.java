/*
 * Connects a task-history view to a workflow model it creates itself. Avatar requests pass
 * straight through to the model. History requests fetch a process instance's task list
 * asynchronously and hand either the list or a failure back to the view.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.SimpleListCallbackListener;
import com.valbetec.dms.model.WorkflowModelImpl;
import com.valbetec.dms.model.interfaces.WorkflowModel;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.interfaces.TaskHistoryPresenter;
import com.valbetec.dms.view.interfaces.TaskDetailsHistoryView;

import java.util.List;

public class TaskHistoryPresenterImpl implements TaskHistoryPresenter {
    TaskDetailsHistoryView view;
    WorkflowModel model;
    public TaskHistoryPresenterImpl(TaskDetailsHistoryView view)   {
        this.view = view;
        this.model = new WorkflowModelImpl();
    }

    @Override
    public void getUserAvatar(String loginName, ImageCallbackListener listener) {
        model.fetchUserAvatar(loginName,listener);
    }

    @Override
    public void getHistory(String processInstanceId)  {
        // On success the model's list goes to the view unchanged. On failure the error text is
        // discarded and the view gets a connection failure with the flag false.
        model.getWorkflowHistory(processInstanceId, new SimpleListCallbackListener<WorkflowTaskInstance>() {
            @Override
            public void onSuccess(List<WorkflowTaskInstance> taskInstances) {
                view.loadTaskHistory(taskInstances);
            }

            @Override
            public void onFailure(String error) {
                view.connectionFailed(false); //TODO hasNetwork
            }
        });
    }
}
