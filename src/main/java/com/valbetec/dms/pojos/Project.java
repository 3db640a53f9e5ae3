/*
 * Holds one project record as Gson reads it from JSON, and supplies the three display strings that
 * ListItem asks for. Every field is a String bound to a JSON key by @SerializedName, so numbers,
 * flags and dates arrive as raw text and are never parsed here. getTitle, getSubtitle and
 * getAnotherSubtitle build their output from projectName, the owner's two names and endDate. Each
 * setter returns the same instance, so a Project can be filled by a chain of calls such as new
 * Project().setProjectId(a).setProjectName(b).
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Extends ListItem and overrides its getTitle, getSubtitle and getAnotherSubtitle below, so a
 * Project can appear wherever a ListItem is expected.
 */
public class Project extends ListItem {
    @Expose
    @SerializedName("objectType")
    private String objectType;

    @Expose
    @SerializedName("projectId")
    private String projectId;

    @Expose
    @SerializedName("projectName")
    private String projectName;

    @Expose
    @SerializedName("projectStatus")
    private String projectStatus;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("ownerId")
    private String ownerId;

    @Expose
    @SerializedName("ownerLoginName")
    private String ownerLoginName;

    @Expose
    @SerializedName("ownerFirstName")
    private String ownerFirstName;

    @Expose
    @SerializedName("ownerLastName")
    private String ownerLastName;

    /**
     * startDate, endDate and createdDate stay as the server's date text with no format assumed, so
     * comparing or sorting them as dates needs the caller to parse them first.
     */
    @Expose
    @SerializedName("startDate")
    private String startDate;

    /**
     * Kept as text like the other flag, isDepartmentLevel, so a caller testing it must compare
     * strings rather than read a boolean.
     */
    @Expose
    @SerializedName("isFrozen")
    private String isFrozen;

    @Expose
    @SerializedName("endDate")
    private String endDate;

    /**
     * The created-by group (id, date, login, first and last names) is kept as separate fields;
     * unlike the owner's names, no method here joins them into one name.
     */
    @Expose
    @SerializedName("createdBy")
    private String createdBy;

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
    @SerializedName("userRoleValue")
    private String userRoleValue;

    @Expose
    @SerializedName("isDepartmentLevel")
    private String isDepartmentLevel;

    @Expose
    @SerializedName("rootFolderId")
    private String rootFolderId;

    @Expose
    @SerializedName("rootFolderPermission")
    private String rootFolderPermission;

    @Expose
    @SerializedName("scheduleStatus")
    private String scheduleStatus;

    @Expose
    @SerializedName("projectTypeId")
    private String projectTypeId;

    @Expose
    @SerializedName("projectType")
    private String projectType;

    @Expose
    @SerializedName("projectCode")
    private String projectCode;

    /**
     * quota, usage and alertPercent are held as Strings, so any arithmetic on them needs parsing
     * first, and an absent key leaves the field null.
     */
    @Expose
    @SerializedName("quota")
    private String quota;

    @Expose
    @SerializedName("usage")
    private String usage;

    @Expose
    @SerializedName("alertPercent")
    private String alertPercent;

    /**
     * This key contains spaces and capitals, unlike the camelCase keys around it; Gson fills the
     * field only if the JSON uses exactly "Last modified by".
     */
    @Expose
    @SerializedName("Last modified by")
    private String lastModifiedBy;

    /**
     * The modified-by name fields use camelCase keys while lastModifiedBy and lastModifiedDate use
     * spaced keys, so a payload may fill one group without the other.
     */
    @Expose
    @SerializedName("modifiedByFirstName")
    private String modifiedByFirstName;

    @Expose
    @SerializedName("modifiedByLoginName")
    private String modifiedByLoginName;

    @Expose
    @SerializedName("modifiedByLastName")
    private String modifiedByLastName;

    /**
     * Same spaced key style as lastModifiedBy: the JSON must carry the literal key "Last modified
     * Date" for this field to be filled.
     */
    @Expose
    @SerializedName("Last modified Date")
    private String lastModifiedDate;

    /**
     * The list title is the project name unchanged, so a record without projectName gives a null
     * title.
     */
    @Override
    public String getTitle() {
        return getProjectName();
    }

    /**
     * Joins the owner's first and last names with one space; Java string concatenation turns a
     * null part into the text "null", so ownerFirstName "Ana" with no last name gives "Ana null".
     */
    @Override
    public String getSubtitle() {
        return getOwnerFirstName() + " " + getOwnerLastName();
    }

    /**
     * The second subtitle is the endDate text as received, with no date formatting applied.
     */
    @Override
    public String getAnotherSubtitle() {
        return getEndDate();
    }

    public String getObjectType() {
        return objectType;
    }

    /**
     * Setters return this rather than void so several can be chained in one expression; each one
     * only assigns its field.
     */
    public Project setObjectType(String objectType) {
        this.objectType = objectType;
        return this;
    }

