/*
 * Declares the actions a user can take on a single file or folder, such as deleting, renaming,
 * restoring, reading properties, favorites and offline copies. It also covers creating folders,
 * uploading files, emptying the recycle bin and managing public share links.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.ShareLinkSettings;
import com.valbetec.dms.view.interfaces.FileFolderOperationsView;

import java.io.File;

public interface FileFolderOperationsPresenter {

    /**
     * permanentDelete asks for a permanent delete instead of a normal one.
     */
    void deleteFileFolder(FileFolder fileFolder, boolean permanentDelete);

    void emptyRecycleBin();

    void getProperties(FileFolder fileFolder);

    void getMetaProperties(FileFolder fileFolder);

    void renameFileFolder(FileFolder fileFolder, String newName);

    void restore(FileFolder fileFolder);

    /**
     * createFolder and uploadFile name the parent by its id string, not by a FileFolder.
     */
    void createFolder(String folderName, String parentId);

    void viewOptions(FileFolder fileFolder);

    void addToFavorites(FileFolder fileFolder);

    /**
     * Both public link calls take the view to update as an argument, unlike the other operations
     * here.
     */
    void getPublicLink(FileFolderOperationsView.PublicLinkView publicLinkView, FileFolder fileFolder);

    void updateShareLinkSettings(FileFolderOperationsView.PublicLinkView publicLinkView, ShareLinkSettings settings);

    void uploadFile(File file, String parentId);

    void addToOffline(FileFolder fileFolder);

    void removeFromFavorites(FileFolder fileFolder);

    void removeFromOffline(FileFolder fileFolder);
}
