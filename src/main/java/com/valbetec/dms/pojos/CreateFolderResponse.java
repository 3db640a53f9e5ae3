/*
 * Adds the "Items" list beside the inherited header. The list is null when the reply lacks that
 * key.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to creating a folder; the new folder is the first entry of "Items".
 */
public class CreateFolderResponse extends BasicResponse {

    @Expose
    @SerializedName("Items")
    private List<FileFolder> items;

    public List<FileFolder> getItems() {
        return items;
    }
}
