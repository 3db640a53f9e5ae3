/*
 * Callbacks for acting on a single file or folder: showing its option menu, reporting each
 * operation's outcome, and displaying its properties or metadata groups.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.FileFolderProperty;
import com.valbetec.dms.pojos.ShareLink;

import java.util.List;

public interface FileFolderOperationsView extends BaseView {

    /**
     * Menu entries passed as an array to showOptions for one file or folder.
     */
    enum FileFolderOption {
        ADD_TO_FAVORITES, REMOVE_FROM_FAVORITES, DELETE, RENAME,
        PROPERTIES, META_PROPERTIES,
        ADD_TO_OFFLINE, REMOVE_FROM_OFFLINE, RESTORE, DELETE_PERMANENTLY, PUBLIC_LINK, BEING_ADDED_TO_OFFLINE, NONE
    }

    /**
     * Tells operationSuccess and operationFailed which operation finished.
     */
    enum Action {
        CREATE_FOLDER, DELETE, RENAME, DELETE_PERMANENT, RESTORE,
        EMPTY_BIN, ADD_TO_FAVORITES, REMOVE_FROM_FAVORITES,
        PROPERTIES, ADD_TO_OFFLINE, REMOVE_FROM_OFFLINE, UPLOAD,
        PUBLIC_LINK_GENERATED
    }

    void showOptions(FileFolder fileFolder, FileFolderOption[] options);

    void operationSuccess(Action action, FileFolder fileFolder);

    void operationFailed(Action action, FileFolder fileFolder, String errorMessage);

    void showProperties(FileFolderProperty properties);

    /**
     * metaDataGroups is a raw List, so its element type is not checked at compile time.
     */
    void showMetaProperties(FileFolderProperty properties, List metaDataGroups);

    /**
     * Standalone callbacks for public link generation; it does not extend BaseView.
     */
    interface PublicLinkView {
        void linkGenerationFailed(String errorMessage);

        void linkUpdating();

        void linkUpdated(ShareLink shareLink);
    }
}
