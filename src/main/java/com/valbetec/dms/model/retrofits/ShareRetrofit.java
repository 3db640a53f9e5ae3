/*
 * Declares share-link calls: reading a link's details and the received and sent link lists,
 * previewing a link, browsing a shared folder or file by key and password, and creating or
 * updating a link. Calls under the public API take the key and password as query parameters. A
 * null String or Integer value is left out of the request, while int values are always sent.
 */
package com.valbetec.dms.model.retrofits;

import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewResponse;
import com.valbetec.dms.pojos.ShareLink;
import com.valbetec.dms.pojos.ShareLinkResponse;
import com.valbetec.dms.pojos.StandardResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ShareRetrofit {

    @GET("/server/user/api/v7/share/linkGetDetails.json")
    Call<ShareLinkResponse> fetchLinkDetails(
            @Query("linkId") String linkId
    );

    /**
     * The received and sent lists take the same four container and paging filters and differ only
     * in path. Each filter is a String, so null omits it.
     */
    @GET("/server/user/api/v7/share/receivedLinks/list.json")
    Call<StandardResponse<ShareLink>> fetchReceivedLinks(
            @Query("containerType") String containerType,
            @Query("containerId") String containerId,
            @Query("page") String page,
            @Query("pageSize") String pageSize
    );

    @GET("/server/user/api/v7/share/sentLinks/list.json")
    Call<StandardResponse<ShareLink>> fetchSentLinks(
            @Query("containerType") String containerType,
            @Query("containerId") String containerId,
            @Query("page") String page,
            @Query("pageSize") String pageSize
    );

    @GET("/server/public/api/v7/share/link/preview.json")
    Call<ShareLinkResponse> fetchLinkPreview(
            @Query("key") String key,
            @Query("password") String password
    );

    /**
     * Page size is sent as "size" here but as "pageSize" in the link lists.
     */
    @GET("/server/public/api/v7/share/getFoldercontents.json")
    Call<StandardResponse<FileFolder>> fetchSharedFolderContents(
            @Query("folderId") String folderId,
            @Query("key") String key,
            @Query("password") String password,
            @Query("size") String size,
            @Query("page") String page,
            @Query("resourceType") String resourceType
    );

    @GET("/server/public/api/v7/share/preview.json")
    Call<PreviewResponse> fetchSharedFilePreview(
            @Query("fileId") String fileId,
            @Query("key") String key,
            @Query("password") String password
    );

    /**
     * resourceType is an int and always sent; containerType is an Integer and is dropped from the
     * query when null.
     */
    @GET("/server/user/api/v7/share/getLink.json")
    Call<ShareLinkResponse> generateShareLink(
            @Query("resourceId") String resourceId,
            @Query("resourceType") int resourceType,
            @Query("containerType") Integer containerType
    );

    /**
     * The two int fields are always in the body. A null linkId or expiryDate is dropped.
     */
    @FormUrlEncoded
    @POST("/server/user/api/v7/share/updateLink.json")
    Call<ShareLinkResponse> updateShareLink(
            @Field("linkId") String linkId,
            @Field("resourceType") int resourceType,
            @Field("allowDownload") int allowDownload,
            @Field("expiryDate") String expiryDate
    );
}
