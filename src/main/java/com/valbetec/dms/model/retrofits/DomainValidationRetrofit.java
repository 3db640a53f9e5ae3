/*
 * Declares one parameterless GET call whose reply is read as a BasicResponse.
 */
package com.valbetec.dms.model.retrofits;

import com.valbetec.dms.pojos.BasicResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface DomainValidationRetrofit {
    @GET("/server/common/api/v7/checkDomain.json")
    Call<BasicResponse> checkDomain();
}
