/*
 * Read-only holder for one failure entry: Gson fills both fields from the entry's JSON, and the
 * getters only return them.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The result for one file or folder of a delete request that did not fully succeed.
 */
public class DeletedObject {

    /**
     * Stays null when the entry omits the key.
     */
    @Expose
    @SerializedName("errorCode")
    private String errorCode;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
