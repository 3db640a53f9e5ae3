package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.pojos.Form;
import com.valbetec.dms.pojos.FormFieldItem;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

public interface TaskDetailsPresenter extends WorkflowFormPresenter {

    public static enum TaskStatus {
        APPROVED, REJECTED, DELEGATED
    }

    void getTaskDetails(String taskId);

    /**
     * Hands the task to another user with a comment.
     */
    void delegateTask(String taskId, String user, String comment);

    /**
     * comment and reason may be null.
     */
    void reviewTask(String taskId, Form<FormFieldItem> body, List<String> fileIds, @Nullable String comment, @Nullable String reason);

    /**
     * status is one of the TaskStatus values, with the same nullable comment and reason as
     * reviewTask.
     */
    void approveOrReject(String taskId, TaskStatus status, Form<FormFieldItem> body, List<String> fileIds, @Nullable String comment, @Nullable String reason);

    void attachReferenceDocument(File file, String taskId, SimpleCallbackListener listener);
}
