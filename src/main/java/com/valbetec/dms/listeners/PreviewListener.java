/*
 * Delivers a file's preview information on success, or an error text on failure.
 */
package com.valbetec.dms.listeners;

import com.valbetec.dms.pojos.PreviewInfo;

public interface PreviewListener extends BasicListener {
    void onSuccess(PreviewInfo previewInfo);
}
