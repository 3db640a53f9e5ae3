/*
 * Matches PreviewModel's fetch calls for files already stored on the device. Each takes an
 * OfflineFile instead of server IDs and reports through the same listener types; pages are picked
 * by number and the PDF comes back through a FileListener.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.FileListener;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.model.offline.OfflineFile;

/**
 * Reads the preview of an offline file from the device instead of the server.
 */
public interface OfflinePreviewModel {

    void fetchImageOffline(OfflineFile file, ImageCallbackListener listener);

    void fetchSvgOffline(OfflineFile file, ImageCallbackListener listener);

    void fetchPageOffline(int pageNum, OfflineFile file, ImageCallbackListener listener);

    void fetchTextOffline(OfflineFile file, SimpleCallbackListener listener);

    void fetchPdfOffline(OfflineFile file, FileListener listener);
}
