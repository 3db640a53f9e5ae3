/*
 * Declares every server call a file browser needs for one container type. These cover the three
 * lists (files, favourites, recycle bin) and search, favourite toggling, create, rename, delete
 * and restore. They also cover properties, previews, uploads, offline copies and share links.
 * Results come back through listeners, and the list calls hand back rows of the implementation's
 * row type.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.CallbackListener;
import com.valbetec.dms.listeners.CreateFolderListener;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.listeners.MetaClassCallbackListener;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.listeners.PropertiesCallbackListener;
import com.valbetec.dms.listeners.ShareLinkListener;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.ListItem;

import java.io.File;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Listing and file/folder operations of one container type.
 *
 * @param <T> the row type the list calls hand back
 */
public interface FileFolderListingModel<T extends ListItem> {

    /**
     * A null params map is allowed on all four list calls.
     */
    void fetchList(@Nullable Map<String, String> params, ListCallbackListener<T> listener);

    void fetchFavorites(@Nullable Map<String, String> params, ListCallbackListener<T> listener);

    void fetchRecycleBin(@Nullable Map<String, String> params, ListCallbackListener<T> listener);

    void searchFileFolder(@Nullable Map<String, String> params, ListCallbackListener<T> listener);

    /**
     * isFile tells whether id names a file or a folder; removeFromFavorites takes the same pair.
     */
    void addToFavorites(Integer id, boolean isFile, Map<String, String> params, CallbackListener listener);

    void removeFromFavorites(Integer id, boolean isFile, Map<String, String> params, CallbackListener listener);

    void createFolder(String name, String parentId, Map<String, String> params, CreateFolderListener listener);

    /**
     * Takes no params map, unlike renameFile.
     */
    void renameFolder(String folderId, String newName, CallbackListener listener);

    void renameFile(String fileId, String newName, Map<String, String> params, CallbackListener listener);

    /**
     * One of fileId and folderId is set, the other null.
     */
    void deleteFileFolder(@Nullable String fileId, @Nullable String folderId, boolean preDelete, CallbackListener listener);

    void restoreFileFolder(@Nullable String fileId, @Nullable String folderId, CallbackListener listener);

    void getProperties(@Nullable String fileId, @Nullable String folderId, PropertiesCallbackListener listener);

    void getMetaProperties(@Nullable String className, MetaClassCallbackListener listener);

    void emptyRecycleBin(@Nullable String folderId, CallbackListener listener);

    void checkPreviewAvailability(String fileId, String fileType, PreviewListener listener);

    /**
     * Takes no listener and returns nothing, so the caller gets no outcome from this call; the
     * directory and the container ID may both be null.
     */
    void uploadFile(File file, @Nullable String uploadDirectory, @Nullable Integer containerId);

    /**
     * Takes the whole FileFolder, unlike OfflineModel.addFileToOffline, which takes preview info
     * and a container ID.
     */
    void addFileToOffline(FileFolder file);

    void generateShareLink(FileFolder file, ShareLinkListener listener);

    /**
     * Changes the existing link named by id; permission is an int and lifespan a string, both
     * passed on as given.
     */
    void updateShareLink(FileFolder file, String id, int permission, String lifespan, ShareLinkListener listener);
}
