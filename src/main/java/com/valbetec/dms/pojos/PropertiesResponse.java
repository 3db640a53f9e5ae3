/*
 * Response whose "Items" JSON array becomes a list of FileFolderProperty; getItems returns null
 * when the key is absent.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PropertiesResponse extends BasicResponse {

    @Expose
    @SerializedName("Items")
    private List<FileFolderProperty> items = null;

    public List<FileFolderProperty> getItems() {
        return items;
    }
}
