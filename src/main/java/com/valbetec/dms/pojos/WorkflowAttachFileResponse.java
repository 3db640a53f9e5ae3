/*
 * Wraps a Gson response whose "Items" array is read into attached-file entries. getFileId returns
 * the first entry's fileId, or null when the list is missing or empty.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WorkflowAttachFileResponse extends BasicResponse {

    @SerializedName("Items")
    @Expose
    private List<WorkflowAttachedFile> files;

    /**
     * Only the first entry is read; any later entries are ignored.
     */
    public String getFileId() {
        return files != null && files.size() > 0 ? files.get(0).getFileId() : null;
    }

    class WorkflowAttachedFile {
        @SerializedName("objectType")
        @Expose
        private String objectType;

        @SerializedName("fileId")
        @Expose
        private String fileId;

        public String getFileId() {
            return fileId;
        }
    }
}
