/*
 * Declares the logout call; the user id is a primitive int, so it is always sent.
 */
package com.valbetec.dms.model.retrofits;

import com.valbetec.dms.pojos.BasicResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LogoutRetrofit {
    @FormUrlEncoded
    @POST("/server/user/api/v7/auth/logout.json")
    Call<BasicResponse> logoutUser(@Field("userId") int userId);
}
