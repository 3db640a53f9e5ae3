/*
 * Implements WorkflowModel by turning each workflow operation into an asynchronous Retrofit
 * request on a WorkflowRetrofit proxy and mapping the reply onto a listener. Success depends on
 * the code in the response header: a matching code calls onSuccess, any other code passes the
 * server's message to onFailure, and a missing body or a transport error gets fixed text. The
 * three form loaders (instance, task and new-workflow header) decode item 0 of the reply as the
 * record and every later item as a form field. They then hand the fields to resolveLookups. That
 * method fills the {{...}} placeholders in each visible lookup field's criteria from the other
 * fields' values, or else from the ValbeTec shared preferences. It sends one lookup request per
 * such field and reports once all have answered. The class has no fields, so nothing is shared
 * between calls; within one form load the callbacks share only the field list, the answered-lookup
 * list and a failure flag.
 */
package com.valbetec.dms.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.ValbeTec;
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
import com.valbetec.dms.model.core.ModelHelper;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.interfaces.WorkflowModel;
import com.valbetec.dms.model.retrofits.WorkflowRetrofit;
import com.valbetec.dms.model.upload.ProgressRequestBody;
import com.valbetec.dms.pojos.AutoLookUpItem;
import com.valbetec.dms.pojos.BasicResponse;
import com.valbetec.dms.pojos.Form;
import com.valbetec.dms.pojos.FormField;
import com.valbetec.dms.pojos.FormFieldItem;
import com.valbetec.dms.pojos.Header;
import com.valbetec.dms.pojos.LookUpItem;
import com.valbetec.dms.pojos.QueryMessage;
import com.valbetec.dms.pojos.QueryRecipient;
import com.valbetec.dms.pojos.SimpleListResponse;
import com.valbetec.dms.pojos.StandardResponse;
import com.valbetec.dms.pojos.User;
import com.valbetec.dms.pojos.WorkflowAttachFileResponse;
import com.valbetec.dms.pojos.WorkflowAttachedReferenceDocs;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowFile;
import com.valbetec.dms.pojos.WorkflowFormResponse;
import com.valbetec.dms.pojos.WorkflowObservingWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowQueryInstance;
import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.pojos.WorkflowRequestHeader;
import com.valbetec.dms.pojos.WorkflowRequestInstance;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.QueryDetailsPresenterImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @see WorkflowModel
 */
public class WorkflowModelImpl implements WorkflowModel {

    @Override
    public void cancelRequest(String requestId, @Nullable String reason, final CallbackListener listener) {

        // A service proxy is built on every call instead of being kept in a field, which is why
        // the class can stay without state; the two boolean arguments are passed the same way by
        // every API method here.
        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);
        Call<BasicResponse> call = retrofit.cancelRequest(requestId, reason);

