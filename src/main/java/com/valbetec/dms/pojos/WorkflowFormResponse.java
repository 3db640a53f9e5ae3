/*
 * Response model that extends BasicResponse with the JSON "Items" array, kept as raw Gson
 * JsonObjects so the caller interprets each item's fields.
 */
package com.valbetec.dms.pojos;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WorkflowFormResponse extends BasicResponse{
    @SerializedName("Items")
    @Expose
    private List<JsonObject> items;

    public List<JsonObject> getItems(){
        return items;
    }
}
