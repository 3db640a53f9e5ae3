/*
 * Parsed by Gson from the keys "variable" and "value". It has no setters, so its values come only
 * from parsing.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A value a lookup choice fills into another field of the form, named by that field's variable.
 */
public class AutoLookUpItem {

    @Expose
    @SerializedName("variable")
    private String variable;

    @Expose
    @SerializedName("value")
    private String value;

    public String getVariable() {
        return variable;
    }

    public String getValue() {
        return value;
    }
}
