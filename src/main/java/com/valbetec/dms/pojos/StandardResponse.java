/*
 * Adds the typed "Body" to what BasicResponse parses. T is erased at run time, which is why the
 * item type has to come from a TypeToken.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply holding one page of a list under "Body". Parse it with a TypeToken naming the item type,
 * otherwise Gson fills the page with maps.
 */
public class StandardResponse<T> extends BasicResponse {

    /**
     * Null when the reply had no "Body", as failure replies usually do.
     */
    @Expose
    @SerializedName("Body")
    private Body<T> body;

    public Body<T> getBody() {
        return body;
    }
}
