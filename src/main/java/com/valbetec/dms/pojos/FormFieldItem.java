/*
 * Built only through Builder, since the constructor is private. The Builder copies the field's
 * identity from a WorkflowRequestBody. The with* calls add whichever value kind the field uses.
 * build then copies everything into an item that has no getters or setters, so Gson reads its
 * fields only when it serialises the item.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The value entered in one form field, named by the field it belongs to. A field sends one of:
 * variableValue (most types), fileList (FILE: ids of the attached files) or firstName and
 * lastName (NAME). Gson leaves out what is null.
 */
public class FormFieldItem {

    /**
     * The field's id (its fieldReferenceId).
     */
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("variable")
    private String variable;

    /**
     * Holds the FieldType constant's name() as text, or null when the body had no type.
     */
    @Expose
    @SerializedName("fieldType")
    private String fieldType;

    @Expose
    @SerializedName("variableValue")
    private String variableValue;

    /**
     * The same list object that was passed to withFileList, not a copy.
     */
    @Expose
    @SerializedName("fileList")
    private List<String> fileList;

    @Expose
    @SerializedName("firstName")
    private String firstName;

    @Expose
    @SerializedName("lastName")
    private String lastName;

    /**
     * Copies each Builder value once, so changing the Builder afterwards does not alter an item
     * already built. fileList is the exception: the list object itself is shared.
     */
    private FormFieldItem(Builder builder) {
        this.id = builder.id;
        this.variable = builder.variable;
        this.fieldType = builder.fieldType;
        this.variableValue = builder.variableValue;
        this.fileList = builder.fileList;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
    }

    /**
     * Starts from the field's identity (id, variable, type) and takes the entered value through
     * the with* calls.
     */
    public static class Builder {
        private String id;
        private String variable;
        private String fieldType;
        private String variableValue;
        private List<String> fileList;
        private String firstName;
        private String lastName;

        /**
         * Takes only the identity from the body. The value fields start null, so a value kind the
         * caller never sets does not appear in the JSON.
         */
        public Builder(WorkflowRequestBody body) {
            this.id = body.getId();
            this.variable = body.getVariable();
            WorkflowRequestBody.FieldType type = body.getFieldType();
            // Guarded because name() on a null type would throw a NullPointerException.
            this.fieldType = type == null ? null : type.name();
        }

        /**
         * Each with* returns this so calls chain; calling the same one twice keeps the last value.
         */
        public Builder withVariableValue(String variableValue) {
            this.variableValue = variableValue;
            return this;
        }

        public Builder withFileList(List<String> fileList) {
            this.fileList = fileList;
            return this;
        }

        public Builder withFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder withLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new item from the Builder's current
         * values.
         */
        public FormFieldItem build() {
            return new FormFieldItem(this);
        }
    }
}
