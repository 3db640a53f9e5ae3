/*
 * Gson fills code and message from the reply's "Header" object. The class only exposes them and
 * leaves the comparison with "SD200" to its callers.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Outcome of a server call, sent under "Header" in every reply. "SD200" is success; any other
 * code comes with a message meant for the user.
 */
public class Header {

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("message")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