    public String getProjectId() {
        return projectId;
    }

    public Project setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Also changes getTitle, which reads this field on every call.
     */
    public Project setProjectName(String projectName) {
        this.projectName = projectName;
        return this;
    }

    public String getProjectStatus() {
        return projectStatus;
    }

    public Project setProjectStatus(String projectStatus) {
        this.projectStatus = projectStatus;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Project setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public Project setOwnerId(String ownerId) {
        this.ownerId = ownerId;
        return this;
    }

    public String getOwnerLoginName() {
        return ownerLoginName;
    }

    public Project setOwnerLoginName(String ownerLoginName) {
        this.ownerLoginName = ownerLoginName;
        return this;
    }

    public String getOwnerFirstName() {
        return ownerFirstName;
    }

    /**
     * Changing the owner's first or last name also changes what getSubtitle returns, since it
     * reads these fields on each call.
     */
    public Project setOwnerFirstName(String ownerFirstName) {
        this.ownerFirstName = ownerFirstName;
        return this;
    }

    public String getOwnerLastName() {
        return ownerLastName;
    }

    public Project setOwnerLastName(String ownerLastName) {
        this.ownerLastName = ownerLastName;
        return this;
    }

    public String getStartDate() {
        return startDate;
    }

    public Project setStartDate(String startDate) {
        this.startDate = startDate;
        return this;
    }

    public String getIsFrozen() {
        return isFrozen;
    }

    public Project setIsFrozen(String isFrozen) {
        this.isFrozen = isFrozen;
        return this;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Also changes getAnotherSubtitle, which returns this field directly.
     */
    public Project setEndDate(String endDate) {
        this.endDate = endDate;
        return this;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Project setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
        return this;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public Project setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    public String getCreatedByFirstName() {
        return createdByFirstName;
    }

    public Project setCreatedByFirstName(String createdByFirstName) {
        this.createdByFirstName = createdByFirstName;
        return this;
    }

    public String getCreatedByLoginName() {
        return createdByLoginName;
    }

    public Project setCreatedByLoginName(String createdByLoginName) {
        this.createdByLoginName = createdByLoginName;
        return this;
    }

    public String getCreatedByLastName() {
        return createdByLastName;
    }

    public Project setCreatedByLastName(String createdByLastName) {
        this.createdByLastName = createdByLastName;
        return this;
    }

    public String getUserRoleValue() {
        return userRoleValue;
    }

    public Project setUserRoleValue(String userRoleValue) {
        this.userRoleValue = userRoleValue;
        return this;
    }

    public String getIsDepartmentLevel() {
        return isDepartmentLevel;
    }

    public Project setIsDepartmentLevel(String isDepartmentLevel) {
        this.isDepartmentLevel = isDepartmentLevel;
        return this;
    }

    public String getRootFolderId() {
        return rootFolderId;
    }

    public Project setRootFolderId(String rootFolderId) {
        this.rootFolderId = rootFolderId;
        return this;
    }

    public String getRootFolderPermission() {
        return rootFolderPermission;
    }

    public Project setRootFolderPermission(String rootFolderPermission) {
        this.rootFolderPermission = rootFolderPermission;
        return this;
    }

    public String getScheduleStatus() {
        return scheduleStatus;
    }

    public Project setScheduleStatus(String scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
        return this;
    }

    public String getProjectTypeId() {
        return projectTypeId;
    }

    public Project setProjectTypeId(String projectTypeId) {
        this.projectTypeId = projectTypeId;
        return this;
    }

    public String getProjectType() {
        return projectType;
    }

    public Project setProjectType(String projectType) {
        this.projectType = projectType;
        return this;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public Project setProjectCode(String projectCode) {
        this.projectCode = projectCode;
        return this;
    }

    public String getQuota() {
        return quota;
    }

    public Project setQuota(String quota) {
        this.quota = quota;
        return this;
    }

    public String getUsage() {
        return usage;
    }

    public Project setUsage(String usage) {
        this.usage = usage;
        return this;
    }

    public String getAlertPercent() {
        return alertPercent;
    }

    public Project setAlertPercent(String alertPercent) {
        this.alertPercent = alertPercent;
        return this;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public Project setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
        return this;
    }

    public String getModifiedByFirstName() {
        return modifiedByFirstName;
    }

    public Project setModifiedByFirstName(String modifiedByFirstName) {
        this.modifiedByFirstName = modifiedByFirstName;
        return this;
    }

    public String getModifiedByLoginName() {
        return modifiedByLoginName;
    }

    public Project setModifiedByLoginName(String modifiedByLoginName) {
        this.modifiedByLoginName = modifiedByLoginName;
        return this;
    }

    public String getModifiedByLastName() {
        return modifiedByLastName;
    }

    public Project setModifiedByLastName(String modifiedByLastName) {
        this.modifiedByLastName = modifiedByLastName;
        return this;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public Project setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
        return this;
    }
}
