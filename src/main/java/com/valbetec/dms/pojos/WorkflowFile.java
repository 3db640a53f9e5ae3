/*
 * Gson model of one file attached to a workflow instance, carrying creator, size, count and
 * upload-type metadata as Strings read from JSON. It implements Serializable so it can be passed
 * through Java serialization, and all of its fields are Strings. Callers read the ID and name as
 * they are, while the uploader names come back as empty strings instead of null.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkflowFile implements Serializable {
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
	@SerializedName("downloadCount")
	@Expose
	private String downloadCount;
	@SerializedName("fieldName")
	@Expose
	private String fieldName;
	@SerializedName("fieldReferenceId")
	@Expose
	private String fieldReferenceId;
	@SerializedName("fileId")
	@Expose
	private String fileId;
	@SerializedName("fileIndex")
	@Expose
	private String fileIndex;
	@SerializedName("fileName")
	@Expose
	private String fileName;
	@SerializedName("filePublish")
	@Expose
	private String filePublish;
	@SerializedName("fileSize")
	@Expose
	private String fileSize;
	@SerializedName("fileType")
	@Expose
	private String fileType;
	@SerializedName("internalCommentCount")
	@Expose
	private String internalCommentCount;
	@SerializedName("languageId")
	@Expose
	private String languageId;
	@SerializedName("objectType")
	@Expose
	private String objectType;
	@SerializedName("publicCommentCount")
	@Expose
	private String publicCommentCount;
	@SerializedName("revisionCount")
	@Expose
	private String revisionCount;
	@SerializedName("universalId")
	@Expose
	private String universalId;
	@SerializedName("viewCount")
	@Expose
	private String viewCount;
	@SerializedName("wkfFileUploadType")
	@Expose
	private String wkfFileUploadType;
	@SerializedName("wkfFormTaskMapId")
	@Expose
	private String wkfFormTaskMapId;
	@SerializedName("wkfInstanceId")
	@Expose
	private String wkfInstanceId;

	/**
	 * Treats the file as a main document when its upload type contains "MAIN_DOC" anywhere, so a
	 * value such as "WKF_MAIN_DOC" also matches. Unlike the name getters there is no null default:
	 * a missing wkfFileUploadType makes contains throw NullPointerException.
	 */
	public boolean isMainDoc(){
		return (this.wkfFileUploadType.contains("MAIN_DOC"));
	}

	public String getFileId() {
		return fileId;
	}


	public String getFileName() {
		return fileName;
	}

	/**
	 * Presents the record's createdBy names as the uploader, returning an empty string in place of
	 * null.
	 */
	public String getUploadedByFirstName(){
		return (this.createdByFirstName == null) ? "" : this.createdByFirstName;
	}

	public String getUploadedByLastName(){
		return (this.createdByLastName == null) ? "" : this.createdByLastName;
	}
}
