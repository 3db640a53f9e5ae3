/*
 * Response whose "Items" JSON array becomes a list of PreviewInfo, returned unchanged by getItems.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PreviewResponse extends BasicResponse {

    @SerializedName("Items")
    private List<PreviewInfo> items;

    public List<PreviewInfo> getItems() {
        return items;
    }
}
