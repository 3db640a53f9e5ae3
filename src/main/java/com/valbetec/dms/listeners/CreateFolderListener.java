/*
 * Hands back the created folder on success, or an error text on failure.
 */
package com.valbetec.dms.listeners;

import com.valbetec.dms.pojos.FileFolder;

public interface CreateFolderListener extends BasicListener {
    void onSuccess(FileFolder folder);
}
