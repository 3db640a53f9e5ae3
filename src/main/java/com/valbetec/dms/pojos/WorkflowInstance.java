/*
 * Base Gson model for the available, observing and query workflow list types, itself extending
 * ListItem with creation, completion and status fields. Most getters replace a missing value with
 * an empty string, but getId and getWorkflowStatus return the raw value, which may be null.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkflowInstance extends ListItem{
	/**
	 * Filled from either "activitiStatus" or "activitiTaskStatus", so payloads using either key
	 * land in the same field; Gson keeps the last one it reads if both appear.
	 */
	@SerializedName(value = "activitiStatus", alternate = "activitiTaskStatus")
	@Expose
	private String activitiStatus;
	@SerializedName("completedDate")
	@Expose
	private String completedDate;
	@SerializedName("createdByEmailId")
	@Expose
	private String createdByEmailId;
	@SerializedName("createdByFirstName")
	@Expose
	private String createdByFirstName;
	@SerializedName("createdById")
	@Expose
	private String createdById;
	@SerializedName("createdByLastName")
	@Expose
	private String createdByLastName;
	@SerializedName("createdByLoginName")
	@Expose
	private String createdByLoginName;
	@SerializedName("createdDate")
	@Expose
	private String createdDate;
	@SerializedName("id")
	@Expose
	private String id;
	@SerializedName("workflowStatus")
	@Expose
	private String workflowStatus;

    /**
     * The only setter here; it lets callers give an instance an ID outside of deserialization.
     */
    public void setId(String id){
        this.id = id;
    }

    public String getId(){
        return id;
    }

    public String getActivitiStatus(){
        return (this.activitiStatus == null) ? "" : this.activitiStatus;
    }

    public String getCompletedDate(){
        return (this.completedDate == null) ? "" : this.completedDate;
    }

    public String getCreatedByFirstName(){
        return (this.createdByFirstName == null) ? "" : this.createdByFirstName;
    }

    public String getCreatedByLastName(){
        return (this.createdByLastName == null) ? "" : this.createdByLastName;
    }

    public String getCreatedByLoginName(){
        return (this.createdByLoginName == null) ? "" : this.createdByLoginName;
    }

    public String getCreatedDate(){
        return (this.createdDate == null) ? "" : this.createdDate;
    }

    public String getWorkflowStatus() {
        return workflowStatus;
    }
}
