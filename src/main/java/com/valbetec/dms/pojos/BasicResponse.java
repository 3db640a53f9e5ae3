/*
 * Gson fills the header from the "Header" key. Subclasses add their own keys beside it, so one
 * parse gives both the header and the payload.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reply that carries only its header, and the base of every reply that carries more. Callers
 * read getHeader() without a null check, so every reply has to hold "Header".
 */
public class BasicResponse {

    @Expose
    @SerializedName("Header")
    private Header header;

    public Header getHeader() {
        return header;
    }
}
