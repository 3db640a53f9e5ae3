/*
 * Gson model of workflow request header settings: whether the request name may be edited, and the
 * template expression used for it.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkflowRequestHeader {
    @SerializedName("objectType")
    @Expose
    private String objectType;
    @SerializedName("requestNameEditEnabled")
    @Expose
    private String requestNameEditEnabled;
    @SerializedName("requestNameTemplateExpression")
    @Expose
    private String requestNameTemplateExpression;

    public String getRequestNameEditEnabled(){
        return requestNameEditEnabled;
    }

    public String getRequestNameTemplateExpression(){
        return requestNameTemplateExpression;
    }

    /**
     * Only the exact text "true" enables editing; null or any other text, including "True", leaves
     * the title fixed.
     */
    public boolean isTitleEditable(){
        return (getRequestNameEditEnabled() != null && getRequestNameEditEnabled().equals("true"));
    }
}
