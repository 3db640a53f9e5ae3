package com.valbetec.dms.model.retrofits;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ListingRetrofit {
    /**
     * The endpoint is chosen at call time, and the reply stays untyped JSON. The path is passed
     * as encoded, so its slashes stay path separators.
     */
    @GET("{api}")
    Call<JsonElement> fetch(@Path(value = "api", encoded = true) String api,
                            @QueryMap Map<String, String> queryMap) ;
}
