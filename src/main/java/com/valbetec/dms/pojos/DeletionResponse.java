/*
 * Adds the failed-item list to what BasicResponse parses, so one Gson pass reads both.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to a delete. When the header is not SD200, "Items" lists the objects that failed, each
 * with its own error code and message.
 */
public class DeletionResponse extends BasicResponse {

    @Expose
    @SerializedName("Items")
    private List<DeletedObject> items;

    /**
     * Null when the reply carries no "Items" key.
     */
    public List<DeletedObject> getItems() {
        return items;
    }
}
