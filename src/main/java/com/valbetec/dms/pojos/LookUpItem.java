/*
 * Read-only pair that Gson fills from a lookup entry. The display text and the value can differ,
 * so the form must send getFieldValue, not the text shown.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One choice a lookup field offers: the text shown to the user and the value sent in the form.
 * Serializable because the lookup field keeps its chosen tokens across state saves.
 */
public class LookUpItem implements Serializable {

    @Expose
    @SerializedName("displayValue")
    private String displayValue;

    @Expose
    @SerializedName("fieldValue")
    private String fieldValue;

    public String getDisplayValue() {
        return displayValue;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    /**
     * The suggestion list shows, and filters on, this text.
     */
    @Override
    public String toString() {
        // Returns null when the entry had no displayValue.
        return displayValue;
    }
}
