/*
 * Serves one kind of file space, chosen by the FileFolderType passed at construction. It turns
 * listing, favorite, folder, rename, delete, restore, property, upload, offline and share-link
 * requests into asynchronous Retrofit calls and reports each outcome to a listener. The type picks
 * the container name, the endpoint paths, the upload parameter names and the Gson TypeToken used
 * to decode listings into the matching FileFolder subclass. Most request methods follow one path:
 * check connectivity, enqueue the call, then in onResponse report success when the header code
 * equals SD_SUCCESS, the header message for other codes, and fixed text for a null body or a
 * failed call. Methods return nothing; results arrive only through listener callbacks.
 */
package com.valbetec.dms.model;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.valbetec.dms.Constants.FileFolderCategory;
import com.valbetec.dms.Constants.FileFolderType;
import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.listeners.CallbackListener;
import com.valbetec.dms.listeners.CreateFolderListener;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.listeners.MetaClassCallbackListener;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.listeners.PropertiesCallbackListener;
import com.valbetec.dms.listeners.ShareLinkListener;
import com.valbetec.dms.model.core.ModelHelper;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.interfaces.FileFolderListingModel;
import com.valbetec.dms.model.interfaces.OfflineModel;
import com.valbetec.dms.model.offline.OfflineTask;
import com.valbetec.dms.model.retrofits.FileFolderFunctionsRetrofit;
import com.valbetec.dms.model.retrofits.ListingRetrofit;
import com.valbetec.dms.model.retrofits.ShareRetrofit;
import com.valbetec.dms.model.upload.UploadManager;
import com.valbetec.dms.pojos.BackupFileFolder;
import com.valbetec.dms.pojos.BasicResponse;
import com.valbetec.dms.pojos.CreateFolderResponse;
import com.valbetec.dms.pojos.DeletedObject;
import com.valbetec.dms.pojos.DeletionResponse;
import com.valbetec.dms.pojos.DepartmentFileFolder;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.MyFilesFileFolder;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.ProjectFileFolder;
import com.valbetec.dms.pojos.PropertiesResponse;
import com.valbetec.dms.pojos.ShareLinkResponse;
import com.valbetec.dms.pojos.SimpleListResponse;
import com.valbetec.dms.pojos.StandardResponse;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

