/*
 * Declares the whole workflow API the presenters use. It covers lists of available, observed,
 * requested, queried and task workflows, and instance and task details with their forms. It also
 * covers starting, cancelling, delegating and completing, plus queries, history, user lists,
 * lookups, file attachments and avatars. Each call answers through a listener type matched to its
 * result.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.AutoLookUpListener;
import com.valbetec.dms.listeners.CallbackListener;
import com.valbetec.dms.listeners.GenericWorkflowListener;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.listeners.QueryInfoListener;
import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.listeners.SimpleListCallbackListener;
import com.valbetec.dms.listeners.WorkflowFormListener;
import com.valbetec.dms.pojos.Form;
import com.valbetec.dms.pojos.FormField;
import com.valbetec.dms.pojos.FormFieldItem;
import com.valbetec.dms.pojos.User;
import com.valbetec.dms.pojos.WorkflowAttachedReferenceDocs;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowFile;
import com.valbetec.dms.pojos.WorkflowObservingWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowQueryInstance;
import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.pojos.WorkflowRequestHeader;
import com.valbetec.dms.pojos.WorkflowRequestInstance;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.QueryDetailsPresenterImpl;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Every workflow call: lists, details, forms, tasks, queries, lookups and attachments.
 */
public interface WorkflowModel {

    void cancelRequest(String requestId, @Nullable String reason, CallbackListener listener);

    void checkPreviewAvailability(String fileId, PreviewListener previewListener);

    void addQuery(String instanceId, String query, CallbackListener listener);

    void getQueryInfo(String queryId, QueryInfoListener listener);

    /**
     * Takes the query-details presenter itself instead of a listener, so the implementation
     * reports straight to it.
     */
    void getQueryDetails(String instanceId, QueryDetailsPresenterImpl queryDetailsPresenter);

    void delegateTask(String instanceId, String delegateTo, String note, CallbackListener listener);

    /**
     * Pages the user list by pageNumber and maxItems, with a filter that may be null.
     */
    void getUsersList(int pageNumber, int maxItems, @Nullable String filter, ListCallbackListener<User> listener);

    void getWorkflowHistory(String instanceId, SimpleListCallbackListener<WorkflowTaskInstance> listener);

    void getQueryHeaderInfo(String queryInstanceId, SimpleListCallbackListener<WorkflowTaskInstance> listener);

    /**
     * Sends the filled form with a status string; the attached reference documents, note and
     * reason may each be null.
     */
    void completeTask(String taskId, String taskStatus, Form<FormFieldItem> formData,
                      @Nullable WorkflowAttachedReferenceDocs attachedReferenceDocs, @Nullable String note,
                      @Nullable String reason, CallbackListener listener);

    void getTaskDocuments(String taskId, SimpleListCallbackListener<WorkflowFile> listener);

    void getInstanceDetails(String instanceId, WorkflowFormListener<WorkflowRequestInstance> listener);

    void getTaskDetails(String taskId, WorkflowFormListener<WorkflowTaskInstance> listener);

    /**
     * Starts a new request from a definition ID, with a title, a priority string and the filled
     * form field.
     */
    void startWorkflow(String requestTitle, String definitionId, String priority, FormField formField,
                       CallbackListener listener);

    /**
     * Returns the request header for a workflow type through the listener.
     */
    void initiateWorkflow(String workflowTypeId, WorkflowFormListener<WorkflowRequestHeader> listener);

    /**
     * All five fetch calls take a parameter map and report through a GenericWorkflowListener typed
     * to their row class.
     */
    void fetchAvailableWorkflows(Map<String, String> params, GenericWorkflowListener<WorkflowAvailableWorkflowInstance> listener);

    void fetchObservingWorkflows(Map<String, String> params, GenericWorkflowListener<WorkflowObservingWorkflowInstance> listener);

    void fetchWorkflowRequests(Map<String, String> params, GenericWorkflowListener<WorkflowRequestInstance> listener);

    void fetchWorkflowQueries(Map<String, String> params, GenericWorkflowListener<WorkflowQueryInstance> listener);

    void fetchWorkflowTasks(Map<String, String> params, GenericWorkflowListener<WorkflowTaskInstance> listener);

    /**
     * Both IDs may be null; the result comes back through a simple callback.
     */
    void attachWorkflowFile(File file, @Nullable String instanceId, @Nullable String taskId, SimpleCallbackListener listener);

    /**
     * Runs the lookup named by lookUpId for a form field body; replaceLookup sends one body
     * together with a list of bodies.
     */
    void autoLookUp(WorkflowRequestBody workflowBody, String lookUpId, AutoLookUpListener listener);

    void replaceLookup(WorkflowRequestBody workflowBody, List<WorkflowRequestBody> workflowBodyList, CallbackListener listener);

    /**
     * Same call shape as NavigationDrawerModel.fetchUserAvatar.
     */
    void fetchUserAvatar(String userName, ImageCallbackListener listener);
}
