/*
 * Gson fills id and name from a department entry. As a ListItem it feeds the generic list, and its
 * subtitles stay null here.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A department the user can open. The id is kept as text and parsed to an int when the
 * department's files are opened, so it must be a decimal number.
 */
public class Department extends ListItem {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The row shows the department name.
     */
    @Override
    public String getTitle() {
        // Goes through getName rather than the field, so an override of getName also changes the
        // row.
        return getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