import javax.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileFolderListingModelImpl extends OfflineModelImpl implements FileFolderListingModel<FileFolder>, OfflineModel {

    /**
     * Set once in the constructor and not reassigned here; every switch below reads it to pick the
     * container, endpoint, upload field names or share container code.
     */
    private FileFolderType type;
    private FileFolderCategory category;

    /**
     * Full generic type handed to Gson in makeListingApiCall. A TypeToken is needed because
     * StandardResponse<X> erases to plain StandardResponse at runtime, and Gson would otherwise
     * not know which FileFolder subclass to build for each item. It stays null for a type the
     * constructor switch does not list.
     */
    private Type apiResultType;

    public FileFolderListingModelImpl(FileFolderType type, FileFolderCategory category) {
        super(type);
        this.type = type;
        this.category = category;

        // Each case builds an anonymous TypeToken subclass to capture the generic argument.
        // PROJECT_FILE and PARTNER_PROJECT_FILE share ProjectFileFolder, and SHARE_FILE decodes to
        // the base FileFolder.
        switch (type) {
            case PROJECT_FILE:
            case PARTNER_PROJECT_FILE:
                apiResultType = new TypeToken<StandardResponse<ProjectFileFolder>>() {
                }.getType();
                break;
            case DEPARTMENT_FILE:
                apiResultType = new TypeToken<StandardResponse<DepartmentFileFolder>>() {
                }.getType();
                break;
            case MYFILES_FILE:
                apiResultType = new TypeToken<StandardResponse<MyFilesFileFolder>>() {
                }.getType();
                break;
            case SHARE_FILE:
                apiResultType = new TypeToken<StandardResponse<FileFolder>>() {
                }.getType();
                break;
            case BACKUP_FILE:
                apiResultType = new TypeToken<StandardResponse<BackupFileFolder>>() {
                }.getType();
                break;
        }
    }

    @Override
    public void fetchList(@Nullable Map<String, String> params, ListCallbackListener<FileFolder> listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }
        makeListingApiCall(getFilesEndpoint(type), params, listener);
    }

    @Override
    public void fetchFavorites(@Nullable Map<String, String> params, ListCallbackListener<FileFolder> listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }
        makeListingApiCall(getFavoritesEndpoint(type), params, listener);
    }

    @Override
    public void fetchRecycleBin(@Nullable Map<String, String> params, ListCallbackListener<FileFolder> listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }
        makeListingApiCall(getRecyclebinEndpoint(type), params, listener);
    }

    @Override
    public void searchFileFolder(@Nullable Map<String, String> params, ListCallbackListener<FileFolder> listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }
        makeListingApiCall(getSearchEndPoint(type), params, listener);
    }

    @Override
    public void addToFavorites(Integer id, boolean isFile, Map<String, String> params, CallbackListener listener) {
        // Share favorites go under the literal container "share", matching the
        // share/favorites/list.json path in getFavoritesEndpoint. Other types ask ModelHelper for
        // their container name.
        String container = (type == FileFolderType.SHARE_FILE) ? "share" : ModelHelper.getInstance().getContainer(type);
        Integer folderId = null;
        Integer fileId = null;

        // Example: addToFavorites(42, true, ...) sends fileId 42 and folderId null; with isFile
        // false the same 42 goes out as folderId instead.
        if (isFile) {
            fileId = id;
        } else {
            folderId = id;
        }

        makeBookmarkingApiCall(container, true, folderId, fileId, params, listener);
    }

    @Override
    public void removeFromFavorites(Integer id, boolean isFile, Map<String, String> params, CallbackListener listener) {
        String container = (type == FileFolderType.SHARE_FILE) ? "share" : ModelHelper.getInstance().getContainer(type);
        Integer folderId = null;
        Integer fileId = null;

        if (isFile) {
            fileId = id;
        } else {
            folderId = id;
        }

        makeBookmarkingApiCall(container, false, folderId, fileId, params, listener);
    }

    @Override
    public void createFolder(String name, String parentId, Map<String, String> params, CreateFolderListener listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        ValbeTecRetrofit
                .getSdApiService(FileFolderFunctionsRetrofit.class, true, true)
                .createFolder(ModelHelper.getInstance().getContainer(type), name, parentId, params)
                .enqueue(new Callback<CreateFolderResponse>() {
                    @Override
                    public void onResponse(Call<CreateFolderResponse> call, Response<CreateFolderResponse> response) {
                        CreateFolderResponse createFolderResponse = response.body();

                        if (createFolderResponse != null) {
                            if (createFolderResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                // Assumes a success response carries at least one item; only index
                                // 0 is passed on, and any further items are ignored.
                                listener.onSuccess(createFolderResponse.getItems().get(0));
                            } else {
                                listener.onFailure(createFolderResponse.getHeader().getMessage());
                            }

                        } else {
                            listener.onFailure("Failed To Connect");
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateFolderResponse> call, Throwable t) {
                        // Every transport-level failure, including a timeout or a body that cannot
                        // be converted, is reported as "No Internet!", and the Throwable's own
                        // message is dropped.
                        listener.onFailure("No Internet!");
                    }
                });
    }

    @Override
    public void renameFolder(String folderId, String newName, CallbackListener listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }
        ValbeTecRetrofit
                .getSdApiService(FileFolderFunctionsRetrofit.class, true, true)
                .renameFolder(ModelHelper.getInstance().getContainer(type), folderId, newName)
                .enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                        BasicResponse basicResponse = response.body();

                        if (basicResponse != null) {
                            if (basicResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure(basicResponse.getHeader().getMessage());
                            }
                        } else {
                            listener.onFailure("Failed To Connect");
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {
                        listener.onFailure("No Internet!");
                    }
                });
    }

    @Override
    public void renameFile(String fileId, String newName, Map<String, String> params, CallbackListener listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        // share space files are renamed through a separate call
        if (type == FileFolderType.SHARE_FILE) {
            ValbeTecRetrofit
                    .getSdApiService(FileFolderFunctionsRetrofit.class, true, true)
                    .renameShareFile(ModelHelper.getInstance().getContainer(type), fileId, newName, params)
                    .enqueue(new Callback<BasicResponse>() {
                        @Override
                        public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                            BasicResponse basicResponse = response.body();

                            if (basicResponse != null) {
                                if (basicResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                    listener.onSuccess();
                                } else {
                                    listener.onFailure(basicResponse.getHeader().getMessage());
                                }
                            } else {
                                listener.onFailure("Failed To Connect");
                            }
                        }

                        @Override
                        public void onFailure(Call<BasicResponse> call, Throwable t) {
                            listener.onFailure("No Internet!");
                        }
                    });
        } else {
            ValbeTecRetrofit
                    .getSdApiService(FileFolderFunctionsRetrofit.class, true, true)
                    .renameFile(ModelHelper.getInstance().getContainer(type), fileId, newName, params)
                    .enqueue(new Callback<BasicResponse>() {
                        @Override
                        public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                            BasicResponse basicResponse = response.body();

                            if (basicResponse != null) {
                                if (basicResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                    listener.onSuccess();
                                } else {
                                    listener.onFailure(basicResponse.getHeader().getMessage());
                                }
                            } else {
                                listener.onFailure("Failed To Connect");
                            }
                        }

                        @Override
                        public void onFailure(Call<BasicResponse> call, Throwable t) {
                            listener.onFailure("No Internet!");
                        }
                    });
        }

    }

    @Override
    public void deleteFileFolder(@Nullable String fileId, @Nullable String folderId, boolean preDelete, CallbackListener listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        // Example: fileId "17" with folderId null gives file/delete.json; fileId null with
        // folderId "5" gives folder/delete.json.
        String endpoint = (fileId == null) ? "folder/delete.json" : "file/delete.json";

        ValbeTecRetrofit
                .getSdApiService(FileFolderFunctionsRetrofit.class, true, true)
                .deleteFileFolder(ModelHelper.getInstance().getContainer(type), endpoint, fileId, folderId, preDelete ? "TRUE" : "FALSE")
                .enqueue(new Callback<DeletionResponse>() {
                    @Override
                    public void onResponse(Call<DeletionResponse> call, Response<DeletionResponse> response) {
                        DeletionResponse deletionResponse = response.body();

                        if (deletionResponse != null) {
                            if (deletionResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                listener.onSuccess();
                            } else {
                                // On a failure code, the per-item results decide the message. If
                                // every item has the first item's errorCode, that item's
                                // errorMessage is shown. Mixed codes give onFailure(null), which
                                // leaves the caller to supply its own text. With no item list, the
                                // header message is used.
                                if (deletionResponse.getItems() != null) {
                                    // Reads index 0 before the loop, so a non-null item list is
                                    // expected to be non-empty.
                                    DeletedObject firstObject = deletionResponse.getItems().get(0);

                                    boolean allRequestsFailedWithSameError = true;

                                    // Starts at index 1 because item 0 is the reference. A
                                    // one-item list skips the loop and counts as all the same.
                                    // Example: codes A, A report item 0's message; codes A, B
                                    // report null.
                                    for (int i = 1; i < deletionResponse.getItems().size(); i++) {
                                        if (!deletionResponse.getItems().get(i).getErrorCode().equals(firstObject.getErrorCode())) {
                                            allRequestsFailedWithSameError = false;
                                            break;
                                        }
                                    }

                                    if (allRequestsFailedWithSameError) {
                                        listener.onFailure(firstObject.getErrorMessage());
                                    } else {
                                        listener.onFailure(null);
                                    }

                                } else {
                                    listener.onFailure(deletionResponse.getHeader().getMessage());
                                }
                            }
                        } else {
                            listener.onFailure("Failed To Connect");
                        }
                    }

                    @Override
                    public void onFailure(Call<DeletionResponse> call, Throwable t) {
                        listener.onFailure("No Internet!");
                    }
                });
    }

    @Override
    public void restoreFileFolder(@Nullable String fileId, @Nullable String folderId, CallbackListener listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        ValbeTecRetrofit
                .getSdApiService(FileFolderFunctionsRetrofit.class, true, true)
                .restoreFileFolder(ModelHelper.getInstance().getContainer(type), fileId, folderId)
                .enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                        BasicResponse basicResponse = response.body();

                        if (basicResponse != null) {
                            if (basicResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure(basicResponse.getHeader().getMessage());
                            }
                        } else {
                            listener.onFailure("Failed To Connect");
                        }

                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {
                        listener.onFailure("No Internet!");
                    }
                });
    }

    @Override
    public void getProperties(@Nullable String fileId, @Nullable String folderId, PropertiesCallbackListener listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        String endpoint;

        // BACKUP_FILE uses the flat getFolderDetails.json and getFileDetails.json paths, while the
        // other types use folder/ or file/properties.json. As with deletion, a null fileId means a
        // folder is meant.
        if (type == FileFolderType.BACKUP_FILE) {
            endpoint = (fileId == null) ? "getFolderDetails.json" : "getFileDetails.json";
        } else {
            endpoint = (fileId == null) ? "folder/properties.json" : "file/properties.json";
        }

        ValbeTecRetrofit
                .getSdApiService(FileFolderFunctionsRetrofit.class, true, true)
                .fetchProperties(ModelHelper.getInstance().getContainer(type), endpoint, fileId, folderId)
                .enqueue(new Callback<PropertiesResponse>() {
                    @Override
                    public void onResponse(Call<PropertiesResponse> call, Response<PropertiesResponse> response) {
                        PropertiesResponse propertiesResponse = response.body();
                        if (propertiesResponse != null) {
                            if (propertiesResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                // Only the first item is passed on, so a success response is
                                // expected to hold a properties entry at index 0.
                                listener.onSuccess(propertiesResponse.getItems().get(0));
                            } else {
                                listener.onFailure(propertiesResponse.getHeader().getMessage());
                            }
                        } else {
                            listener.onFailure("Failed To Connect");
                        }
                    }

                    @Override
                    public void onFailure(Call<PropertiesResponse> call, Throwable t) {
                        listener.onFailure("No Internet!");
                    }
                });
    }

    @Override
    public void getMetaProperties(@Nullable String className, MetaClassCallbackListener listener) {

        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        if (className == null) {
            listener.onFailure("No Valid Meta data found");
            return;
        }

        ValbeTecRetrofit
                .getSdApiService(FileFolderFunctionsRetrofit.class, true, true)
                .fetchMetaProperties(className)
                .enqueue(new Callback<SimpleListResponse>() {
                    @Override
                    public void onResponse(Call<SimpleListResponse> call, Response<SimpleListResponse> response) {

                        SimpleListResponse simpleListResponse = response.body();

                        if (simpleListResponse != null) {

                            if (simpleListResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                // Hands the listener the whole item list, unlike getProperties,
                                // which passes only the first item.
                                listener.onSuccess(simpleListResponse.getItems());
                            } else {
                                listener.onFailure(simpleListResponse.getHeader().getMessage());
                            }

                        } else {
                            listener.onFailure("Failed To Connect");
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleListResponse> call, Throwable t) {
                        listener.onFailure("No Internet!");
                    }
                });

    }

    @Override
    public void emptyRecycleBin(@Nullable String folderId, final CallbackListener listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        ValbeTecRetrofit
                .getSdApiService(FileFolderFunctionsRetrofit.class, true, true)
                .emptyRecycleBin(ModelHelper.getInstance().getContainer(type), folderId)
                .enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                        BasicResponse basicResponse = response.body();

                        if (basicResponse != null) {
                            if (basicResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure(basicResponse.getHeader().getMessage());
                            }
                        } else {
                            listener.onFailure("Failed To Connect");
                        }

                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {
                        listener.onFailure("No Internet!");
                    }
                });
    }

    @Override
    public void checkPreviewAvailability(String fileId, String fileType, PreviewListener listener) {
        PreviewModelImpl.getInstance().fetchPreviewInfo(fileId, fileType, listener);
    }

    @Override
    public void uploadFile(File file, @Nullable String uploadDirectory, @Nullable Integer containerId) {

        // Example: DEPARTMENT_FILE yields file field departmentFile and id parameter departmentId,
        // while MYFILES_FILE sets only the file field name and leaves containerIdParamName as
        // initialised.
        String fileParamName = "";
        String containerIdParamName = "";

        switch (type) {
            case PROJECT_FILE:
            case PARTNER_PROJECT_FILE:
                containerIdParamName = "projectId";
                fileParamName = "projectFile";
                break;
            case DEPARTMENT_FILE:
                containerIdParamName = "departmentId";
                fileParamName = "departmentFile";
                break;
            case MYFILES_FILE:
                fileParamName = "myfilesFile";
                break;
            case SHARE_FILE:
                containerIdParamName = "shareId";
                fileParamName = "sharefile";
                break;
        }

        UploadManager
                .getInstance()
                .executeUploadTask(file, fileParamName, ModelHelper.getInstance().getContainer(type), uploadDirectory, containerIdParamName, containerId);
    }

    @Override
    public void addFileToOffline(final FileFolder file) {
        // Offline storage needs the preview information first, so the lookup happens before
        // anything is queued. The preview file type is derived from the listing type.
        checkPreviewAvailability(file.getId(), PreviewInfo.parsePreviewFileType(type), new PreviewListener() {
            @Override
            public void onSuccess(PreviewInfo previewInfo) {
                // Continues through the two-argument overload with the fetched preview info and
                // the file's own containerId, so the queued task knows both what to fetch and
                // where it lives.
                addFileToOffline(previewInfo, file.getContainerId());
            }

            @Override
            public void onFailure(String message) {

                // A failed preview lookup is not returned to any caller. It is broadcast with
                // action ADDING_TO_OFFLINE, the file name and state FAILED, so receivers
                // registered for that action can show the failure.
                Intent downloadStatusIntent = new Intent("com.valbetec.dms.ADDING_TO_OFFLINE");
                downloadStatusIntent.putExtra("fileName", file.getName());
                downloadStatusIntent.putExtra("downloadStatus", OfflineTask.State.FAILED);

                // Sends the broadcast through the application-wide context from the app class,
                // since this anonymous listener has no context of its own.
                ValbeTec.getValbeTecContext().sendBroadcast(downloadStatusIntent);
            }
        });
    }

    @Override
    public void generateShareLink(final FileFolder file, ShareLinkListener listener) {
        ValbeTecRetrofit
                .getSdApiService(ShareRetrofit.class, true, true)
                .generateShareLink(file.getId(),
                        file.isFolder() ? 1 : 2,
                        getShareContainerType())
                .enqueue(new Callback<ShareLinkResponse>() {
                    @Override
                    public void onResponse(Call<ShareLinkResponse> call, Response<ShareLinkResponse> response) {
                        ShareLinkResponse shareLinkResponse = response.body();

                        // A null body and a non-success code share one branch and then split
                        // apart. A null body gives "Failed To Connect", and any other failure
                        // gives the header message.
                        if (shareLinkResponse != null && shareLinkResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                            listener.onSuccess(shareLinkResponse.getLink());
                        } else {
                            if (shareLinkResponse == null) {
                                listener.onFailure("Failed To Connect");
                            } else {
                                listener.onFailure(shareLinkResponse.getHeader().getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ShareLinkResponse> call, Throwable t) {
                        listener.onFailure("No Internet!");
                    }
                });
    }

    @Override
    public void updateShareLink(FileFolder file, String id, int permission, String lifespan, ShareLinkListener listener) {
        ValbeTecRetrofit
                .getSdApiService(ShareRetrofit.class, true, true)
                .updateShareLink(id, file.isFolder() ? 1 : 2, permission, lifespan)
                .enqueue(new Callback<ShareLinkResponse>() {
                    @Override
                    public void onResponse(Call<ShareLinkResponse> call, Response<ShareLinkResponse> response) {
                        ShareLinkResponse shareLinkResponse = response.body();

                        if (shareLinkResponse != null && shareLinkResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                            listener.onSuccess(shareLinkResponse.getLink());
                        } else {
                            if (shareLinkResponse == null) {
                                listener.onFailure("Failed To Connect");
                            } else {
                                listener.onFailure(shareLinkResponse.getHeader().getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ShareLinkResponse> call, Throwable t) {
                        listener.onFailure("No Internet!");
                    }
                });
    }

    /**
     * Adds one folder or file id to the favorites or removes it from them.
     */
    private void makeBookmarkingApiCall(final String container, final boolean add, final Integer folderId, final Integer fileId, Map<String, String> params, final CallbackListener listener) {
        // The add flag alone picks between favorites/add.json and favorites/delete.json. The
        // container chosen by the caller supplies the space, and params pass through unchanged.
        ValbeTecRetrofit
                .getSdApiService(FileFolderFunctionsRetrofit.class, true, true)
                .addOrRemoveFavorites(container, add ? "favorites/add.json" : "favorites/delete.json", folderId, fileId, params)
                .enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                        BasicResponse basicResponse = response.body();

                        // Any non-success outcome, whether a server code or a null body, reports
                        // an empty message, and transport errors below do the same. Callers see
                        // one failure signal with no detail.
                        if (basicResponse != null && basicResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure("");
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {
                        listener.onFailure("");
                    }
                });
    }

    /**
     * Fetches a page of files and folders from the given listing endpoint.
     */
    private void makeListingApiCall(String endpoint, Map<String, String> params, final ListCallbackListener<FileFolder> listener) {
        ValbeTecRetrofit
                .getSdApiService(ListingRetrofit.class, true, true)
                .fetch(endpoint, params)
                .enqueue(new Callback<JsonElement>() {

                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        // Decodes the raw JsonElement with apiResultType so the items become the
                        // type's FileFolder subclass. A null body makes fromJson return null,
                        // which leads to "Failed To Connect" below.
                        StandardResponse<FileFolder> standardResponse = new Gson().fromJson(response.body(), apiResultType);

                        if (standardResponse != null && standardResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {

                            // -1 marks a request made without a folderId. When one is present, its
                            // text is parsed back to an Integer, so params folderId "12" gives 12;
                            // a non-numeric value throws NumberFormatException inside this
                            // callback.
                            Integer parentFolderId = -1;

                            if (params != null && params.containsKey("folderId") && params.get("folderId") != null) {
                                parentFolderId = Integer.valueOf(params.get("folderId"));
                            }

                            // Passes currentPage and totalNumPages from the body along with the
                            // items, so callers can tell whether more pages remain and which
                            // folder the page belongs to.
                            listener.onSuccess(standardResponse.getBody().getItems(),
                                    standardResponse.getBody().getCurrentPage(),
                                    standardResponse.getBody().getTotalNumPages(),
                                    parentFolderId);
                        } else if (standardResponse == null) {
                            listener.onFailure("Failed To Connect");
                        } else {
                            listener.onFailure(standardResponse.getHeader().getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        // Transport failures here read "Failed To Connect", unlike the "No
                        // Internet!" used by the other callbacks in this class.
                        listener.onFailure("Failed To Connect");
                    }
                });
    }

    /**
     * Absolute paths under the v7 user API. Most types follow <space>/folder/listContents.json;
     * SHARE_FILE uses shareSpace/folder/list.json and BACKUP_FILE a flat listFolderContents.json
     * path.
     */
    private String getFilesEndpoint(FileFolderType type) {
        switch (type) {
            case PROJECT_FILE:
            case PARTNER_PROJECT_FILE:
                return "/server/user/api/v7/project/folder/listContents.json";
            case DEPARTMENT_FILE:
                return "/server/user/api/v7/department/folder/listContents.json";
            case MYFILES_FILE:
                return "/server/user/api/v7/myfiles/folder/listContents.json";
            case SHARE_FILE:
                return "/server/user/api/v7/shareSpace/folder/list.json";
            case BACKUP_FILE:
                return "/server/user/api/v7/backup/listFolderContents.json";
            default:
                return "";
        }
    }

    /**
     * Share favorites use the share prefix rather than the shareSpace prefix used for share folder
     * listings.
     */
    private String getFavoritesEndpoint(FileFolderType type) {
        switch (type) {
            case PROJECT_FILE:
            case PARTNER_PROJECT_FILE:
                return "/server/user/api/v7/project/favorites/list.json";
            case DEPARTMENT_FILE:
                return "/server/user/api/v7/department/favorites/list.json";
            case MYFILES_FILE:
                return "/server/user/api/v7/myfiles/favorites/list.json";
            case SHARE_FILE:
                return "/server/user/api/v7/share/favorites/list.json";
            case BACKUP_FILE:
                return "/server/user/api/v7/backup/favorites/list.json";
            default:
                return "";
        }
    }

    /**
     * Share recycle-bin listings use shareSpace, matching the folder listing rather than the
     * favorites and search paths.
     */
    private String getRecyclebinEndpoint(FileFolderType type) {
        switch (type) {
            case PROJECT_FILE:
            case PARTNER_PROJECT_FILE:
                return "/server/user/api/v7/project/recyclebin/list.json";
            case DEPARTMENT_FILE:
                return "/server/user/api/v7/department/recyclebin/list.json";
            case MYFILES_FILE:
                return "/server/user/api/v7/myfiles/recyclebin/list.json";
            case SHARE_FILE:
                return "/server/user/api/v7/shareSpace/recyclebin/list.json";
            default:
                return "";
        }
    }

    /**
     * Each space has its own advSearch.json. Share search uses the share prefix, like favorites.
     */
    private String getSearchEndPoint(FileFolderType type) {
        switch (type) {
            case PROJECT_FILE:
            case PARTNER_PROJECT_FILE:
                return "/server/user/api/v7/project/advSearch.json";
            case DEPARTMENT_FILE:
                return "/server/user/api/v7/department/advSearch.json";
            case MYFILES_FILE:
                return "/server/user/api/v7/myfiles/advSearch.json";
            case SHARE_FILE:
                return "/server/user/api/v7/share/advSearch.json";
            case BACKUP_FILE:
                return "/server/user/api/v7/backup/advSearch.json";
            default:
                return "";
        }
    }

    /**
     * Numeric container codes sent to the share-link service. They are read from the type field
     * rather than a parameter; PROJECT_FILE and PARTNER_PROJECT_FILE share one code, and any
     * unmatched type gives 0.
     */
    private int getShareContainerType() {
        switch (type) {
            case PROJECT_FILE:
            case PARTNER_PROJECT_FILE:
                return 2;
            case DEPARTMENT_FILE:
                return 4;
            case MYFILES_FILE:
                return 5;
            case SHARE_FILE:
                return 3;
            case BACKUP_FILE:
                return 1;
            default:
                return 0;
        }
    }

}
