/*
 * Fetches lists of sent and received share links, and the details of a single link, from the
 * server. Each request runs asynchronously through a Retrofit service built by ValbeTecRetrofit,
 * and each method returns before the reply arrives. All three methods sort the outcome the same
 * way: a success code in the header goes to onSuccess with the data, any other header code goes to
 * onFailure with the server's message, a missing body becomes "Failed To Connect", and a transport
 * failure becomes "No Internet!". No state is kept between calls.
 */
package com.valbetec.dms.model;

import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.listeners.ShareLinkListener;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.interfaces.ShareModel;
import com.valbetec.dms.model.retrofits.ShareRetrofit;
import com.valbetec.dms.pojos.ShareLink;
import com.valbetec.dms.pojos.ShareLinkResponse;
import com.valbetec.dms.pojos.StandardResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareModelImpl implements ShareModel {

    @Override
    public void fetchSentLinks(String containerType, String containerId, int page, int pageSize, ListCallbackListener<ShareLink> listener) {

        // Page and size travel as decimal strings, so page 2 with size 20 is sent as "2" and "20".
        ValbeTecRetrofit.getSdApiService(ShareRetrofit.class, true, true).fetchSentLinks(containerType, containerId, String.valueOf(page), String.valueOf(pageSize)).enqueue(new Callback<StandardResponse<ShareLink>>() {
            @Override
            public void onResponse(Call<StandardResponse<ShareLink>> call, Response<StandardResponse<ShareLink>> response) {
                StandardResponse<ShareLink> standardResponse = response.body();
                // Retrofit gives a null body for non-2xx HTTP replies, so an HTTP error status
                // ends in the "Failed To Connect" branch rather than the header-message branch.
                if (standardResponse != null && standardResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                    // Items, current page and total pages are passed straight from the response
                    // body, and the fourth argument is always 0.
                    listener.onSuccess(standardResponse.getBody().getItems(), standardResponse.getBody().getCurrentPage(), standardResponse.getBody().getTotalNumPages(), 0);
                } else if (standardResponse != null) {
                    listener.onFailure(standardResponse.getHeader().getMessage());
                } else {
                    listener.onFailure("Failed To Connect");
                }
            }

            @Override
            public void onFailure(Call<StandardResponse<ShareLink>> call, Throwable throwable) {
                // The throwable is not inspected, so every transport or conversion failure is
                // reported with the same text.
                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void fetchReceivedLinks(String containerType, String containerId, int page, int pageSize, ListCallbackListener<ShareLink> listener) {

        // Mirrors fetchSentLinks, with the same parameters and outcome mapping, but calls the
        // received-links request.
        ValbeTecRetrofit.getSdApiService(ShareRetrofit.class, true, true).fetchReceivedLinks(containerType, containerId, String.valueOf(page), String.valueOf(pageSize)).enqueue(new Callback<StandardResponse<ShareLink>>() {
            @Override
            public void onResponse(Call<StandardResponse<ShareLink>> call, Response<StandardResponse<ShareLink>> response) {
                StandardResponse<ShareLink> standardResponse = response.body();
                if (standardResponse != null && standardResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                    listener.onSuccess(standardResponse.getBody().getItems(), standardResponse.getBody().getCurrentPage(), standardResponse.getBody().getTotalNumPages(), 0);
                } else if (standardResponse != null) {
                    listener.onFailure(standardResponse.getHeader().getMessage());
                } else {
                    listener.onFailure("Failed To Connect");
                }
            }

            @Override
            public void onFailure(Call<StandardResponse<ShareLink>> call, Throwable throwable) {
                listener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void getLinkDetails(String linkKey, ShareLinkListener listener) {

        // Looks a link up by its key alone; no container type or id is sent with this request.
        ValbeTecRetrofit.getSdApiService(ShareRetrofit.class, true, true).fetchLinkDetails(linkKey).enqueue(new Callback<ShareLinkResponse>() {
            @Override
            public void onResponse(Call<ShareLinkResponse> call, Response<ShareLinkResponse> response) {
                ShareLinkResponse linkResponse = response.body();

                if (linkResponse != null && linkResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                    // Only the link object is handed on; the rest of the response is dropped.
                    listener.onSuccess(linkResponse.getLink());
                } else if (linkResponse != null) {
                    listener.onFailure(linkResponse.getHeader().getMessage());
                } else {
                    listener.onFailure("Failed To Connect");
                }
            }

            @Override
            public void onFailure(Call<ShareLinkResponse> call, Throwable throwable) {
                listener.onFailure("No Internet!");
            }
        });
    }
}
