/*
 * Gson-mapped payload listing reference documents by file ID: the outer object writes its list
 * under "fileList", and each entry writes one "fileId".
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WorkflowAttachedReferenceDocs {
    @SerializedName("fileList")
    List<ReferenceDoc> files;

    public WorkflowAttachedReferenceDocs(List<ReferenceDoc> files) {
        this.files = files;
    }

    public static class ReferenceDoc {
        @SerializedName("fileId")
        String fileId;

        public ReferenceDoc(String fileId) {
            this.fileId = fileId;
        }
    }
}
