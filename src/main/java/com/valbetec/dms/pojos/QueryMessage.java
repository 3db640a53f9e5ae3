/*
 * Holds one query message as Gson reads it from JSON, and exposes the message text, its sender's
 * names, the creation date and the workflow process it belongs to. It extends ListItem, but only
 * some fields have getters; the rest are filled by Gson and kept as raw strings.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QueryMessage extends ListItem {

    @Expose
    @SerializedName("objectType")
    private String objectType;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("createdById")
    private String createdById;

    @Expose
    @SerializedName("createdByEmailId")
    private String createdByEmailId;

    @Expose
    @SerializedName("createdDate")
    private String createdDate;

    @Expose
    @SerializedName("createdByFirstName")
    private String createdByFirstName;

    @Expose
    @SerializedName("createdByLoginName")
    private String createdByLoginName;

    @Expose
    @SerializedName("createdByLastName")
    private String createdByLastName;

    @Expose
    @SerializedName("readStatus")
    private String readStatus;

    @Expose
    @SerializedName("replyCount")
    private String replyCount;

    @Expose
    @SerializedName("unreadCount")
    private String unreadCount;

    @Expose
    @SerializedName("wkfProcessDefId")
    private String wkfProcessDefId;

    @Expose
    @SerializedName("wkfProcessInstanceId")
    private String wkfProcessInstanceId;

    /**
     * The JSON key is spelled "wkfProcssName", so the payload must use that exact spelling for the
     * field to be filled.
     */
    @Expose
    @SerializedName("wkfProcssName")
    private String wkfProcssName;

    @Expose
    @SerializedName("wkfProcessInstanceName")
    private String wkfProcessInstanceName;

    public String getMessage() {
        return message;
    }

    /**
     * The message creator's names: the sender of the message.
     */
    public String getCreatedByLoginName() {
        return createdByLoginName;
    }

    public String getCreatedByFirstName() {
        return createdByFirstName;
    }

    public String getCreatedByLastName() {
        return createdByLastName;
    }

    public String getWkfProcessInstanceName() {
        return wkfProcessInstanceName;
    }

    /**
     * The getter's name is spelled out in full while it returns wkfProcssName, the field bound to
     * the shorter key.
     */
    public String getWkfProcessName() {
        return wkfProcssName;
    }

    /**
     * Returns the date text as received; no parsing or formatting happens here.
     */
    public String getCreatedDate() {
        return createdDate;
    }
}
