/*
 * Declares the workflow calls: listing tasks, queries, requests, observed instances and available
 * definitions; loading task, instance and start-form details; starting, completing, cancelling and
 * delegating work; adding queries; evaluating lookups; and attaching or previewing files. For list
 * calls that take a filter map, each entry is sent as a query parameter, so neither the map nor
 * its values may be null. Retrofit omits a null Field, Query or Part value whether or not it
 * carries the Nullable mark.
 */
package com.valbetec.dms.model.retrofits;

import com.google.gson.JsonObject;
import com.valbetec.dms.pojos.AutoLookUpItem;
import com.valbetec.dms.pojos.BasicResponse;
import com.valbetec.dms.pojos.LookUpItem;
import com.valbetec.dms.pojos.PreviewResponse;
import com.valbetec.dms.pojos.QueryMessage;
import com.valbetec.dms.pojos.SimpleListResponse;
import com.valbetec.dms.pojos.StandardResponse;
import com.valbetec.dms.pojos.User;
import com.valbetec.dms.pojos.WorkflowAttachFileResponse;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowFile;
import com.valbetec.dms.pojos.WorkflowFormResponse;
import com.valbetec.dms.pojos.WorkflowObservingWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowQueryInstance;
import com.valbetec.dms.pojos.WorkflowRequestInstance;
import com.valbetec.dms.pojos.WorkflowTaskInstance;

