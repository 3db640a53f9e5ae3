package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.listeners.ShareLinkListener;
import com.valbetec.dms.pojos.FileFolder;

/**
 * Public share-link calls, made without a session.
 */
public interface DeepLinkModel {

    void getLinkPreview(String shareId, String shareToken, ShareLinkListener shareLinkListener);

    void getFolderContents(String folderId, String shareToken, String searchKeyword, String sort,
                           String order, String currentPage, ListCallbackListener<FileFolder> listener);

    void checkPreviewAvailability(String shareId, String shareToken, String rootType, PreviewListener model);
}
