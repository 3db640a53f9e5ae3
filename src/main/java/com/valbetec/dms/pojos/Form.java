/*
 * Generic wrapper that Gson writes as {"fields": [...]}. T is the field entry type, and the list
 * is kept as passed, not copied.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The filled fields of a task form, sent as JSON in the formData parameter when a task is
 * completed: {"fields": [...]}.
 */
public class Form<T> {

    @Expose
    @SerializedName("fields")
    private List<T> fields;

    public Form(List<T> fields) {
        this.fields = fields;
    }
}
