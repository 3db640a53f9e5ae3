/*
 * Holds one recipient of a query as Gson reads it from JSON; unlike QueryMessage it does not
 * extend ListItem, and only its login name and first and last names have getters.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QueryRecipient {
    @Expose
    @SerializedName("objectType")
    private String objectType;

    @Expose
    @SerializedName("recipientUserId")
    private String recipientUserId;

    @Expose
    @SerializedName("recipientUserLoginName")
    private String recipientUserLoginName;

    @Expose
    @SerializedName("recipientUserEmailId")
    private String recipientUserEmailId;

    @Expose
    @SerializedName("recipientUserFirstName")
    private String recipientUserFirstName;

    @Expose
    @SerializedName("recipientUserLastName")
    private String recipientUserLastName;

    /**
     * Each getter returns its field unchanged, which is null when the JSON lacks that key.
     */
    public String getRecipientUserFirstName() {
        return recipientUserFirstName;
    }

    public String getRecipientUserLastName() {
        return recipientUserLastName;
    }

    public String getRecipientUserLoginName() {
        return recipientUserLoginName;
    }
}
