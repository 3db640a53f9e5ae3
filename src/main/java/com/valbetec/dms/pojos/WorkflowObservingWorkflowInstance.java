/*
 * Gson model of a workflow instance the user is following, adding task progress, modifier,
 * priority and process-definition fields to the inherited WorkflowInstance data. All values stay
 * as JSON Strings, and the four getters defined here return an empty string instead of null.
 * WorkflowRequestInstance extends this class with one more field.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkflowObservingWorkflowInstance extends WorkflowInstance {
	@SerializedName("approvalTaskStatus")
	@Expose
	private String approvalTaskStatus;
	@SerializedName("currentTaskCount")
	@Expose
	private String currentTaskCount;
	@SerializedName("currentTaskInfo")
	@Expose
	private String currentTaskInfo;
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
	/**
	 * This class declares its own name field, which is read only through this class's getName;
	 * that getter turns null into an empty string.
	 */
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("objectType")
	@Expose
	private String objectType;
	@SerializedName("priority")
	@Expose
	private String priority;
	@SerializedName("revisionNumber")
	@Expose
	private String revisionNumber;
	@SerializedName("statusId")
	@Expose
	private String statusId;
	@SerializedName("wkfProcessDefId")
	@Expose
	private String wkfProcessDefId;
	@SerializedName("wkfProcessName")
	@Expose
	private String wkfProcessName;

	public String getName(){
		return (this.name == null) ? "" : this.name;
	}

	public String getWkfProcessName(){
		return (this.wkfProcessName == null) ? "" : this.wkfProcessName;
	}

	public String getCurrentTaskInfo(){
		return (this.currentTaskInfo == null) ? "" : this.currentTaskInfo;
	}

	public String getModifiedDate(){
		return (this.modifiedDate == null) ? "" : this.modifiedDate;
	}
}
