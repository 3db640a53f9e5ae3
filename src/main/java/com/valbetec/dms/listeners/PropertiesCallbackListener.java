/*
 * Delivers a single file or folder property object on success, or an error text.
 */
package com.valbetec.dms.listeners;

import com.valbetec.dms.pojos.FileFolderProperty;

public interface PropertiesCallbackListener extends BasicListener {
    void onSuccess(FileFolderProperty property);
}