import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface WorkflowRetrofit {

    @GET("/server/user/api/v7/wkf/myTask/list.json")
    Call<StandardResponse<WorkflowTaskInstance>> fetchWorkflowTasks(
            @QueryMap Map<String, String> filterMap
    );

    /**
     * getQueryHeaderInfo calls the same task-list path and only adds wkfProcessInstanceId as a
     * second filter.
     */
    @GET("/server/user/api/v7/wkf/request/task/list.json")
    Call<SimpleListResponse<WorkflowTaskInstance>> getWorkflowHistory(
            @Query("processInstanceId") String processInstanceId
    );

    /**
     * Shares its path with fetchWorkflowQueries, but this one filters by a single instance id and
     * reads the items as QueryMessage rather than WorkflowQueryInstance.
     */
    @GET("/server/user/api/v7/wkf/query/list.json")
    Call<StandardResponse<QueryMessage>> getQueryDetails(
            @Query("wkfProcessInstanceId") String wkfProcessInstanceId
    );

    @GET("/server/user/api/v7/wkf/request/task/list.json")
    Call<SimpleListResponse<WorkflowTaskInstance>> getQueryHeaderInfo(
            @Query("processInstanceId") String processInstanceId,
            @Query("wkfProcessInstanceId") String wkfProcessInstanceId
    );

    @GET("/server/user/api/v7/wkf/query/list.json")
    Call<StandardResponse<WorkflowQueryInstance>> fetchWorkflowQueries(
            @QueryMap Map<String, String> filterMap
    );

    /**
     * page and size are ints and always sent. Passing a null searchText asks for the list without
     * a search filter.
     */
    @GET("/server/user/api/v7/user/list.json")
    Call<StandardResponse<User>> getUsersList(
            @Query("page") int page,
            @Query("size") int size,
            @Nullable @Query("searchText") String searchText
    );

    @FormUrlEncoded
    @POST("/server/user/api/v7/wkf/query/add.json")
    Call<BasicResponse> addQuery(
            @Field("wkfProcessInstanceId") String wkfProcessInstanceId,
            @Field("message") String message
    );

    /**
     * The task ids travel together in one string field, and a null comment is left out.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/wkf/myTask/delegate.json")
    Call<BasicResponse> delegateTask(
            @Field("wkfTaskInstanceIds") String wkfTaskInstanceIds,
            @Field("delegateToLoginName") String delegateToLoginName,
            @Nullable @Field("delegationComment") String delegationComment
    );

    /**
     * Both the instance and the task details come back as WorkflowFormResponse, keyed here by
     * processInstanceId and in getTaskDetails by taskInstanceId.
     */
    @GET("/server/user/api/v7/wkf/instance/getDetails.json")
    Call<WorkflowFormResponse> getInstanceDetails(
            @Query("processInstanceId") String processInstanceId
    );

    @FormUrlEncoded
    @POST("/server/user/api/v7/wkf/instance/cancel.json")
    Call<BasicResponse> cancelRequest(
            @Field("processInstanceId") String processInstanceId,
            @Nullable @Field("reason") String reason
    );

    @GET("/server/user/api/v7/wkf/myTask/getDetails.json")
    Call<WorkflowFormResponse> getTaskDetails(
            @Query("taskInstanceId") String taskInstanceId
    );

    /**
     * The items are left as untyped JSON objects instead of being mapped to a model class.
     */
    @GET("/server/user/api/v7/wkf/query/getInfo.json")
    Call<SimpleListResponse<JsonObject>> getQueryInfo(
            @Query("id") String id
    );

    /**
     * This GET only loads the start form for a definition; startWorkflow is the post that creates
     * the instance.
     */
    @GET("/server/user/api/v7/wkf/startForm/get.json")
    Call<WorkflowFormResponse> initiateWorkflow(
            @Query("definitionId") String definitionId
    );

    @GET("/server/user/api/v7/wkf/definition/list.json")
    Call<StandardResponse<WorkflowAvailableWorkflowInstance>> fetchAvailableWorkflows(
            @QueryMap Map<String, String> filterMap
    );

    @GET("/server/user/api/v7/wkf/observeInstance/list.json")
    Call<StandardResponse<WorkflowObservingWorkflowInstance>> fetchObservingWorkflows(
            @QueryMap Map<String, String> filterMap
    );

    @GET("/server/user/api/v7/wkf/myInstance/list.json")
    Call<StandardResponse<WorkflowRequestInstance>> fetchWorkflowRequests(
            @QueryMap Map<String, String> filterMap
    );

    @GET("/server/user/api/v7/wkf/file/list.json")
    Call<SimpleListResponse<WorkflowFile>> getTaskDocuments(
            @Query("wkfInstanceId") String wkfInstanceId
    );

    /**
     * formData is one string field, so the filled form must already be serialized text.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/wkf/instance/start.json")
    Call<BasicResponse> startWorkflow(
            @Field("name") String requestTitle,
            @Field("definitionId") String definitionId,
            @Field("priority") String priority,
            @Field("formData") String formData
    );

    /**
     * Sends the task id, status and form data. The file details, comment and reason are dropped
     * when null.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/wkf/task/complete.json")
    Call<BasicResponse> completeTask(
            @Field("wkfTaskInstanceId") String wkfTaskInstanceId,
            @Field("taskStatus") String taskStatus,
            @Field("formData") String formData,
            @Nullable @Field("taskFileDetails") String taskFileDetails,
            @Nullable @Field("comment") String comment,
            @Nullable @Field("reason") String reason
    );

    /**
     * Both lookups post criteria as a single string. The plain lookup is keyed by a field
     * reference id and the autofill lookup by the lookup value, and their replies use different
     * item types.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/wkf/lookup/evaluate.json")
    Call<SimpleListResponse<LookUpItem>> evaluateLookUp(
            @Field("fieldReferenceId") String fieldReferenceId,
            @Field("criteria") String criteria
    );

    @FormUrlEncoded
    @POST("/server/user/api/v7/wkf/lookup/autofill/evaluate.json")
    Call<SimpleListResponse<AutoLookUpItem>> evaluateAutoLookUp(
            @Field("lookupValue") String lookupValue,
            @Field("criteria") String criteria
    );

    /**
     * Each Integer id is left out of the multipart body when null.
     */
    @Multipart
    @POST("/server/user/api/v7/wkf/file/add.json")
    Call<WorkflowAttachFileResponse> attachWorkflowFile(
            @Part MultipartBody.Part fileToUpload,
            @Nullable @Part("formTaskMapId") Integer formTaskMapId,
            @Nullable @Part("wkfTaskInstanceId") Integer wkfTaskInstanceId
    );

    /**
     * Unlike checkPreviewAvailability among the file calls, this sends only the file id and no
     * file type.
     */
    @GET("/server/user/api/v7/wkf/file/preview.json")
    Call<PreviewResponse> checkWorkflowFilePreviewAvailability(
            @Query("fileId") String fileId
    );
}
