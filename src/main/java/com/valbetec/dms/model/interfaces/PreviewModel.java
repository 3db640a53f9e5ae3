/*
 * Declares how a file is previewed: first its preview info, then the content that fits its type.
 * Each session call has a shared twin that swaps the file extension for an access ID. Every
 * content call also takes a revision number.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.FileListener;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.listeners.SimpleCallbackListener;

/**
 * Preview info and preview content (images, pages, text, PDF) of a file, either with the session
 * or through a share link key (the fetchShared* calls).
 */
public interface PreviewModel {

    void fetchPreviewInfo(String fileId, String fileType, PreviewListener previewListener);

    /**
     * The only shared call that takes a link password; the shared content calls take just the
     * access ID.
     */
    void fetchSharedFilePreviewInfo(String fileId, String accessId, String password, PreviewListener previewListener);

    void fetchImage(String fileId, String fileExtension, int revisionNumber, ImageCallbackListener listener);

    void fetchSvg(String fileId, String fileExtension, int revisionNumber, ImageCallbackListener listener);

    void fetchSharedImage(String fileId, String accessId, int revisionNumber, ImageCallbackListener listener);

    void fetchSharedSvg(String fileId, String accessId, int revisionNumber, ImageCallbackListener listener);

    /**
     * pageNum picks one page of a paged preview, and rev is the revision, as revisionNumber is in
     * the image calls.
     */
    void fetchPage(String fileId, String fileExtension, int pageNum, int rev, ImageCallbackListener listener);

    void fetchSharedPage(String fileId, String accessId, int pageNum, int rev, ImageCallbackListener listener);

    void fetchText(String fileId, String extension, int rev, SimpleCallbackListener listener);

    void fetchSharedText(String fileId, String accessId, int rev, SimpleCallbackListener listener);

    void fetchPdf(String fileId, String extension, int rev, FileListener listener, boolean isMobile);

    void fetchSharedPdf(String fileId, String accessId, int rev, FileListener listener, boolean isMobile);

    void clearPreviewCache();
}
