/*
 * Gson fills the reply fields; the container tag, container id and partner flag come only from the
 * setters. Three methods translate between forms: parsePreviewFileType turns a container type into
 * the request tag, getObjectType turns the tag back into the type name that
 * FileFolder.updateObjectType uses, and getClientPath trims the stored path for display.
 * previewType and minimalPdfStatus stay raw strings and are read through tests that tolerate
 * unknown values. equals and hashCode cover only the reply's identity fields.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valbetec.dms.Constants.FileFolderType;

import java.io.Serializable;

/**
 * What the server has published for one file to preview: how the preview is made (previewType),
 * whether it is ready, and the counts needed to fetch it. The app sets the file type tag, the
 * container id and the partner project flag after the reply arrives, and the offline store keeps
 * this object with them.
 */
public class PreviewInfo implements Serializable {

    @Expose
    @SerializedName("fileId")
    private String fileId;

    @Expose
    @SerializedName("fileName")
    private String fileName;

    /**
     * The container tag sent back as the fileType parameter of every preview request: MYFILE,
     * BACKUP, DEPT, PROJECT or SHARE (see parsePreviewFileType).
     */
    @Expose
    @SerializedName("fileType")
    private String fileType;

    @Expose
    @SerializedName("containerId")
    private String containerId;

    /**
     * The path as the server sends it; getClientPath gives the part shown to the user.
     */
    @Expose
    @SerializedName("clientPath")
    private String rawClientPath;

    /**
     * Display text, shown as it is (e.g. "12 KB").
     */
    @Expose
    @SerializedName("fileSize")
    private String fileSize;

    /**
     * revision and the page counts are 0 when their keys are absent, as Gson leaves a missing int
     * at its default.
     */
    @Expose
    @SerializedName("revision")
    private int revision;

    /**
     * Page count of the full preview.
     */
    @Expose
    @SerializedName("totalPages")
    private int totalPages;

    /**
     * Page count of the minimal PDF, 0 when there is none.
     */
    @Expose
    @SerializedName("minimalPreviewPageCount")
    private int minimalPreviewPageCount;

    /**
     * One of the MinimalPdfStatus names; anything else, or no value, means NORMAL_PREVIEW.
     */
    @Expose
    @SerializedName("minimalPdfStatus")
    private String minimalPdfStatus;

    /**
     * How the preview is shown: IMAGE, SVG, TEXT, SDN (text shown as HTML) or PDF. Any other value
     * means the preview is a series of page images.
     */
    @Expose
    @SerializedName("previewType")
    private String previewType;

    /**
     * True once the preview can be fetched.
     */
    @Expose
    @SerializedName("published")
    private boolean published;

    /**
     * True while the server is still making the preview.
     */
    @Expose
    @SerializedName("publishing")
    private boolean publishing;

    /**
     * Not exposed to Gson, so the reply never sets it. It starts false, and setPartnerProjectFile
     * only turns it on. As a non-transient field it still survives Java serialization with the
     * rest of the object.
     */
    private boolean partnerProjectFile;

