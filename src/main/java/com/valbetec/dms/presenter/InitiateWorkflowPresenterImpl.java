/*
 * Loads a workflow's form, submits it and attaches files to it, all through a WorkflowModel built
 * in the constructor. initiate fetches the form header and body for a chosen workflow. submit then
 * sends the filled items back with a title and a priority. Each result goes straight to the
 * matching InitiateWorkflowView method.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.CallbackListener;
import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.listeners.WorkflowFormListener;
import com.valbetec.dms.model.WorkflowModelImpl;
import com.valbetec.dms.model.interfaces.WorkflowModel;
import com.valbetec.dms.pojos.FormField;
import com.valbetec.dms.pojos.FormFieldItem;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.pojos.WorkflowRequestHeader;
import com.valbetec.dms.presenter.interfaces.InitiateWorkflowPresenter;
import com.valbetec.dms.view.interfaces.InitiateWorkflowView;

import java.io.File;
import java.util.List;

public class InitiateWorkflowPresenterImpl implements InitiateWorkflowPresenter {
    private InitiateWorkflowView view;
    private WorkflowModel model;

    public InitiateWorkflowPresenterImpl(InitiateWorkflowView view) {
        model = new WorkflowModelImpl();
        this.view = view;
    }

    @Override
    public void submit(String title, String workflowId, boolean isUrgent, List<FormFieldItem> items) {
        // Urgent submissions send priority "2", and all others send "1".
        model.startWorkflow(title, workflowId, isUrgent? "2": "1", new FormField(items), new CallbackListener() {
            @Override
            public void onFailure(String error) {
                view.submissionFailed(error);
            }

            @Override
            public void onSuccess() {
                view.submissionSuccess();
            }
        });
    }

    @Override
    public void initiate(WorkflowAvailableWorkflowInstance workflowInstance) {
        model.initiateWorkflow(workflowInstance.getId(), new WorkflowFormListener<WorkflowRequestHeader>() {
            @Override
            public void onSuccess(WorkflowRequestHeader header, List<WorkflowRequestBody> body) {
                // The header is loaded before the body. Both come from the same reply, so a
                // failure loads neither part of the form.
                view.loadFormHeader(header);
                view.loadFormBody(body);
            }

            @Override
            public void onFailure(String error) {
                view.failedToLoadForm(error);
            }
        });
    }

    @Override
    public void attachWorkflowFile(File file, String taskFormMapId, SimpleCallbackListener callbackListener) {
        // The caller's own listener receives the result, and the view is not told anything. The
        // third argument is always null from here.
        model.attachWorkflowFile(file, taskFormMapId, null, callbackListener);
    }
}
