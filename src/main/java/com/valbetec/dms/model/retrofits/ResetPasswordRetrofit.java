/*
 * Declares one form-encoded post that carries only a login name, sent under the public API rather
 * than the user API.
 */
package com.valbetec.dms.model.retrofits;

import com.valbetec.dms.pojos.BasicResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ResetPasswordRetrofit {
    @FormUrlEncoded
    @POST("/server/public/api/v7/forgotPassword.json")
    Call<BasicResponse> resetPasswordOfUser(@Field("loginName") String loginName);
}