    /**
     * Maps a container type to the tag the preview requests send as fileType. Partner projects
     * use the project tag. Null for a null type.
     */
    public static String parsePreviewFileType(FileFolderType fileFolderType) {
        // Checked first because a switch on a null enum throws a NullPointerException.
        if (fileFolderType == null) {
            return null;
        }
        switch (fileFolderType) {
            case MYFILES_FILE:
                return "MYFILE";
            case BACKUP_FILE:
                return "BACKUP";
            case DEPARTMENT_FILE:
                return "DEPT";
            // Round trip example: PARTNER_PROJECT_FILE gives "PROJECT", which getObjectType maps
            // back to "PROJECT_FILE", not to the partner type.
            case PARTNER_PROJECT_FILE:
            case PROJECT_FILE:
                return "PROJECT";
            case SHARE_FILE:
                return "SHARE";
            // Reached by any constant not listed above.
            default:
                return null;
        }
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * Expects one of the five tags. Any other string makes getObjectType return null and
     * getClientPath return the path untrimmed.
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    /**
     * The container type name for the file type tag (PROJECT gives "PROJECT_FILE", DEPT gives
     * "DEPARTMENT_FILE", and so on), the same value FileFolder.updateObjectType sets for that
     * container. Null while no tag is set.
     */
    public String getObjectType() {
        // Guard needed because a switch on a null String throws a NullPointerException.
        if (fileType == null) {
            return null;
        }
        // Case-sensitive: "dept" falls to default and gives null, unlike the previewType tests,
        // which ignore case.
        switch (fileType) {
            case "MYFILE":
                return FileFolderType.MYFILES_FILE.name();
            case "BACKUP":
                return FileFolderType.BACKUP_FILE.name();
            case "DEPT":
                return FileFolderType.DEPARTMENT_FILE.name();
            case "PROJECT":
                return FileFolderType.PROJECT_FILE.name();
            case "SHARE":
                return FileFolderType.SHARE_FILE.name();
            default:
                return null;
        }
    }

    public String getRawClientPath() {
        return rawClientPath;
    }

    public void setRawClientPath(String rawClientPath) {
        this.rawClientPath = rawClientPath;
    }

    /**
     * The path shown under the container's name. My Files and share space paths start with the
     * owner's segment ("/alice/Docs"), which is left out ("/Docs"); other paths are shown whole.
     */
    public String getClientPath() {
        // Only the two owner-prefixed containers are trimmed; a null path skips the trim and is
        // returned as null below.
        if (rawClientPath != null && ("MYFILE".equals(fileType) || "SHARE".equals(fileType))) {
            // The first indexOf finds the first slash, and the second search starts one past it.
            // For "/alice/Docs" the positions are 0 and 6, giving "/Docs". For "alice/Docs" they
            // are 5 and -1, so nothing is trimmed. With no slash at all, the first gives -1, the
            // second starts at 0 and also gives -1.
            int second = rawClientPath.indexOf("/", rawClientPath.indexOf("/") + 1);
            // With no second slash the whole path is returned, e.g. "/alice" stays as it is.
            if (second >= 0) {
                return rawClientPath.substring(second);
            }
        }
        return rawClientPath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getRevision() {
        return revision;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getMinimalPreviewPageCount() {
        return minimalPreviewPageCount;
    }

    /**
     * Never null: a missing or unknown status is NORMAL_PREVIEW.
     */
    public MinimalPdfStatus getMinimalPdfStatus() {
        // Guard needed because a switch on a null String would throw.
        if (minimalPdfStatus == null) {
            return MinimalPdfStatus.NORMAL_PREVIEW;
        }
        // Exact, case-sensitive match on the enum names. "NORMAL_PREVIEW" itself reaches the
        // default, which gives the same result.
        switch (minimalPdfStatus) {
            case "MINIMAL_AND_FULL_AVAILABLE":
                return MinimalPdfStatus.MINIMAL_AND_FULL_AVAILABLE;
            case "ONLY_MINIMAL_AVAILABLE":
                return MinimalPdfStatus.ONLY_MINIMAL_AVAILABLE;
            case "EXCEPTION":
                return MinimalPdfStatus.EXCEPTION;
            default:
                return MinimalPdfStatus.NORMAL_PREVIEW;
        }
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isPublishing() {
        return publishing;
    }

    /**
     * The five type tests ignore case, so "pdf" and "PDF" both count. A null previewType makes all
     * of them false, which means a series of page images.
     */
    public boolean isImage() {
        return "IMAGE".equalsIgnoreCase(previewType);
    }

    public boolean isSvg() {
        return "SVG".equalsIgnoreCase(previewType);
    }

    public boolean isText() {
        return "TEXT".equalsIgnoreCase(previewType);
    }

    public boolean isSdn() {
        return "SDN".equalsIgnoreCase(previewType);
    }

    public boolean isPdf() {
        return "PDF".equalsIgnoreCase(previewType);
    }

    public boolean isPartnerProjectFile() {
        return partnerProjectFile;
    }

    /**
     * Partner project files share the project tag, so this flag tells them apart in the offline
     * list.
     */
    public void setPartnerProjectFile() {
        // One-way: nothing here clears the flag.
        this.partnerProjectFile = true;
    }

    /**
     * Equal when file id, file name, raw client path and revision match: the values the offline
     * refresh compares with a fresh reply. The tags the app sets are left out.
     */
    @Override
    public boolean equals(Object obj) {
        // Fields outside the four compared ones are ignored, e.g. fileSize, totalPages, the
        // statuses and the partner flag. Two replies that differ only in those compare equal.
        if (obj == this)
            return true;
        // instanceof also accepts subclasses and rejects null.
        if (!(obj instanceof PreviewInfo))
            return false;

        PreviewInfo that = (PreviewInfo) obj;

        return same(that.fileId, this.fileId) &&
                same(that.fileName, this.fileName) &&
                same(that.rawClientPath, this.rawClientPath) &&
                that.revision == this.revision;
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal objects hash alike; keep the two in
        // step when changing either. Each step multiplies by 31 and adds the next field's hash,
        // using 0 for null.
        int result = fileId == null ? 0 : fileId.hashCode();
        result = 31 * result + (fileName == null ? 0 : fileName.hashCode());
        result = 31 * result + (rawClientPath == null ? 0 : rawClientPath.hashCode());
        return 31 * result + revision;
    }

    /**
     * Null-aware comparison: two nulls are equal, a null and a value are not.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * How a PDF preview is offered. A minimal PDF holds the first pages only.
     */
    public enum MinimalPdfStatus {
        /**
         * The full PDF, nothing minimal about it.
         */
        NORMAL_PREVIEW,
        /**
         * A minimal PDF is shown first; the full one can be loaded on request.
         */
        MINIMAL_AND_FULL_AVAILABLE,
        /**
         * Only the minimal PDF can be previewed; the full file has to be taken offline.
         */
        ONLY_MINIMAL_AVAILABLE,
        /**
         * No PDF preview could be made.
         */
        EXCEPTION
    }
}
