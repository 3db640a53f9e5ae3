/*
 * Generic BasicResponse whose "Items" JSON array becomes a list of T, read back by getItems.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimpleListResponse<T> extends BasicResponse {
    @SerializedName("Items")
    List<T> items;

    public List<T> getItems() {
        return items;
    }
}
