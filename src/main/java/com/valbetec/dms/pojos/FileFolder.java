/*
 * Gson builds one instance per entry of a listing, search or favourites reply, and the generic
 * list shows it as a ListItem. It does not override the row texts, so they return null here. After
 * parsing, only the setters change it; they touch this local copy and never call the server.
 * updateObjectType has to run before the item is matched against files kept offline, because the
 * reply's objectType is replaced by a value derived from the container type.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valbetec.dms.Constants.FileFolderType;

/**
 * A file or folder of a container (project, department, my files, share space or backup), as the
 * listing, search and favourites calls return it. Ids and dates stay raw strings; dates use
 * yyyy-MM-dd'T'HH:mm:ss.
 */
public class FileFolder extends ListItem {

    /**
     * Parsed to an int when a folder is opened or a favourite is toggled, so it must be a decimal
     * number.
     */
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * False when the key is absent, as Gson leaves a missing boolean at its default.
     */
    @Expose
    @SerializedName("folder")
    private boolean folder;

    /**
     * False when absent, like folder; setFavorite changes only this copy and tells the server
     * nothing.
     */
    @Expose
    @SerializedName("favorite")
    private boolean favorite;

    /**
     * Id of the folder holding this one; null at the container's root.
     */
    @Expose
    @SerializedName("parentId")
    private String parentId;

    /**
     * Id of the project, department, backup or share the item belongs to.
     */
    @Expose
    @SerializedName("containerId")
    private String containerId;

    /**
     * Together with id and containerId this identifies a file kept offline. The list screens set
     * it from the container type through updateObjectType before any offline lookup.
     */
    @Expose
    @SerializedName("objectType")
    private String objectType;

    /**
     * Display text, shown as it is (e.g. "12 KB").
     */
    @Expose
    @SerializedName("size")
    private String size;

    /**
     * The dates are raw text in the class's date pattern; setCreatedDate stores whatever string it
     * gets without checking that pattern.
     */
    @Expose
    @SerializedName("createdDate")
    private String createdDate;

    @Expose
    @SerializedName("modifiedDate")
    private String modifiedDate;

    /**
     * Set only for items in a recycle bin.
     */
    @Expose
    @SerializedName("deletedDate")
    private String deletedDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Setting null marks the item as sitting at its container's root.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getObjectType() {
        return objectType;
    }

    /**
     * Sets the object type to the container type's name, the same value PreviewInfo.getObjectType
     * gives for a preview fetched for that container. Partner project files count as project
     * files, as their previews do.
     */
    public void updateObjectType(FileFolderType fileFolderType) {
        // An enum constant is compared with ==. A null type passes this test and then fails at
        // name() below with a NullPointerException, so the argument must not be null.
        if (fileFolderType == FileFolderType.PARTNER_PROJECT_FILE) {
            this.objectType = FileFolderType.PROJECT_FILE.name();
        } else {
            // E.g. DEPARTMENT_FILE sets "DEPARTMENT_FILE", which is what PreviewInfo.getObjectType
            // gives for the tag "DEPT", so the two sides match in the offline lookup.
            this.objectType = fileFolderType.name();
        }
    }

    public String getSize() {
        return size;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getDeletedDate() {
        return deletedDate;
    }
}
