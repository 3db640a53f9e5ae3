/*
 * Declares the login call, which posts the login name and password as form fields and reads the
 * reply as a LoginResponse.
 */
package com.valbetec.dms.model.retrofits;

import com.valbetec.dms.pojos.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginRetrofit {
    @FormUrlEncoded
    @POST("/server/user/api/v7/auth/login.json")
    Call<LoginResponse> loginUserWithCredentials(@Field("loginName") String loginName,
                                                 @Field("password") String password);
}
