/*
 * Collects the choices for sharing one FileFolder: the target given at construction, an optional
 * existing ShareLink, a download mode and an expiry date. Nothing is validated; each setter stores
 * its value as given.
 */
package com.valbetec.dms.pojos;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShareLinkSettings {
    /**
     * The three download modes for setAllowDownload; any other int is stored too, since the setter
     * does not check it.
     */
    public static final int SINGLE_DOWNLOAD = 1;
    public static final int UNLIMITED_DOWNLOAD = 2;
    public static final int NO_DOWNLOAD = 3;
    public static final SimpleDateFormat LINK_EXPIRY_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private FileFolder fileFolder;
    private ShareLink shareLink;
    private int allowDownload = UNLIMITED_DOWNLOAD;
    private Date expiryDate;

    public ShareLinkSettings(FileFolder fileFolder) {
        this.fileFolder = fileFolder;
    }

    public ShareLink getShareLink() {
        return shareLink;
    }

    public void setShareLink(ShareLink shareLink) {
        this.shareLink = shareLink;
    }

    public FileFolder getFileFolder() {
        return fileFolder;
    }

    public int getAllowDownload() {
        return allowDownload;
    }

    public void setAllowDownload(int allowDownload) {
        this.allowDownload = allowDownload;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }
}
