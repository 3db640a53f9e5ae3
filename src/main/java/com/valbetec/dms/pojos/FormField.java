/*
 * Non-generic twin of Form, fixed to FormFieldItem entries. The constructor keeps the caller's
 * list itself, so later changes to that list show up when it is serialised.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The filled fields of a start form, sent as JSON in the formData parameter when a workflow is
 * started. Same shape as Form: {"fields": [...]}.
 */
public class FormField {

    @Expose
    @SerializedName("fields")
    private List<FormFieldItem> fields;

    public FormField(List<FormFieldItem> fields) {
        this.fields = fields;
    }
}