        // enqueue returns at once and the request runs asynchronously; the listener hears the
        // outcome later through one of the two callbacks below, never from this method itself.
        call.enqueue(new Callback<BasicResponse>() {

            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // Retrofit leaves body() null for a non-2xx status or an empty reply, so a null
                // body is reported as a connection failure instead of being read.
                BasicResponse body = response.body();

                // The outcome is decided by the code in the body's header, not by the HTTP status,
                // so a 200 reply whose header carries any other code takes the second branch with
                // the server's own message.
                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {

                    listener.onSuccess();

                } else if (body != null) {

                    listener.onFailure(body.getHeader().getMessage());

                } else {
                    listener.onFailure("Failed To Connect");
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {

                // Retrofit calls this for any exception it meets, a network error or a body its
                // converter could not read, and each one gets the same fixed text; the Throwable
                // itself is not passed on.
                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void checkPreviewAvailability(String fileId, PreviewListener previewListener) {

        // The preview lookup runs on the singleton with only the file id, null in the second
        // argument, and its result goes straight to previewListener, not back through this class.
        WorkflowFilePreviewModelImpl.getInstance().fetchPreviewInfo(fileId, null, previewListener);
    }

    @Override
    public void addQuery(String instanceId, String query, final CallbackListener listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        // The query text is passed to the service as given; the reply is mapped exactly as in
        // cancelRequest.
        Call<BasicResponse> call = retrofit.addQuery(instanceId, query);

        call.enqueue(new Callback<BasicResponse>() {

            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {

                BasicResponse body = response.body();

                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))
                    listener.onSuccess();

                else if (body != null)
                    listener.onFailure(body.getHeader().getMessage());

                else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {

                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void getQueryInfo(String queryId, final QueryInfoListener listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        Call<SimpleListResponse<JsonObject>> call = retrofit.getQueryInfo(queryId);

        call.enqueue(new Callback<SimpleListResponse<JsonObject>>() {

            @Override
            public void onResponse(Call<SimpleListResponse<JsonObject>> call, Response<SimpleListResponse<JsonObject>> response) {

                SimpleListResponse<JsonObject> body = response.body();

                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {

                    // The success list is read by position: item 0 is decoded as the query
                    // instance and item 1 as its recipient, so the server's reply must hold both,
                    // in that order.
                    List<JsonObject> jsonObjectList = body.getItems();
                    WorkflowQueryInstance instance = new Gson().fromJson(jsonObjectList.get(0), WorkflowQueryInstance.class);
                    QueryRecipient recipient = new Gson().fromJson(jsonObjectList.get(1), QueryRecipient.class);

                    // Both decoded objects reach the listener together in one call, so it never
                    // sees an instance without its recipient.
                    listener.onSuccess(instance, recipient);

                } else if (body != null) {
                    listener.onFailure(body.getHeader().getMessage());
                } else {
                    listener.onFailure("Failed To Connect");
                }
            }

            @Override
            public void onFailure(Call<SimpleListResponse<JsonObject>> call, Throwable t) {
                listener.onFailure("No Internet!");
            }
        });
    }

    /**
     * This method reports to a concrete presenter instead of a listener interface and hands on
     * only the items of the paged body, dropping its page counters.
     */
    @Override
    public void getQueryDetails(String instanceId, final QueryDetailsPresenterImpl queryDetailsPresenter) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        Call<StandardResponse<QueryMessage>> call = retrofit.getQueryDetails(instanceId);

        call.enqueue(new Callback<StandardResponse<QueryMessage>>() {

            @Override
            public void onResponse(Call<StandardResponse<QueryMessage>> call, Response<StandardResponse<QueryMessage>> response) {

                StandardResponse<QueryMessage> body = response.body();

                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))
                    queryDetailsPresenter.onSuccess(body.getBody().getItems());

                else if (body != null)
                    queryDetailsPresenter.onFailure(body.getHeader().getMessage());

                else
                    queryDetailsPresenter.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<StandardResponse<QueryMessage>> call, Throwable t) {

                queryDetailsPresenter.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void delegateTask(String instanceId, String delegateTo, String note, final CallbackListener listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        // delegateTo and note are passed to the service as given; a success only confirms that the
        // server accepted the delegation, with no data returned.
        Call<BasicResponse> call = retrofit.delegateTask(instanceId, delegateTo, note);

        call.enqueue(new Callback<BasicResponse>() {

            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {

                BasicResponse body = response.body();

                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))
                    listener.onSuccess();

                else if (body != null)
                    listener.onFailure(body.getHeader().getMessage());

                else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {

                listener.onFailure("No Internet!");
            }
        });
    }

    /**
     * pageNumber, maxItems and the nullable filter are passed to the service unchanged; no checks
     * on range are made here.
     */
    @Override
    public void getUsersList(int pageNumber, int maxItems, @Nullable String filter, final ListCallbackListener<User> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        Call<StandardResponse<User>> call = retrofit.getUsersList(pageNumber, maxItems, filter);

        call.enqueue(new Callback<StandardResponse<User>>() {
            @Override
            public void onResponse(Call<StandardResponse<User>> call, Response<StandardResponse<User>> response) {

                StandardResponse<User> body = response.body();

                // The fourth argument is 0 where the fetch methods pass the total number of items,
                // so a listener gets only the current page and the page count from this call.
                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))
                    listener.onSuccess(body.getBody().getItems(), body.getBody().getCurrentPage(),
                            body.getBody().getTotalNumPages(), 0);

                else if (body != null)
                    listener.onFailure(body.getHeader().getMessage());

                else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<StandardResponse<User>> call, Throwable t) {

                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void getWorkflowHistory(String instanceId, final SimpleListCallbackListener<WorkflowTaskInstance> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        // The history list is passed on as the server sent it, in the server's order.
        Call<SimpleListResponse<WorkflowTaskInstance>> call = retrofit.getWorkflowHistory(instanceId);

        call.enqueue(new Callback<SimpleListResponse<WorkflowTaskInstance>>() {

            @Override
            public void onResponse(Call<SimpleListResponse<WorkflowTaskInstance>> call, Response<SimpleListResponse<WorkflowTaskInstance>> response) {

                SimpleListResponse<WorkflowTaskInstance> body = response.body();

                // An empty or null item list on success still goes to onSuccess as it stands;
                // nothing here tells it apart from a populated one.
                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))
                    listener.onSuccess(body.getItems());

                else if (body != null)
                    listener.onFailure(body.getHeader().getMessage());

                else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<SimpleListResponse<WorkflowTaskInstance>> call, Throwable t) {

                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void getQueryHeaderInfo(String queryInstanceId, final SimpleListCallbackListener<WorkflowTaskInstance> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        // Uses the same three-way mapping as the history call, with items decoded as
        // WorkflowTaskInstance.
        Call<SimpleListResponse<WorkflowTaskInstance>> call = retrofit.getQueryHeaderInfo(queryInstanceId, queryInstanceId);

        call.enqueue(new Callback<SimpleListResponse<WorkflowTaskInstance>>() {

            @Override
            public void onResponse(Call<SimpleListResponse<WorkflowTaskInstance>> call, Response<SimpleListResponse<WorkflowTaskInstance>> response) {

                SimpleListResponse<WorkflowTaskInstance> body = response.body();

                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))
                    listener.onSuccess(body.getItems());

                else if (body != null)
                    listener.onFailure(body.getHeader().getMessage());

                else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<SimpleListResponse<WorkflowTaskInstance>> call, Throwable t) {

                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void completeTask(String taskId, String taskStatus, Form<FormFieldItem> formData,
                             @Nullable WorkflowAttachedReferenceDocs attachedReferenceDocs,
                             @Nullable String note, @Nullable String reason, final CallbackListener listener) {

        Gson gson = new Gson();

        // The form travels as a single JSON string rather than as separate parameters, so the
        // server receives the full field structure Gson produces from formData.
        String jsonFormData = gson.toJson(formData);
        // A missing reference-docs object is passed as a real null, not as the text "null" that
        // Gson.toJson would write for it.
        String jsonAttachedRefDocs = attachedReferenceDocs == null ? null : gson.toJson(attachedReferenceDocs);

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        // note and reason may be null and are passed along as they are; taskStatus is sent with
        // them unchanged.
        Call<BasicResponse> call = retrofit.completeTask(taskId, taskStatus, jsonFormData, jsonAttachedRefDocs, note, reason);

        call.enqueue(new Callback<BasicResponse>() {

            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {

                BasicResponse body = response.body();

                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))
                    listener.onSuccess();

                else if (body != null)
                    listener.onFailure(body.getHeader().getMessage());

                else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {

                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void getTaskDocuments(String taskId, final SimpleListCallbackListener<WorkflowFile> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        // Files attached to the task come back as a plain list with no paging.
        Call<SimpleListResponse<WorkflowFile>> call = retrofit.getTaskDocuments(taskId);

        call.enqueue(new Callback<SimpleListResponse<WorkflowFile>>() {

            @Override
            public void onResponse(Call<SimpleListResponse<WorkflowFile>> call, Response<SimpleListResponse<WorkflowFile>> response) {

                SimpleListResponse<WorkflowFile> body = response.body();

                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {

                    listener.onSuccess(body.getItems());

                } else if (body != null) {

                    listener.onFailure(body.getHeader().getMessage());

                } else {

                    listener.onFailure("Failed To Connect");
                }
            }

            @Override
            public void onFailure(Call<SimpleListResponse<WorkflowFile>> call, Throwable t) {

                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void getInstanceDetails(String instanceId, final WorkflowFormListener<WorkflowRequestInstance> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        Call<WorkflowFormResponse> call = retrofit.getInstanceDetails(instanceId);

        call.enqueue(new Callback<WorkflowFormResponse>() {

            @Override
            public void onResponse(Call<WorkflowFormResponse> call, Response<WorkflowFormResponse> response) {

                WorkflowFormResponse body = response.body();

                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {

                    // Item 0 holds the request instance itself and every later item describes one
                    // form field.
                    List<JsonObject> items = body.getItems();

                    WorkflowRequestInstance workflowRequestInstance = new Gson().fromJson(items.get(0), WorkflowRequestInstance.class);

                    // The listener is not called here: resolveLookups decodes the fields, waits
                    // for every visible lookup field to get its options and then reports success
                    // or the first failure.
                    resolveLookups(items, workflowRequestInstance, listener);

                } else if (body != null)
                    listener.onFailure(body.getHeader().getMessage());

                else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<WorkflowFormResponse> call, Throwable t) {
                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void getTaskDetails(String taskId, final WorkflowFormListener<WorkflowTaskInstance> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        Call<WorkflowFormResponse> call = retrofit.getTaskDetails(taskId);

        call.enqueue(new Callback<WorkflowFormResponse>() {

            @Override
            public void onResponse(Call<WorkflowFormResponse> call, Response<WorkflowFormResponse> response) {

                WorkflowFormResponse body = response.body();

                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {

                    List<JsonObject> items = body.getItems();
                    // The reply has the same layout as the instance reply, with the task decoded
                    // from item 0 and fields from item 1 on.
                    WorkflowTaskInstance taskInstance = new Gson().fromJson(items.get(0), WorkflowTaskInstance.class);

                    resolveLookups(items, taskInstance, listener);


                } else if (body != null) {
                    listener.onFailure(body.getHeader().getMessage());
                } else {
                    listener.onFailure("Failed To Connect");
                }
            }

            @Override
            public void onFailure(Call<WorkflowFormResponse> call, Throwable t) {
                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void startWorkflow(String requestTitle, String definitionId, String priority,
                              FormField formField, final CallbackListener listener) {

        // The whole FormField is serialized into one JSON string and sent next to the title,
        // definition id and priority.
        String jsonFormField = new Gson().toJson(formField);

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        Call<BasicResponse> call = retrofit.startWorkflow(requestTitle, definitionId, priority, jsonFormField);

        call.enqueue(new Callback<BasicResponse>() {

            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {

                BasicResponse body = response.body();

                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))
                    listener.onSuccess();

                else if (body != null)
                    listener.onFailure(body.getHeader().getMessage());

                else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {

                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void initiateWorkflow(String workflowTypeId, final WorkflowFormListener<WorkflowRequestHeader> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        Call<WorkflowFormResponse> call = retrofit.initiateWorkflow(workflowTypeId);

        call.enqueue(new Callback<WorkflowFormResponse>() {

            @Override
            public void onResponse(Call<WorkflowFormResponse> call, Response<WorkflowFormResponse> response) {

                WorkflowFormResponse body = response.body();

                // A missing body here is reported with the same "No Internet!" text as a transport
                // failure, not with "Failed To Connect".
                if (body != null) {

                    Header header = body.getHeader();
                    if (header.getCode().equals(SDResponseCodes.SD_SUCCESS)) {


                        List<JsonObject> items = body.getItems();
                        // Item 0 becomes the header of the new request and the later items are its
                        // form fields, resolved in the same way as for existing instances.
                        WorkflowRequestHeader requestHeader = new Gson().fromJson(items.get(0), WorkflowRequestHeader.class);

                        resolveLookups(items, requestHeader, listener);

                    } else
                        listener.onFailure(header.getMessage());

                } else
                    listener.onFailure("No Internet!");
            }

            @Override
            public void onFailure(Call<WorkflowFormResponse> call, Throwable t) {
                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void fetchAvailableWorkflows(Map<String, String> params, final GenericWorkflowListener<WorkflowAvailableWorkflowInstance> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        // The filter and paging map is handed to the service untouched, and the listener gets
        // items, current page, total pages and total items, enough to request further pages.
        Call<StandardResponse<WorkflowAvailableWorkflowInstance>> call = retrofit.fetchAvailableWorkflows(params);

        call.enqueue(new Callback<StandardResponse<WorkflowAvailableWorkflowInstance>>() {

            @Override
            public void onResponse(Call<StandardResponse<WorkflowAvailableWorkflowInstance>> call, Response<StandardResponse<WorkflowAvailableWorkflowInstance>> response) {

                StandardResponse<WorkflowAvailableWorkflowInstance> body = response.body();

                if (body != null) {

                    if (body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))

                        listener.onSuccess(body.getBody().getItems(), body.getBody().getCurrentPage(),
                                body.getBody().getTotalNumPages(), body.getBody().getTotalNumItems());

                    else
                        listener.onFailure(body.getHeader().getMessage());

                } else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<StandardResponse<WorkflowAvailableWorkflowInstance>> call, Throwable t) {
                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void fetchObservingWorkflows(Map<String, String> params, final GenericWorkflowListener<WorkflowObservingWorkflowInstance> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        // Mirrors fetchAvailableWorkflows; only the item type and the service method differ.
        Call<StandardResponse<WorkflowObservingWorkflowInstance>> call = retrofit.fetchObservingWorkflows(params);

        call.enqueue(new Callback<StandardResponse<WorkflowObservingWorkflowInstance>>() {

            @Override
            public void onResponse(Call<StandardResponse<WorkflowObservingWorkflowInstance>> call, Response<StandardResponse<WorkflowObservingWorkflowInstance>> response) {

                StandardResponse<WorkflowObservingWorkflowInstance> body = response.body();

                if (body != null) {

                    if (body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))

                        listener.onSuccess(body.getBody().getItems(), body.getBody().getCurrentPage(),
                                body.getBody().getTotalNumPages(), body.getBody().getTotalNumItems());

                    else
                        listener.onFailure(body.getHeader().getMessage());

                } else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<StandardResponse<WorkflowObservingWorkflowInstance>> call, Throwable t) {
                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void fetchWorkflowRequests(Map<String, String> params, final GenericWorkflowListener<WorkflowRequestInstance> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        // Same paging contract as the other fetch methods, with items decoded as
        // WorkflowRequestInstance.
        Call<StandardResponse<WorkflowRequestInstance>> call = retrofit.fetchWorkflowRequests(params);

        call.enqueue(new Callback<StandardResponse<WorkflowRequestInstance>>() {

            @Override
            public void onResponse(Call<StandardResponse<WorkflowRequestInstance>> call, Response<StandardResponse<WorkflowRequestInstance>> response) {

                StandardResponse<WorkflowRequestInstance> body = response.body();

                if (body != null) {

                    if (body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))
                        listener.onSuccess(body.getBody().getItems(), body.getBody().getCurrentPage(),
                                body.getBody().getTotalNumPages(), body.getBody().getTotalNumItems());

                    else
                        listener.onFailure(body.getHeader().getMessage());

                } else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<StandardResponse<WorkflowRequestInstance>> call, Throwable t) {
                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void fetchWorkflowQueries(Map<String, String> params, final GenericWorkflowListener<WorkflowQueryInstance> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        // Same paging contract, with items decoded as WorkflowQueryInstance.
        Call<StandardResponse<WorkflowQueryInstance>> call = retrofit.fetchWorkflowQueries(params);

        call.enqueue(new Callback<StandardResponse<WorkflowQueryInstance>>() {

            @Override
            public void onResponse(Call<StandardResponse<WorkflowQueryInstance>> call, Response<StandardResponse<WorkflowQueryInstance>> response) {

                StandardResponse<WorkflowQueryInstance> body = response.body();

                if (body != null) {

                    if (body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))

                        listener.onSuccess(body.getBody().getItems(), body.getBody().getCurrentPage(),
                                body.getBody().getTotalNumPages(), body.getBody().getTotalNumItems());

                    else
                        listener.onFailure(body.getHeader().getMessage());

                } else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<StandardResponse<WorkflowQueryInstance>> call, Throwable t) {
                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void fetchWorkflowTasks(Map<String, String> params, final GenericWorkflowListener<WorkflowTaskInstance> listener) {

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        // Same paging contract, with items decoded as WorkflowTaskInstance.
        Call<StandardResponse<WorkflowTaskInstance>> call = retrofit.fetchWorkflowTasks(params);

        call.enqueue(new Callback<StandardResponse<WorkflowTaskInstance>>() {

            @Override
            public void onResponse(Call<StandardResponse<WorkflowTaskInstance>> call, Response<StandardResponse<WorkflowTaskInstance>> response) {

                StandardResponse<WorkflowTaskInstance> body = response.body();

                if (body != null) {

                    if (body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))

                        listener.onSuccess(body.getBody().getItems(), body.getBody().getCurrentPage(),
                                body.getBody().getTotalNumPages(), body.getBody().getTotalNumItems());

                    else
                        listener.onFailure(body.getHeader().getMessage());

                } else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<StandardResponse<WorkflowTaskInstance>> call, Throwable t) {
                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void attachWorkflowFile(File file, @Nullable String instanceId, @Nullable String taskId, final SimpleCallbackListener listener) {

        // ProgressRequestBody wraps the file as the body of the multipart part.
        ProgressRequestBody fileBody = new ProgressRequestBody(file);

        // The part is sent under the form name "workflowFile" with the file's own name as its
        // filename.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("workflowFile", file.getName(), fileBody);

        // Uploads go through the separate upload service instead of the API service used by every
        // other method here.
        WorkflowRetrofit uploadRetrofit = ValbeTecRetrofit.getSdUploadService(WorkflowRetrofit.class);

        // Ids arrive as strings but are sent as integers, and null stays null so that either id
        // can be left out; a non-numeric id makes parseInt throw NumberFormatException here,
        // before any request is enqueued.
        Call<WorkflowAttachFileResponse> call = uploadRetrofit.attachWorkflowFile(filePart,
                instanceId == null ? null : Integer.parseInt(instanceId),
                taskId == null ? null : Integer.parseInt(taskId));

        call.enqueue(new Callback<WorkflowAttachFileResponse>() {

            @Override
            public void onResponse(Call<WorkflowAttachFileResponse> call, Response<WorkflowAttachFileResponse> response) {

                WorkflowAttachFileResponse body = response.body();

                // On success only the id the server gave the stored file is passed on.
                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS))
                    listener.onSuccess(body.getFileId());

                else if (body != null)
                    listener.onFailure(body.getHeader().getMessage());

                else
                    listener.onFailure("Failed To Connect");
            }

            @Override
            public void onFailure(Call<WorkflowAttachFileResponse> call, Throwable t) {
                // Here the throwable's own message is passed instead of fixed text, and
                // Throwable.getMessage can return null.
                listener.onFailure(t.getMessage());
            }
        });
    }

    @Override
    public void autoLookUp(WorkflowRequestBody workflowBody, String lookUpId, final AutoLookUpListener listener) {

        // A hidden field sends no request, and the listener is never called in that case.
        if (workflowBody.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.HIDDEN)
            return;

        // The criteria is sent as stored, with no {{...}} substitution, and lookUpId is passed,
        // whereas replaceLookup and resolveLookups substitute placeholders first and pass an empty
        // id.
        String criteria = workflowBody.getCriteria();

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        Call<SimpleListResponse<AutoLookUpItem>> call = retrofit.evaluateAutoLookUp(lookUpId, criteria);
        call.enqueue(new Callback<SimpleListResponse<AutoLookUpItem>>() {
            @Override
            public void onResponse(Call<SimpleListResponse<AutoLookUpItem>> call, Response<SimpleListResponse<AutoLookUpItem>> response) {

                SimpleListResponse<AutoLookUpItem> body = response.body();
                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {

                    listener.onSuccess(body.getItems());

                } else if (body != null) {
                    listener.onFailure(body.getHeader().getMessage());
                } else {
                    listener.onFailure(" Something Went Wrong");
                }
            }

            @Override
            public void onFailure(Call<SimpleListResponse<AutoLookUpItem>> call, Throwable t) {
                listener.onFailure("No Internet!");
            }
        });

    }

    @Override
    public void replaceLookup(final WorkflowRequestBody workflowBody, final List<WorkflowRequestBody> workflowBodyList,
                              final CallbackListener listener) {

        // Only lookup fields that are not hidden are refreshed; for any other field the method
        // returns without calling the listener.
        if (workflowBody.getFieldType() != WorkflowRequestBody.FieldType.LOOKUP)
            return;

        if (workflowBody.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.HIDDEN)
            return;


        String criteria = workflowBody.getCriteria();

        // Each placeholder is resolved against the current values in workflowBodyList, and
        // String.replace swaps every occurrence. A placeholder listed twice is therefore already
        // gone on its second pass, and that pass changes nothing. For "dept = {{dept}}" with field
        // dept holding Sales, the criteria sent is "dept = 'Sales'".
        List<String> stringArray = extractVariableStringArray(criteria);

        for (String variable : stringArray) {
            String replacementValue = replaceVariableValue(variable, workflowBodyList, workflowBody);

            if (!replacementValue.equals("") && !variable.equals(""))
                criteria = criteria.replace(variable, replacementValue);
        }

        WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

        Call<SimpleListResponse<LookUpItem>> call = retrofit.evaluateLookUp("", criteria);


        call.enqueue(new Callback<SimpleListResponse<LookUpItem>>() {

            @Override
            public void onResponse(Call<SimpleListResponse<LookUpItem>> call, Response<SimpleListResponse<LookUpItem>> response) {

                SimpleListResponse<LookUpItem> body = response.body();
                if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {

                    // Items with a null display value are dropped. If the item list itself is
                    // null, no field is updated, yet the listener still gets onSuccess.
                    List<LookUpItem> lookUpItems = body.getItems();
                    List<LookUpItem> newLookupItems = new ArrayList<>();

                    if (lookUpItems != null) {

                        for (LookUpItem lookUpItem : lookUpItems) {

                            if (lookUpItem.getDisplayValue() != null)
                                newLookupItems.add(lookUpItem);
                        }

                        // The match compares the two getVariable results with ==, so it tests
                        // references; each entry that matches gets the same filtered list object.
                        for (int i = 0; i < workflowBodyList.size(); i++) {
                            WorkflowRequestBody workflowRequestBody = workflowBodyList.get(i);

                            if (workflowBody.getVariable() == workflowRequestBody.getVariable())
                                workflowRequestBody.setLookUpItems(newLookupItems);
                        }
                    }

                    listener.onSuccess();

                } else if (body != null) {
                    listener.onFailure(body.getHeader().getMessage());
                } else {
                    listener.onFailure(" Something Went Wrong");
                }
            }

            @Override
            public void onFailure(Call<SimpleListResponse<LookUpItem>> call, Throwable t) {
                listener.onFailure("No Internet!");
            }
        });

    }

    @Override
    public void fetchUserAvatar(String userName, ImageCallbackListener listener) {
        // Delegates to the ModelHelper singleton, which reports straight to the given listener.
        ModelHelper.getInstance().getProfileImage(userName, listener);
    }

    /**
     * Generic over the record type so the three form loaders share it; t is never inspected, only
     * handed back with the decoded fields on success.
     */
    private <T> void resolveLookups(List<JsonObject> jsonResponseList, T t, final WorkflowFormListener<T> listener) {

        // The number of visible lookup fields is counted before any request starts, because each
        // reply compares the number of answered lookups with this total; counting while sending
        // could let an early reply see a smaller total and report success too soon.
        int numOfActiveLookupFields = 0;
        List<WorkflowRequestBody> workflowBodies = new ArrayList<>();

        // Starts at 1 because item 0 is the record the caller has already decoded into t.
        for (int i = 1; i < jsonResponseList.size(); i++) {
            JsonObject jsonObject = jsonResponseList.get(i);
            WorkflowRequestBody workflowBody = new Gson().fromJson(jsonObject, WorkflowRequestBody.class);

            if (workflowBody.getFieldType() == WorkflowRequestBody.FieldType.LOOKUP &&
                    workflowBody.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN)
                numOfActiveLookupFields++;

            workflowBodies.add(workflowBody);
        }

        // When no visible lookup field exists the listener is called at once, from within this
        // method, with the fields as decoded.
        if (numOfActiveLookupFields > 0) {

            final List<WorkflowRequestBody> resolvedLookups = new ArrayList<>();
            // Set by the first failing lookup, so that the listener hears of one failure only and
            // of no success after it.
            final boolean[] failed = new boolean[1];

            // All lookup requests are enqueued in a row without waiting, so replies can come back
            // in any order. Substitution reads only the values decoded from the form reply, never
            // options fetched by another lookup.
            for (int i = 0; i < workflowBodies.size(); i++) {
                final WorkflowRequestBody workflowBody = workflowBodies.get(i);

                if (workflowBody.getFieldType() != WorkflowRequestBody.FieldType.LOOKUP)
                    continue;

                if (workflowBody.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.HIDDEN)
                    continue;


                String criteria = workflowBody.getCriteria();

                List<String> stringArray = extractVariableStringArray(criteria);

                for (String variable : stringArray) {
                    String replacementValue = replaceVariableValue(variable, workflowBodies, workflowBody);

                    if (!replacementValue.equals("") && !variable.equals(""))
                        criteria = criteria.replace(variable, replacementValue);
                }

                // The total is copied into a final local so the anonymous callback can read it;
                // the count no longer changes once the first loop is done.
                final int finalnumOfActiveLookupFields = numOfActiveLookupFields;

                WorkflowRetrofit retrofit = ValbeTecRetrofit.getSdApiService(WorkflowRetrofit.class, true, true);

                Call<SimpleListResponse<LookUpItem>> call = retrofit.evaluateLookUp("", criteria);


                call.enqueue(new Callback<SimpleListResponse<LookUpItem>>() {

                    @Override
                    public void onResponse(Call<SimpleListResponse<LookUpItem>> call, Response<SimpleListResponse<LookUpItem>> response) {

                        SimpleListResponse<LookUpItem> body = response.body();
                        // The field is recorded before the outcome is checked, so a failed reply
                        // still counts toward the total; only the failed flag keeps success from
                        // being reported after a failure.
                        resolvedLookups.add(workflowBody);

                        if (body != null && body.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {

                            List<LookUpItem> lookUpItems = body.getItems();
                            List<LookUpItem> newLookupItems = new ArrayList<>();

                            if (lookUpItems != null) {

                                for (LookUpItem lookUpItem : lookUpItems) {

                                    if (lookUpItem.getDisplayValue() != null)
                                        newLookupItems.add(lookUpItem);
                                }

                                workflowBody.setLookUpItems(newLookupItems);
                            }

                            // Example: with three fields of which two are visible lookups, the
                            // total is 2; the first successful reply brings the size to 1 and does
                            // nothing, and the second brings it to 2 and reports success. At that
                            // point both fields hold their filtered options, since they are the
                            // same objects as in workflowBodies.
                            if (resolvedLookups.size() == finalnumOfActiveLookupFields && !failed[0])
                                listener.onSuccess(t, workflowBodies);

                        } else if (!failed[0]) {
                            failed[0] = true;
                            // A reply with a body uses the server's message; a null body falls
                            // back to the fixed text.
                            listener.onFailure(body != null ? body.getHeader().getMessage() : " Something Went Wrong");
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleListResponse<LookUpItem>> call, Throwable t) {
                        if (!failed[0]) {
                            failed[0] = true;
                            listener.onFailure(" Something Went Wrong");
                        }
                    }
                });
            }

        } else
            listener.onSuccess(t, workflowBodies);
    }

    /**
     * This method replaces the template variable
     * in the criteria with actual value. If no value
     * is found, the stored preference value is used,
     * and an empty quoted string as last resort.
     */
    private String replaceVariableValue(String variable, List<WorkflowRequestBody> requestBodyList,
                                        WorkflowRequestBody field) {

        // Only the first "{{" and the first "}}" are looked for: for "{{dept}}" they are 0 and 6,
        // and the name cut out below is "dept".
        int index1 = variable.indexOf("{{");
        int index2 = variable.indexOf("}}");

        String valueToBeReturned = "";

        // A string without both markers keeps its full text as the name and skips the field
        // search, so only the preference fallback can give it a value.
        if (index1 >= 0 && index2 >= 0) {

            variable = variable.substring(index1 + 2, index2);

            requestBodies:
            for (int i = 0; i < requestBodyList.size(); i++) {

                WorkflowRequestBody requestBody = requestBodyList.get(i);

                // The first field whose variable name equals the placeholder decides the result;
                // every branch below leaves the loop, so later fields with the same name are never
                // read.
                if (requestBody.getVariable().equals(variable)) {

                    // A field's entered value wins over its variableValue, and either one is
                    // quoted, so O'Brien becomes 'O''Brien'. When both are null the search ends
                    // with no value and the fallback below runs.
                    if (requestBody.getValue() == null) {

                        if (requestBody.getVariableValue() != null) {

                            valueToBeReturned = quoteLiteral(requestBody.getVariableValue());
                            break requestBodies;

                        } else
                            break;
                    } else {
                        valueToBeReturned = quoteLiteral(requestBody.getValue());
                        break requestBodies;
                    }
                }
            }
        }

        // A value whose text is "null" arrives here as 'null' and is treated as no value. The
        // fallback reads the "ValbeTec" preferences with the bare field name as key. That stored
        // string is returned as it is, without quotes added.
        if ((valueToBeReturned.equals("") || valueToBeReturned.equals("'null'")) && !variable.equals("")) {
            SharedPreferences valbeTecSharedPreferences = ValbeTec.getValbeTecContext().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE);
            valueToBeReturned = valbeTecSharedPreferences.getString(variable, "");
        }

        // A placeholder that still has no value becomes an empty quoted literal, so "dept =
        // {{dept}}" turns into "dept = ''" rather than leaving nothing after the operator.
        if (valueToBeReturned.equals("")) {
            valueToBeReturned = "''";
        }
        return valueToBeReturned;
    }

    /**
     * Wraps a value in single quotes for use as a
     * string literal in the criteria, doubling any
     * single quotes contained in the value.
     */
    private String quoteLiteral(Object value) {
        // String.valueOf lets values that are not strings be quoted as well: the number 42 becomes
        // '42'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * This method extracts all the template variables
     * in the criteria string and returns them in a list
     */
    private List<String> extractVariableStringArray(String criteria) {

        List<String> stringList = new ArrayList<>();

        // index1 starts at 0 only so that the loop is entered; each pass sets its real value.
        int index1 = 0, index2;

        // Each pass takes the text from the first "{{" through the first "}}" after it, then drops
        // everything up to and including that "}}". Placeholders therefore come out in order of
        // appearance, and the loop ends once no "{{" with a "}}" after it is left. For
        // "a={{x}} and b={{y}}" the list is ["{{x}}", "{{y}}"]. A placeholder that occurs twice is
        // listed twice.
        while (index1 >= 0) {

            index1 = criteria.indexOf("{{");
            // When no "{{" is left, index1 is -1 and indexOf treats a negative start as 0; the
            // check below then ends the loop anyway.
            index2 = criteria.indexOf("}}", index1);

            if (index1 >= 0 && index2 >= 0) {
                String variableString = criteria.substring(index1, index2 + 2);
                stringList.add(variableString);
                // Dropping the consumed text means each pass searches only what follows the last
                // placeholder found, which keeps the loop from returning the same occurrence
                // twice.
                criteria = criteria.substring(index2 + 2);
            } else
                break;
        }

        return stringList;
    }

}
