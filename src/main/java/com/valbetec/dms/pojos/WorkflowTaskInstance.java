/*
 * Gson fills the task fields below on top of those that WorkflowInstance declares, all as raw
 * strings, and the getters shape them for display. The enum getters map the stored text to
 * TaskType or TaskStatus and give null for anything unknown. The name getters turn null into "" so
 * the names can be joined. isOverdue parses the due date against the current clock on each call.
 * No setter exists here, so an instance reflects only the reply it came from.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One task of a workflow instance: a row of the task list, the head of the task details form and
 * a row of an instance's history. Id, activitiStatus (or activitiTaskStatus), the creator and the
 * completed date come from WorkflowInstance. Dates use yyyy-MM-dd'T'HH:mm:ss.
 */
public class WorkflowTaskInstance extends WorkflowInstance {
    /**
     * The task's own name, e.g. the step of the workflow it stands for.
     */
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * APPROVE, REVIEW or SYSTEM_TASK.
     */
    @SerializedName("taskType")
    @Expose
    private String taskType;
    /**
     * The outcome of a finished task: APPROVED, REJECTED, DELEGATED, COMPLETED or FAILED.
     */
    @SerializedName("taskStatus")
    @Expose
    private String taskStatus;
    /**
     * These identify the workflow instance and its process; their getters never return null.
     */
    @SerializedName("wkfProcessInstanceId")
    @Expose
    private String wkfProcessInstanceId;
    @SerializedName("wkfProcessInstanceName")
    @Expose
    private String wkfProcessInstanceName;
    @SerializedName("wkfProcessName")
    @Expose
    private String wkfProcessName;
    @SerializedName("requestInitiatorLoginName")
    @Expose
    private String requestInitiatorLoginName;
    @SerializedName("requestInitiatorFirstName")
    @Expose
    private String requestInitiatorFirstName;
    @SerializedName("requestInitiatorLastName")
    @Expose
    private String requestInitiatorLastName;
    /**
     * Kept raw and unparsed; null when absent.
     */
    @SerializedName("requestInitiatorCreatedDate")
    @Expose
    private String requestInitiatorCreatedDate;
    /**
     * The assignee's login name and e-mail are returned as they are, so either may be null; only
     * the two names get the "" default.
     */
    @SerializedName("assignedToLoginName")
    @Expose
    private String assignedToLoginName;
    @SerializedName("assignedToFirstName")
    @Expose
    private String assignedToFirstName;
    @SerializedName("assignedToLastName")
    @Expose
    private String assignedToLastName;
    @SerializedName("assignedToEmailId")
    @Expose
    private String assignedToEmailId;
    /**
     * Raw strings in the class's date pattern; of these only dueDate is parsed here, by isOverdue.
     */
    @SerializedName("assignedToDate")
    @Expose
    private String assignedToDate;
    @SerializedName("dueDate")
    @Expose
    private String dueDate;
    @SerializedName("updatedDate")
    @Expose
    private String updatedDate;
    @SerializedName("comment")
    @Expose
    private String comment;

    public String getName() {
        return name;
    }

    /**
     * Null for a missing or unknown type.
     */
    public TaskType getTaskType() {
        // Exact, case-sensitive match: "approve" gives null, just like a missing type.
        if (taskType == null)
            return null;
        switch (taskType) {
            case "APPROVE":
                return TaskType.APPROVE;
            case "REVIEW":
                return TaskType.REVIEW;
            case "SYSTEM_TASK":
                return TaskType.SYSTEM_TASK;
            default:
                return null;
        }
    }

    /**
     * Null while the task is open, and for a missing or unknown outcome.
     */
    public TaskStatus getTaskStatus() {
        // Exact, case-sensitive match, so "Approved" gives null like an open task.
        if (taskStatus == null)
            return null;
        switch (taskStatus) {
            case "APPROVED":
                return TaskStatus.APPROVED;
            case "REJECTED":
                return TaskStatus.REJECTED;
            case "DELEGATED":
                return TaskStatus.DELEGATED;
            case "COMPLETED":
                return TaskStatus.COMPLETED;
            case "FAILED":
                return TaskStatus.FAILED;
            default:
                return null;
        }
    }

    /**
     * "" when absent, like the instance names of the other workflow types.
     */
    public String getWkfProcessInstanceId() {
        return (this.wkfProcessInstanceId == null) ? "" : this.wkfProcessInstanceId;
    }

    public String getWkfProcessInstanceName() {
        return (this.wkfProcessInstanceName == null) ? "" : this.wkfProcessInstanceName;
    }

    public String getWkfProcessName() {
        return (this.wkfProcessName == null) ? "" : this.wkfProcessName;
    }

    /**
     * Null when absent; callers then fall back to the creator's login name.
     */
    public String getRequestInitiatorLoginName() {
        return requestInitiatorLoginName;
    }

    /**
     * The initiator's names are compared and joined for display, so they are never null.
     */
    public String getRequestInitiatorFirstName() {
        return (this.requestInitiatorFirstName == null) ? "" : this.requestInitiatorFirstName;
    }

    public String getRequestInitiatorLastName() {
        return (this.requestInitiatorLastName == null) ? "" : this.requestInitiatorLastName;
    }

    public String getRequestInitiatorCreatedDate() {
        return requestInitiatorCreatedDate;
    }

    public String getAssignedToLoginName() {
        return assignedToLoginName;
    }

    /**
     * An assignee with neither name is shown by e-mail, which needs both names non-null.
     */
    public String getAssignedToFirstName() {
        return (this.assignedToFirstName == null) ? "" : this.assignedToFirstName;
    }

    public String getAssignedToLastName() {
        return (this.assignedToLastName == null) ? "" : this.assignedToLastName;
    }

    public String getAssignedToEmailId() {
        return assignedToEmailId;
    }

    public String getAssignedToDate() {
        return assignedToDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    /**
     * Null when the task was never updated; callers then use the completed date.
     */
    public String getUpdatedDate() {
        return updatedDate;
    }

    /**
     * Null when the task has no comment, which hides the comment in the history.
     */
    public String getComment() {
        return comment;
    }

    /**
     * True when the due date has passed. A missing or unreadable due date is never overdue.
     */
    public boolean isOverdue() {
        // Without this guard, parse would fail on null with an unchecked exception that the catch
        // below does not handle.
        if (dueDate == null)
            return false;
        // A new format is made on each call, as SimpleDateFormat is not thread-safe. The English
        // locale keeps parsing independent of the device language. No time zone is set, so the due
        // date is read in the default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        try {
            // parse accepts a leading match and ignores trailing characters such as fractional
            // seconds. before is strict, so a due date exactly equal to now is not overdue.
            return format.parse(dueDate).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The kind of work a task asks for. SYSTEM_TASK is run by the server, not by a user.
     */
    public enum TaskType {
        /**
         * The constant names match the raw taskType text that getTaskType maps.
         */
        APPROVE,
        REVIEW,
        SYSTEM_TASK
    }

    /**
     * How a task ended, as shown in the history.
     */
    public enum TaskStatus {
        /**
         * Spelled the same as the taskStatus text; getTaskStatus maps each string to the constant
         * of that name.
         */
        APPROVED,
        REJECTED,
        DELEGATED,
        COMPLETED,
        FAILED
    }
}
