/*
 * A FileFolder with three extra JSON-bound text fields, the document name, permission value and
 * locked status, which have no accessors in this class.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProjectFileFolder extends FileFolder {

    @Expose
    @SerializedName("documentName")
    private String documentName;

    @Expose
    @SerializedName("permissionValue")
    private String permissionValue;

    @Expose
    @SerializedName("lockedStatus")
    private String lockedStatus;
}
