/*
 * Describes one workflow form field as read from JSON and ties it to the Android view that renders
 * it. Raw string attributes become typed answers on demand: getFieldType and getFieldAccessType
 * map text to enums, getOptions and getCheckedItems split comma lists, and isRequired and
 * isSingleInputLookup test flag text. UI code attaches lookup items, the rendered View and a
 * FormMappingInterface later through setters. Validity, emptiness and the entered FormFieldItem
 * are then read back through that interface.
 */
package com.valbetec.dms.pojos;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WorkflowRequestBody {
    @SerializedName("criteria")
    @Expose
    private String criteria;
    /**
     * Accepts either "id" or "fieldReferenceId" on input, so both key styles map here;
     * serialization writes "id".
     */
    @SerializedName(value = "id", alternate = {"fieldReferenceId"})
    @Expose
    private String id;
    /**
     * An int, so a missing decScale deserializes to 0.
     */
    @SerializedName("decScale")
    @Expose
    private int decimalScale;
    @SerializedName("defaultValue")
    @Expose
    private String defaultValue;
    @SerializedName("displayOrder")
    @Expose
    private String displayOrder;
    @SerializedName("fieldAccessType")
    @Expose
    private String fieldAccessType;
    @SerializedName("fieldSize")
    @Expose
    private String fieldSize;
    @SerializedName(value = "fieldType")
    @Expose
    private String fieldType;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("instructions")
    @Expose
    private String instructions;
    @SerializedName("isRequired")
    @Expose
    private String isRequired;
    @SerializedName("label1")
    @Expose
    private String labelOne;
    @SerializedName("label2")
    @Expose
    private String labelTwo;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    /**
     * Filled through setLookUpItems; unlike the fields around it, it carries no Gson annotations.
     */
    private List<LookUpItem> lookUpItems;
    @SerializedName("maxValue")
    @Expose
    private String maxValue;
    @SerializedName("minValue")
    @Expose
    private String minValue;
    /**
     * Read from "name" or "fieldName" and returned by getTitle.
     */
    @SerializedName(value = "name", alternate = "fieldName")
    @Expose
    private String name;
    @SerializedName("objectType")
    @Expose
    private String objectType;
    @SerializedName("options")
    @Expose
    private String options;
    @SerializedName("selectionType")
    @Expose
    private String selectionType;
    @SerializedName("taskFormMapId")
    @Expose
    private String taskFormMapId;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("variable")
    @Expose
    private String variable;
    @SerializedName("variablevalue")
    @Expose
    private String variablevalue;
    /**
     * transient, so Gson skips the Android view when converting this object to or from JSON.
     */
    private transient View formFieldView;
    /**
     * Starts at -1, which getMaxFileCount returns when the JSON has no maxNumFiles; the class has
     * a default constructor, so Gson runs this initializer before reading fields.
     */
    @SerializedName("maxNumFiles")
    @Expose
    private int maxNumFiles = -1;
    /**
     * Link to the component that edits this field; while it is null, getFormField returns null.
     */
    private FormMappingInterface formMappingInterface;


    public String getId() {
        return id;
    }

    /**
     * Matches the raw fieldType text exactly and case-sensitively, so "Date" instead of "DATE"
     * gives null, as does any unlisted text. A missing fieldType makes the switch throw
     * NullPointerException, because switching on a null String does.
     */
    public FieldType getFieldType() {
        switch (fieldType) {
            case "SECTION":
                return FieldType.SECTION;
            case "NAME":
                return FieldType.NAME;
            case "CHECK_BOX":
                return FieldType.CHECK_BOX;
            case "PHONE_NUMBER":
                return FieldType.PHONE_NUMBER;
            case "FILE":
                return FieldType.FILE;
            case "EMAIL":
                return FieldType.EMAIL;
            case "DATE":
                return FieldType.DATE;
            case "SINGLE_LINE":
                return FieldType.SINGLE_LINE;
            case "RADIO":
                return FieldType.RADIO;
            case "DECIMAL":
                return FieldType.DECIMAL;
            case "NUMBER":
                return FieldType.NUMBER;
            case "DATE_RANGE":
                return FieldType.DATE_RANGE;
            case "DROP_DOWN":
                return FieldType.DROP_DOWN;
            case "MULTI_LINE":
                return FieldType.MULTI_LINE;
            case "COMMENTS":
                return FieldType.COMMENTS;
            case "FORMULA":
                return FieldType.FORMULA;
            case "LOOKUP":
                return FieldType.LOOKUP;
            case "CUSTOM":
                return FieldType.CUSTOM;
            default:
                return null;
        }
    }

    public String getTitle() {
        return name;
    }

    public String getTaskFormMapId() {
        return taskFormMapId;
    }

    public String getVariable() {
        return variable;
    }

    /**
     * Splits on commas without trimming, so "Red, Blue" gives "Red" and " Blue", and String.split
     * drops trailing empty entries. Returns null rather than an empty array when options is
     * absent.
     */
    public String[] getOptions() {
        if (options == null) {
            return null;
        }
        return options.split(",");
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getValue() {
        return value;
    }

    public String getVariableValue() {
        return variablevalue;
    }

    /**
     * Applies the same comma split to value, returning each selected entry; null when no value was
     * sent.
     */
    public String[] getCheckedItems() {
        if (getValue() == null)
            return null;
        return (getValue()).split(",");
    }

    /**
     * True only for the exact text "true"; "TRUE", "1" or a missing flag all count as not
     * required.
     */
    public boolean isRequired() {
        return isRequired != null && isRequired.equals("true");
    }

    public String getLabelOne() {
        return labelOne;
    }

    public String getLabelTwo() {
        return labelTwo;
    }

    public int getDecimalScale() {
        return decimalScale;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public int getMaxFileCount() {
        return maxNumFiles;
    }

    public void setLookUpItems(List<LookUpItem> lookUpItems) {
        this.lookUpItems = lookUpItems;
    }

    public List<LookUpItem> getLookUpItems() {
        return lookUpItems;
    }

    /**
     * Case-insensitive, so "single" and "SINGLE" both count; any other or missing selectionType
     * gives false.
     */
    public boolean isSingleInputLookup() {
        return selectionType != null && selectionType.equalsIgnoreCase("Single");
    }

    public String getCriteria() {
        return criteria;
    }

    public View getView() {
        return formFieldView;
    }

    public void setView(View formFieldView) {
        this.formFieldView = formFieldView;
    }

    /**
     * A missing value defaults to READABLE, while unrecognised text falls to HIDDEN, so a variant
     * such as "Editable" hides the field instead of showing it.
     */
    public FieldAccessType getFieldAccessType() {
        if (fieldAccessType == null)
            return FieldAccessType.READABLE;

        switch (fieldAccessType) {
            case "READABLE":
                return FieldAccessType.READABLE;
            case "HIDDEN":
                return FieldAccessType.HIDDEN;
            case "EDITABLE":
                return FieldAccessType.EDITABLE;
            default:
                return FieldAccessType.HIDDEN;
        }
    }

    public void setVariableValue(String variableValue){
        this.variablevalue = variableValue;
    }

    /**
     * Stores the enum name, so the value comes back unchanged through getFieldAccessType; passing
     * null throws NullPointerException.
     */
    public void setFieldAccessType(FieldAccessType fieldAccessType) {
        this.fieldAccessType = fieldAccessType.name();
    }

    public String getInstructions() {
        return instructions;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public FormFieldItem getFormField() {
        if (formMappingInterface == null)
            return null;
        return formMappingInterface.getFormField();
    }

    /**
     * With no interface attached, this and isEmpty both report true, so a field never bound to a
     * component passes validation and counts as empty.
     */
    public boolean isValidEntry() {
        return formMappingInterface == null || formMappingInterface.isValidEntry();
    }

    public boolean isEmpty() {
        return formMappingInterface == null || formMappingInterface.isEmpty();
    }

    public void setFormMappingInterface(final FormMappingInterface formMappingInterface) {
        this.formMappingInterface = formMappingInterface;
    }

    /**
     * Lets the component that edits a field report its current entry, validity and emptiness back
     * to this model.
     */
    public interface FormMappingInterface {
        FormFieldItem getFormField();
        boolean isValidEntry();
        boolean isEmpty();
    }

    public enum FieldType {
        SECTION,
        NAME,
        CHECK_BOX,
        PHONE_NUMBER,
        FILE,
        EMAIL,
        DATE,
        SINGLE_LINE,
        RADIO,
        DECIMAL,
        NUMBER,
        DATE_RANGE,
        DROP_DOWN,
        MULTI_LINE,
        COMMENTS,
        FORMULA,
        LOOKUP,
        CUSTOM

    }

    public enum FieldAccessType{
        EDITABLE,
        READABLE,
        HIDDEN
    }
}
