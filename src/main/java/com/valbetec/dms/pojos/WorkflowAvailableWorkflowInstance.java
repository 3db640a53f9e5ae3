/*
 * Gson model of a workflow definition the user may start. It adds category, modification,
 * upload-field and type details to the fields inherited from WorkflowInstance. Every field is held
 * as a String exactly as read from JSON, counts and flags included. Only name and description have
 * setters; deserialization fills the rest.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkflowAvailableWorkflowInstance extends WorkflowInstance {
	@SerializedName("categoryId")
	@Expose
	private String categoryId;
	@SerializedName("categoryName")
	@Expose
	private String categoryName;
	@SerializedName("description")
	@Expose
	private String description;
	@SerializedName("hasFileUpload")
	@Expose
	private String hasFileUpload;
	@SerializedName("mainDocUploadFieldCount")
	@Expose
	private String mainDocUploadFieldCount;
	@SerializedName("modifiedByFirstName")
	@Expose
	private String modifiedByFirstName;
	@SerializedName("modifiedById")
	@Expose
	private String modifiedById;
	@SerializedName("modifiedByLastName")
	@Expose
	private String modifiedByLastName;
	@SerializedName("modifiedByLoginName")
	@Expose
	private String modifiedByLoginName;
	@SerializedName("modifiedDate")
	@Expose
	private String modifiedDate;
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("refDocUploadFieldCount")
	@Expose
	private String refDocUploadFieldCount;
	@SerializedName("status")
	@Expose
	private String status;
	@SerializedName("version")
	@Expose
	private String version;
	@SerializedName("visibilityMode")
	@Expose
	private String visibilityMode;
	@SerializedName("workflowStatusId")
	@Expose
	private String workflowStatusId;
	@SerializedName("workflowType")
	@Expose
	private String workflowType;
	
	public void setName(String name){
		this.name = name;
	}
	
	/**
	 * Returns an empty string rather than null when the JSON had no name, so callers can display
	 * or compare it without a null check; getDescription and getCategoryName follow the same rule.
	 */
	public String getName(){
		return (this.name == null) ? "" : this.name;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public String getDescription(){
		return (this.description == null) ? "" : this.description;
	}

	public String getCategoryName(){
		return (this.categoryName == null) ? "" : this.categoryName;
	}
}
