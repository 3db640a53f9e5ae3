/*
 * Read-only record that Gson fills from one properties reply. There are no setters, so the dialogs
 * show exactly what the server sent. Values are kept as strings, so a missing key comes through as
 * null instead of a default number; only the primitive folder flag falls back to false.
 * metaClassId and metaProperties work as a pair: the class named by the id gives meaning to the
 * field ids inside the JSON string, which has to be parsed separately.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Properties of one file or folder, shown in the properties and meta-properties dialogs. Every
 * value but the folder flag is kept as the raw string, counts included; a null value hides its
 * row.
 */
public class FileFolderProperty {

    /**
     * Decides whether the folder counts or the page count apply. An absent key reads as false, so
     * the record is then taken as a file.
     */
    @Expose
    @SerializedName("folder")
    private boolean folder;

    /**
     * Display text, shown as it is (e.g. "12 KB").
     */
    @Expose
    @SerializedName("size")
    private String size;

    /**
     * Path of the item inside its container. For My Files and the share space the first path
     * segment (the owner) is not shown, so those paths need at least two '/'.
     */
    @Expose
    @SerializedName("clientPath")
    private String clientPath;

    @Expose
    @SerializedName("createdDate")
    private String createdDate;

    /**
     * First and last names arrive separately and either may be null; joining them for display is
     * left to the caller.
     */
    @Expose
    @SerializedName("createdByFirstName")
    private String createdByFirstName;

    @Expose
    @SerializedName("createdByLastName")
    private String createdByLastName;

    @Expose
    @SerializedName("modifiedDate")
    private String modifiedDate;

    @Expose
    @SerializedName("modifiedByFirstName")
    private String modifiedByFirstName;

    @Expose
    @SerializedName("modifiedByLastName")
    private String modifiedByLastName;

    /**
     * Folders only; fileCount and folderCount are parsed as ints when shown.
     */
    @Expose
    @SerializedName("fileCount")
    private String fileCount;

    /**
     * Raw text like fileCount. A non-numeric value makes an int parse such as Integer.parseInt
     * throw NumberFormatException.
     */
    @Expose
    @SerializedName("folderCount")
    private String folderCount;

    /**
     * Files only; parsed as an int when shown.
     */
    @Expose
    @SerializedName("pageCount")
    private String pageCount;

    @Expose
    @SerializedName("revisionCount")
    private String revisionCount;

    /**
     * Id of the meta class whose fields describe metaProperties.
     */
    @Expose
    @SerializedName("metaClassId")
    private String metaClassId;

    /**
     * A JSON object written as a string, mapping each meta field id to its value.
     */
    @Expose
    @SerializedName("metaProperties")
    private String metaProperties;

    public boolean isFolder() {
        return folder;
    }

    public String getSize() {
        return size;
    }

    /**
     * Returns the whole stored path; dropping the owner segment is left to the caller.
     */
    public String getClientPath() {
        return clientPath;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getCreatedByFirstName() {
        return createdByFirstName;
    }

    public String getCreatedByLastName() {
        return createdByLastName;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getModifiedByFirstName() {
        return modifiedByFirstName;
    }

    public String getModifiedByLastName() {
        return modifiedByLastName;
    }

    public String getFileCount() {
        return fileCount;
    }

    public String getFolderCount() {
        return folderCount;
    }

    public String getPageCount() {
        return pageCount;
    }

    public String getRevisionCount() {
        return revisionCount;
    }

    public String getMetaClassId() {
        return metaClassId;
    }

    /**
     * Returned unparsed; its keys only make sense against the fields of the meta class named by
     * getMetaClassId.
     */
    public String getMetaProperties() {
        return metaProperties;
    }
}
