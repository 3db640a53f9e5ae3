/*
 * Declares the share-token calls behind deep links: a link preview, a page of a shared folder's
 * contents and a preview check for a file. Each takes the token and the link password and answers
 * through its listener, not by a return value.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.listeners.ShareLinkListener;
import com.valbetec.dms.pojos.FileFolder;

/**
 * Public share-link calls, made without a session.
 */
public interface DeepLinkModel {

    void getLinkPreview(String shareToken, String password, ShareLinkListener shareLinkListener);

    void getFolderContents(String folderId, String shareToken, String password, String page,
                           String pageSize, String resourceType, ListCallbackListener<FileFolder> listener);

    void checkPreviewAvailability(String fileId, String shareToken, String password, PreviewListener listener);
}
