/*
 * Maps the file and folder operations of a server API onto Retrofit calls, each returned as an
 * unexecuted Call that the caller runs once with execute or enqueue. Most methods take a container
 * value that is URL-encoded into a single path segment, and Retrofit rejects a null path value.
 * Uploads go as multipart bodies, changes as form-encoded posts, and reads as GETs with query
 * parameters. Every path starts with a slash, so it replaces any path part of the base URL rather
 * than being appended to it.
 */
package com.valbetec.dms.model.retrofits;

import com.valbetec.dms.pojos.BasicResponse;
import com.valbetec.dms.pojos.CreateFolderResponse;
import com.valbetec.dms.pojos.DeletionResponse;
import com.valbetec.dms.pojos.PreviewResponse;
import com.valbetec.dms.pojos.PropertiesResponse;
import com.valbetec.dms.pojos.SimpleListResponse;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FileFolderFunctionsRetrofit {

    /**
     * Sends the file part, folderId as the target folder, and each meta entry as its own named
     * part. A null folderId is simply omitted, but Retrofit rejects a null meta map or a null
     * value inside it.
     */
    @Multipart
    @POST("/server/user/api/v7/{container}/file/create.json")
    Call<BasicResponse> uploadFile(@Path("container") String container,
                                          @Part MultipartBody.Part fileToUpload,
                                          @Part("folderId") Integer folderId,
                                          @PartMap Map<String, Integer> meta);

    /**
     * Same multipart shape as uploadFile, but posted to file/add.json rather than
     * file/create.json, so choosing the method chooses the server action.
     */
    @Multipart
    @POST("/server/user/api/v7/{container}/file/add.json")
    Call<BasicResponse> uploadShareFile(@Path("container") String container,
                                               @Part MultipartBody.Part fileToUpload,
                                               @Part("folderId") Integer folderId,
                                               @PartMap Map<String, Integer> meta);

    /**
     * Posts the folder name and parent id as form fields and appends each meta entry as an extra
     * field. A null name or parentId drops that field, while a null meta map or map value is
     * rejected.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/{container}/folder/add.json")
    Call<CreateFolderResponse> createFolder(@Path("container") String container,
                                            @Field("name") String folderName,
                                            @Field("parentId") String parentFolderId,
                                            @FieldMap Map<String, String> meta);

    /**
     * Sends the file id and new name. renameShareFile sends the same inputs to file/edit.json
     * instead, so the two differ only in the action they reach.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/{container}/file/rename.json")
    Call<BasicResponse> renameFile(@Path("container") String container,
                                           @Field("fileId") String fileId,
                                           @Field("fileName") String newFileName,
                                           @FieldMap Map<String, String> meta);

    /**
     * Takes the same fields as renameFile, including the meta map that must not be null.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/{container}/file/edit.json")
    Call<BasicResponse> renameShareFile(@Path("container") String container,
                                                @Field("fileId") String fileId,
                                                @Field("fileName") String newFileName,
                                                @FieldMap Map<String, String> meta);

    /**
     * Unlike the file renames, this takes no meta map and sends the new name under "name", as
     * createFolder does.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/{container}/folder/edit.json")
    Call<BasicResponse> renameFolder(@Path("container") String container,
                                             @Field("folderId") String folderId,
                                             @Field("name") String newFolderName);

    /**
     * The endpoint ("file/delete.json" or "folder/delete.json") goes into the path with its slash
     * unencoded, and picks the delete action. A null fileIds or folderIds is left out of the
     * body.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/{container}/{endpoint}")
    Call<DeletionResponse> deleteFileFolder(@Path("container") String container,
                                               @Path(value = "endpoint", encoded = true) String endpoint,
                                               @Field("fileIds") String fileIds,
                                               @Field("folderIds") String folderIds,
                                               @Field("permanentDelete") String isPermanentDelete);

    /**
     * The container goes both into the path and, as containerId, into a form field, and the two
     * need not be the same value.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/{container}/recyclebin/empty.json")
    Call<BasicResponse> emptyRecycleBin(@Path("container") String container,
                                                @Field("containerId") String containerId);

    /**
     * Either id field may be null to leave it out, so one call can restore only files or only
     * folders.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/{container}/recyclebin/restore.json")
    Call<BasicResponse> restoreFileFolder(@Path("container") String container,
                                                  @Field("fileIds") String fileIds,
                                                  @Field("folderIds") String folderIds);

    /**
     * The endpoint (such as "file/properties.json") goes into the path with its slash unencoded,
     * and picks which properties call runs. Either id may be null to drop it from
     * the query.
     */
    @GET("/server/user/api/v7/{container}/{endpoint}")
    Call<PropertiesResponse> fetchProperties(@Path("container") String container,
                                                       @Path(value = "endpoint", encoded = true) String endpoint,
                                                       @Query("fileId") String fileId,
                                                       @Query("folderId") String folderId);

    /**
     * Takes no container. A null perspectiveId drops the id query parameter.
     */
    @GET("/server/user/api/v7/metadata/getMetaClass.json")
    Call<SimpleListResponse> fetchMetaProperties(@Query("id") String perspectiveId);

    /**
     * Both values travel as query parameters, and a null one is left out of the URL.
     */
    @GET("/server/user/api/v7/file/preview.json")
    Call<PreviewResponse> checkPreviewAvailability(@Query("fileId") String fileId,
                                       @Query("fileType") String fileType);

    /**
     * The action ("favorites/add.json" or "favorites/delete.json") goes into the path with its
     * slash unencoded. The ids are single Integers, and a null one
     * is not sent.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/{container}/{addOrRemove}")
    Call<BasicResponse> addOrRemoveFavorites(@Path("container") String container,
                                                     @Path(value = "addOrRemove", encoded = true) String addOrRemove,
                                                     @Field("fileIds") Integer fileIds,
                                                     @Field("folderIds") Integer folderIds,
                                                     @FieldMap Map<String, String> meta);
}
