/*
 * Holds one share link as Gson reads it from JSON and turns two of its raw codes into simpler
 * answers: getResourceType maps the numeric resourceType to an enum, and isPublic tests
 * accessType. Some fields are private with getters, while many are public and read directly.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShareLink extends ListItem {
    /**
     * Gson fills id from either "id" or "linkId" in the JSON and writes it back under "id"; link
     * and sharedDate take alternate keys the same way.
     */
    @SerializedName(alternate = {
            "linkId"}, value = "id")
    @Expose
    private String id;

    @SerializedName(alternate = {
            "linkvalue"}, value = "link")
    @Expose
    private String link;

    @SerializedName(alternate = {
            "createdDate"}, value = "sharedDate")
    @Expose
    private String sharedDate;

    /**
     * The only numeric field; if the key is missing, Gson leaves it at the int default 0.
     */
    @SerializedName("resourceType")
    @Expose
    private int resourceType;

    @SerializedName("resourceId")
    @Expose
    private String resourceId;

    @SerializedName("resourceDescription")
    @Expose
    private String resourceDescription;

    @SerializedName("resourceName")
    @Expose
    private String resourceName;

    @SerializedName("objectType")
    @Expose
    private String objectType;

    @SerializedName("linkMasterId")
    @Expose
    public String linkMasterId;

    @SerializedName("accessType")
    @Expose
    public String accessType;

    @SerializedName("allowReshare")
    @Expose
    public String allowReshare;

    @SerializedName("passwordProtected")
    @Expose
    public String passwordProtected;

    @SerializedName("downloadLimit")
    @Expose
    public String downloadLimit;

    @SerializedName("downloadCount")
    @Expose
    public String downloadCount;

    @SerializedName("viewCount")
    @Expose
    public String viewCount;

    @SerializedName("lastAccessedDate")
    @Expose
    public String lastAccessedDate;

    @SerializedName("lastAccessedByFirstName")
    @Expose
    public String lastAccessedByFirstName;

    @SerializedName("lastAccessedByEmail")
    @Expose
    public String lastAccessedByEmail;

    @SerializedName("createdByFirstName")
    @Expose
    public String createdByFirstName;

    @SerializedName("createdByLastName")
    @Expose
    public String createdByLastName;

    @SerializedName("versionSetting")
    @Expose
    public String versionSetting;

    @SerializedName("sharedFileVersion")
    @Expose
    public String sharedFileVersion;

    @SerializedName("annotationSettings")
    @Expose
    public String annotationSettings;

    @SerializedName("popularityCount")
    @Expose
    public String popularityCount;

    @SerializedName("containerId")
    @Expose
    public String containerId;

    @SerializedName("containerType")
    @Expose
    public String containerType;

    @SerializedName("workflowInitiatedRequestedCount")
    @Expose
    public String workflowInitiatedRequestedCount;

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getSharedDate() {
        return sharedDate;
    }

    private int getResType() {
        return resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceDescription() {
        return resourceDescription;
    }

    /**
     * True only when accessType is exactly the string "3"; equals is called on the field, so
     * accessType has to be set before this is called.
     */
    public boolean isPublic() {
        return accessType.equals("3");
    }

    /**
     * Maps the code through getResType: 1 gives FOLDER, 2 gives FILE, and every other value gives
     * WORKFLOW, so an absent resourceType (0) and an unknown code such as 5 both report WORKFLOW.
     */
    public ResourceType getResourceType() {
        if (getResType() == 1) {
            return ResourceType.FOLDER;
        } else if (getResType() == 2) {
            return ResourceType.FILE;
        } else {
            return ResourceType.WORKFLOW;
        }
    }

    /**
     * The order of the constants does not follow the numeric codes: FILE is declared first but
     * matches code 2.
     */
    public enum ResourceType {
        FILE,
        FOLDER,
        WORKFLOW
    }
}
