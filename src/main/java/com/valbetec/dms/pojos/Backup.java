/*
 * Parsed by Gson from a backup entry and shown as a list row through the ListItem getters: the
 * name as title, the backup date as subtitle and the device name as extra subtitle. backupId and
 * backupStatus are kept as the server's strings.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One backup of a device, in the device's backup list or in the recycle bin of backups.
 */
public class Backup extends ListItem {

    /**
     * Parsed to an int when the backup is opened, so it must be a decimal number.
     */
    @Expose
    @SerializedName("backupId")
    private String backupId;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * One of S (success), F (failed), NS (not started) and BIP (backup in progress).
     */
    @Expose
    @SerializedName("backupStatus")
    private String backupStatus;

    /**
     * When the backup was taken; null while it is still running.
     */
    @Expose
    @SerializedName("backupDate")
    private String backupDate;

    @Expose
    @SerializedName("deletedDate")
    private String deletedDate;

    @Expose
    @SerializedName("deviceName")
    private String deviceName;

    @Override
    public String getTitle() {
        // Goes through getName rather than reading the field, so title and name always give the
        // same value.
        return getName();
    }

    /**
     * The backup date, shown as "in progress" when null.
     */
    @Override
    public String getSubtitle() {
        return backupDate;
    }

    /**
     * The device the backup came from, shown in the recycle bin of backups.
     */
    @Override
    public String getAnotherSubtitle() {
        return deviceName;
    }

    /**
     * Kept as a string here; turning it into an int is left to the caller.
     */
    public String getBackupId() {
        return backupId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the raw status code, not a display text.
     */
    public String getBackupStatus() {
        return backupStatus;
    }

    public String getDeletedDate() {
        return deletedDate;
    }
}
