/*
 * Parsed by Gson from a device entry and listed by its name. The id is kept as the server's string
 * for the call that lists the device's backups.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A device whose backups are kept on the server. The id is parsed to an int to list the device's
 * backups, so it must be a decimal number.
 */
public class BackupDevice extends ListItem {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The row shows the device name.
     */
    @Override
    public String getTitle() {
        return name;
    }

    public String getId() {
        return id;
    }
}
