/*
 * Declares the four list sources of the preview screen. Files, favourites and search take a
 * parameter map, while a shared folder is read by folder ID, key and password, with the page and
 * page size passed as strings.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.pojos.FileFolder;

import java.util.Map;

/**
 * The file lists the preview screen pages through.
 */
public interface PreviewHostModel {

    void fetchFilesList(Map<String, String> param, ListCallbackListener<FileFolder> listener);

    void fetchFavoritesList(Map<String, String> param, ListCallbackListener<FileFolder> listener);

    void searchFileList(Map<String, String> param, ListCallbackListener<FileFolder> listener);

    void fetchSharedFolderContents(String folderId, String sharedFolderKey, String password, String page,
                                   String pageSize, ListCallbackListener<FileFolder> listener);
}
