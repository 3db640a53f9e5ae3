/*
 * Gson model of a query entry tied to a workflow, extending WorkflowInstance with read, edit and
 * reply flags, parent and root links, recipient details, and the process and task instance it
 * belongs to. Every value is kept as a String from the JSON. The getters defined here cover the
 * message, the process and task instance names and ID, and the recipient names. Each returns an
 * empty string instead of null, so display code can join them directly.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkflowQueryInstance extends WorkflowInstance {
	/**
	 * The isEdit, isRead and isReplied flags are Strings, not booleans, and have no getters here,
	 * so any check against them must compare the text.
	 */
	@SerializedName("isEdit")
	@Expose
	private String isEdit;
	@SerializedName("isRead")
	@Expose
	private String isRead;
	@SerializedName("isReplied")
	@Expose
	private String isReplied;
	@SerializedName("message")
	@Expose
	private String message;
	@SerializedName("objectType")
	@Expose
	private String objectType;
	/**
	 * parentId and rootParentId are kept as raw IDs, and nothing in this class resolves them.
	 */
	@SerializedName("parentId")
	@Expose
	private String parentId;
	@SerializedName("recipientId")
	@Expose
	private String recipientId;
	@SerializedName("recipientUserEmailId")
	@Expose
	private String recipientUserEmailId;
	@SerializedName("recipientUserFirstName")
	@Expose
	private String recipientUserFirstName;
	@SerializedName("recipientUserId")
	@Expose
	private String recipientUserId;
	@SerializedName("recipientUserLastName")
	@Expose
	private String recipientUserLastName;
	@SerializedName("recipientUserLoginName")
	@Expose
	private String recipientUserLoginName;
	@SerializedName("rootParentId")
	@Expose
	private String rootParentId;
	@SerializedName("wkfProcessInstanceId")
	@Expose
	private String wkfProcessInstanceId;
	@SerializedName("wkfProcessInstanceName")
	@Expose
	private String wkfProcessInstanceName;
	@SerializedName("wkfProcessName")
	@Expose
	private String wkfProcessName;
	@SerializedName("wkfTaskInstanceDescription")
	@Expose
	private String wkfTaskInstanceDescription;
	@SerializedName("wkfTaskInstanceId")
	@Expose
	private String wkfTaskInstanceId;
	@SerializedName("wkfTaskInstanceName")
	@Expose
	private String wkfTaskInstanceName;

	public String getMessage(){
		return (this.message == null) ? "" : this.message;
	}

	public String getWkfProcessInstanceId() {
		return (this.wkfProcessInstanceId == null) ? "" : this.wkfProcessInstanceId;
	}

	public String getWkfProcessInstanceName() {
		return (this.wkfProcessInstanceName == null) ? "" : this.wkfProcessInstanceName;
	}

	public String getWkfTaskInstanceName(){
		return (this.wkfTaskInstanceName == null) ? "" : this.wkfTaskInstanceName;
	}

	public String getRecipientUserFirstName() {
		return (this.recipientUserFirstName == null) ? "" : this.recipientUserFirstName;
	}

	public String getRecipientUserLastName() {
		return (this.recipientUserLastName == null) ? "" : this.recipientUserLastName;
	}

	public String getRecipientUserLoginName() {
		return (this.recipientUserLoginName == null) ? "" : this.recipientUserLoginName;
	}

}
