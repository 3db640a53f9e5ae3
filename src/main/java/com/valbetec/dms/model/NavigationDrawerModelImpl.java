/*
 * Serves the navigation drawer: it loads the user's avatar through ModelHelper and logs the user
 * out. Logout destroys the UploadManager and OfflineManager instances and sends a logout request.
 * It then clears the image cache, the stored user details and both preview models. The request is
 * only enqueued, so the local clean-up runs at once without waiting for the reply, whose result is
 * only logged.
 */
package com.valbetec.dms.model;

import android.util.Log;

import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.model.core.ModelHelper;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.interfaces.NavigationDrawerModel;
import com.valbetec.dms.model.offline.OfflineManager;
import com.valbetec.dms.model.retrofits.LogoutRetrofit;
import com.valbetec.dms.model.upload.UploadManager;
import com.valbetec.dms.pojos.BasicResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NavigationDrawerModelImpl implements NavigationDrawerModel {

    @Override
    public void fetchUserAvatar(String userName, ImageCallbackListener listener) {
        // The ModelHelper lookup by username reports the bitmap or the error straight to the
        // listener.
        ModelHelper.getInstance().getProfileImage(userName, listener);
    }

    @Override
    public void logout(int userId) {
        // Both managers are destroyed before the logout request is even queued.
        UploadManager.getInstance().destroy();
        OfflineManager.getInstance().destroy();
        ValbeTecRetrofit.getSdApiService(LogoutRetrofit.class, true, false)
                .logoutUser(userId).
                enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                        BasicResponse result = response.body();
                        if(result != null) {
                            if(result.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                // Both outcomes are only logged at error level; a failed logout
                                // does not undo the local clean-up.
                                Log.e("Logout", "Success");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {
                        Log.e("Logout", "Fail : " + t.getMessage());
                    }
                });
        // Runs without waiting for the logout reply, so local data is cleared even when the server
        // cannot be reached.
        ModelHelper.getInstance().clearImageMemoryCache();
        ModelHelper.getInstance().clearAllUserDetails();
        PreviewModelImpl.destroy();
        WorkflowFilePreviewModelImpl.destroy();
    }
}
