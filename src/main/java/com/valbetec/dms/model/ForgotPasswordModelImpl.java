/*
 * Asks the server to reset the password for a login name, and reports plain success or the
 * server's message. When ModelHelper sees no connection, the request is skipped with "No
 * Internet!". A null body, a non-success header and a transport error each map to their own
 * failure text.
 */
package com.valbetec.dms.model;

import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.listeners.CallbackListener;
import com.valbetec.dms.model.core.ModelHelper;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.interfaces.ForgotPasswordModel;
import com.valbetec.dms.model.retrofits.ResetPasswordRetrofit;
import com.valbetec.dms.pojos.BasicResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordModelImpl implements ForgotPasswordModel {
    @Override
    public void forgotPasswordOfUser(String loginName, final CallbackListener callbackListener) {
        if(!ModelHelper.getInstance().isNetworkConnected()) {
            callbackListener.onFailure("No Internet!");
            return;
        }
        // Only the login name is sent; the reply carries nothing beyond its header.
        ValbeTecRetrofit.getSdApiService(ResetPasswordRetrofit.class, false, false).resetPasswordOfUser(loginName).
                enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                        BasicResponse result = response.body();
                        if(result != null) {
                            if(result.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                callbackListener.onSuccess();
                            } else {
                                // A non-success code passes the server's own header message to the
                                // caller.
                                callbackListener.onFailure(result.getHeader().getMessage());
                            }
                        } else {
                            // A null body, as for a non-2xx status, gets a fixed text, since there
                            // is no header message.
                            callbackListener.onFailure("Couldn't reset password");
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {
                        // Network or conversion errors, where no response exists.
                        callbackListener.onFailure("Failed To Connect");
                    }
                });
    }
}
