/*
 * Fetches data for someone who holds a share token and password: the preview of a shared link, one
 * page of a shared folder's contents, and whether a shared file can be previewed. The first two
 * build a service through ValbeTecRetrofit, enqueue the call and route the header code of the body
 * to the success or failure method of the listener. Transport errors become a fixed connection
 * message. The preview check sends no request here; it is handed to the PreviewModelImpl instance.
 */
package com.valbetec.dms.model;

import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.listeners.ShareLinkListener;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.interfaces.DeepLinkModel;
import com.valbetec.dms.model.retrofits.ShareRetrofit;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.ShareLinkResponse;
import com.valbetec.dms.pojos.StandardResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Share-link model: every request passes the share token of the link, and success means header
 * code "SD200".
 */
public class DeepLinkModeImpl implements DeepLinkModel {
    @Override
    public void getLinkPreview(String shareToken, String password, final ShareLinkListener shareLinkListener) {
        ValbeTecRetrofit.getSdApiService(ShareRetrofit.class, true, true)
                .fetchLinkPreview(shareToken, password).enqueue(new Callback<ShareLinkResponse>() {
            @Override
            public void onResponse(Call<ShareLinkResponse> call, Response<ShareLinkResponse> response) {
                ShareLinkResponse result = response.body();
                if(result != null) {
                    // When the header code is not success, the code itself becomes the failure
                    // text rather than the header message, unlike the other models here.
                    if(result.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                        shareLinkListener.onSuccess(result.getLink());
                    } else {
                        shareLinkListener.onFailure(result.getHeader().getCode());
                    }
                } else {
                    // A null body, which Retrofit gives for a non-2xx HTTP status, ends here with
                    // a generic message.
                    shareLinkListener.onFailure(" Something Went Wrong");
                }
            }

            @Override
            public void onFailure(Call<ShareLinkResponse> call, Throwable t) {
                // Retrofit calls this for network or conversion errors, where no response exists
                // at all.
                shareLinkListener.onFailure("Failed To Connect");
            }
        });
    }

    @Override
    public void getFolderContents(final String folderId, String shareToken, String password, String page,
                                  String pageSize, String resourceType, final ListCallbackListener<FileFolder> listener) {
        // The service is called with pageSize before page, the reverse of this method's own
        // parameter order.
        ValbeTecRetrofit.getSdApiService(ShareRetrofit.class, true, true)
                .fetchSharedFolderContents(folderId, shareToken, password, pageSize, page, resourceType)
                .enqueue(new Callback<StandardResponse<FileFolder>>() {
                    @Override
                    public void onResponse(Call<StandardResponse<FileFolder>> call, Response<StandardResponse<FileFolder>> response) {
                        StandardResponse<FileFolder> result = response.body();
                        // A null body and a non-success code share one generic failure, so the
                        // server's header message is not passed on.
                        if(result != null && result.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                            // folderId is parsed back into the parent id, e.g. "42" gives 42, so
                            // the listener can tie the page to its folder; a non-numeric id throws
                            // NumberFormatException inside this callback.
                            listener.onSuccess(result.getBody().getItems(), result.getBody().getCurrentPage(), result.getBody().getTotalNumPages(), Integer.valueOf(folderId));
                        }
                        else {
                            listener.onFailure(" Something Went Wrong");
                        }
                    }

                    @Override
                    public void onFailure(Call<StandardResponse<FileFolder>> call, Throwable t) {
                        listener.onFailure("Failed To Connect");
                    }
                });
    }

    @Override
    public void checkPreviewAvailability(String fileId, String shareToken, String password, PreviewListener listener) {
        // No network check or request here; the PreviewModelImpl instance performs the shared-file
        // preview lookup and reports to the same listener.
        PreviewModelImpl.getInstance().fetchSharedFilePreviewInfo(fileId, shareToken, password, listener);
    }
}
