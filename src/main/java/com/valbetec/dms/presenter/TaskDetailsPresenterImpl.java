/*
 * Handles the actions on one workflow task: delegating, reviewing, approving or rejecting,
 * attaching files and loading the task form. Each model call gets its own anonymous listener that
 * turns the outcome into a view call. That call is tagged with a TaskStatus so the view can tell
 * which action finished; review uses a null tag. Review and approve/reject wrap the chosen
 * document ids in a WorkflowAttachedReferenceDocs before completing the task.
 */
package com.valbetec.dms.presenter;

import android.graphics.Bitmap;

import com.valbetec.dms.listeners.CallbackListener;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.listeners.WorkflowFormListener;
import com.valbetec.dms.model.WorkflowModelImpl;
import com.valbetec.dms.model.interfaces.WorkflowModel;
import com.valbetec.dms.pojos.Form;
import com.valbetec.dms.pojos.FormFieldItem;
import com.valbetec.dms.pojos.WorkflowAttachedReferenceDocs;
import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.interfaces.TaskDetailsPresenter;
import com.valbetec.dms.view.interfaces.TaskDetailsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class TaskDetailsPresenterImpl implements TaskDetailsPresenter {
    TaskDetailsView view;
    WorkflowModel model;

    public TaskDetailsPresenterImpl(TaskDetailsView view) {
        this.view = view;
        model = new WorkflowModelImpl();
    }

    @Override
    public void delegateTask(String taskId, String user, String comment) {
        model.delegateTask(taskId, user, comment, new CallbackListener() {
            @Override
            public void onSuccess() {
                // Delegation reports DELEGATED on both success and failure, so the view handles it
                // through the same completion calls as the other actions.
                view.completedTask(TaskStatus.DELEGATED);
            }

            @Override
            public void onFailure(String error) {
                view.taskCompletionFailed(TaskStatus.DELEGATED, error);
            }
        });
    }

    @Override
    public void reviewTask(String taskId, Form<FormFieldItem> form, List<String> reviewDocumentIds,
                           @Nullable String comment, @Nullable String reason) {
        // Stays null when reviewDocumentIds is empty, so the model gets no reference-doc object
        // rather than an empty one. Otherwise each id becomes one ReferenceDoc, in list order.
        // reviewDocumentIds must not be null, since isEmpty is called on it.
        WorkflowAttachedReferenceDocs attachedReferenceDocs = null;
        if (!reviewDocumentIds.isEmpty()) {
            List<WorkflowAttachedReferenceDocs.ReferenceDoc> docs = new ArrayList<>();
            for (String id : reviewDocumentIds) {
                docs.add(new WorkflowAttachedReferenceDocs.ReferenceDoc(id));
            }
            attachedReferenceDocs = new WorkflowAttachedReferenceDocs(docs);
        }
        // The status slot is null for a review, and the view also gets null as the status in both
        // callbacks.
        model.completeTask(taskId, null, form,
                attachedReferenceDocs, comment, reason,
                new CallbackListener() {
                    @Override
                    public void onSuccess() {
                        view.completedTask(null);
                    }

                    @Override
                    public void onFailure(String error) {
                        view.taskCompletionFailed(null, error);
                    }
                });
    }

    @Override
    public void approveOrReject(final String taskId, final TaskStatus taskStatus,
                                Form<FormFieldItem> form, List<String> reviewDocumentIds,
                                @Nullable String comment, @Nullable String reason) {
        // Same conversion as in reviewTask: no ids gives null; otherwise there is one ReferenceDoc
        // per id, in order.
        WorkflowAttachedReferenceDocs attachedReferenceDocs = null;
        if (!reviewDocumentIds.isEmpty()) {
            List<WorkflowAttachedReferenceDocs.ReferenceDoc> docs = new ArrayList<>();
            for (String id : reviewDocumentIds) {
                docs.add(new WorkflowAttachedReferenceDocs.ReferenceDoc(id));
            }
            attachedReferenceDocs = new WorkflowAttachedReferenceDocs(docs);
        }
        // The status is sent in string form through concatenation, so a null taskStatus becomes
        // the text "null". The same status value is passed back to the view in both callbacks.
        model.completeTask(taskId, "" + taskStatus, form,
                attachedReferenceDocs, comment, reason,
                new CallbackListener() {
                    @Override
                    public void onSuccess() {
                        view.completedTask(taskStatus);
                    }

                    @Override
                    public void onFailure(String error) {
                        view.taskCompletionFailed(taskStatus, error);
                    }
                });
    }

    @Override
    public void attachReferenceDocument(File file, String taskId, SimpleCallbackListener listener) {
        // This is the same model call as attachWorkflowFile, but taskId goes in the third slot
        // here and taskFormMapId in the second slot there.
        model.attachWorkflowFile(file, null, taskId, listener);
    }

    @Override
    public void getTaskDetails(final String identifier) {
        model.getTaskDetails(identifier, new WorkflowFormListener<WorkflowTaskInstance>() {
            @Override
            public void onFailure(String error) {
                view.failedToLoadForm(error);
            }

            @Override
            public void onSuccess(final WorkflowTaskInstance taskInstance, final List<WorkflowRequestBody> list) {
                view.loadFormHeader(taskInstance);
                view.loadFormBody(list);
                // The avatar is for the request initiator when that login name is set, and for the
                // task creator otherwise.
                model.fetchUserAvatar(taskInstance.getRequestInitiatorLoginName() != null ? taskInstance.getRequestInitiatorLoginName() : taskInstance.getCreatedByLoginName(),
                        new ImageCallbackListener() {
                            @Override
                            public void onSuccess(Bitmap image) {
                                view.loadUserAvatar(image);
                            }

                            // An avatar failure leaves the view without an avatar and reports
                            // nothing.
                            @Override
                            public void onFailure(String error) {
                            }
                        });
            }
        });
    }

    @Override
    public void attachWorkflowFile(File file, String taskFormMapId, SimpleCallbackListener listener) {
        // The listener is handed to the model unchanged, so the caller rather than the view gets
        // the upload result; the task id slot is null here.
        model.attachWorkflowFile(file, taskFormMapId, null, listener);
    }


}
