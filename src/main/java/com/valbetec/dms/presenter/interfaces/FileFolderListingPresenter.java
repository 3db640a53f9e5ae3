/*
 * Extends the shared paged listing contract with folder navigation for a file and folder browser:
 * opening a folder, root and back handling, the current folder's id and name, the search query and
 * preview checks. It also carries string keys for search scope, resource type and identifier
 * parameters, with TRUE/FALSE and FILE/FOLDER as matching value strings.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.view.interfaces.FileFolderListingView;

import java.util.List;

public interface FileFolderListingPresenter extends ListingPresenter {

    /**
     * The four include keys name the fields a search can cover: title, file name, author and
     * content.
     */
    String INCLUDE_TITLE = "includeTitle";
    String INCLUDE_FILE_NAME = "includeFileName";
    String INCLUDE_AUTHOR = "includeAuthor";
    String INCLUDE_CONTENT = "includeContent";

    String TRUE = "TRUE";
    String FALSE = "FALSE";

    /**
     * RESOURCE_TYPE_FILE and RESOURCE_TYPE_FOLDER are the value strings declared alongside the
     * RESOURCE_TYPE key.
     */
    String RESOURCE_TYPE = "resourceType";
    String RESOURCE_TYPE_FILE = "FILE";
    String RESOURCE_TYPE_FOLDER = "FOLDER";

    String DEPARTMENT_ID = "departmentId";
    String PROJECT_ID = "projectId";
    String CONTAINER_ID = "containerId";
    String SHARE_ID = "shareId";
    String FOLDER_ID = "folderId";
    String FOLDER_IDS = "folderIds";
    String BACKUP_ID = "backupId";
    String FILE_IDS = "fileIds";

    /**
     * openFolder receives the surrounding folder list and the position as well as the folder
     * itself.
     */
    void openFolder(FileFolder folder, List<FileFolder> folderList, int position);

    boolean isRoot();

    boolean onBackButtonPress();

    void setShareSpaceView(FileFolderListingView.ShareSpaceView shareSpaceView);

    String getCurrentFolderId();

    String getCurrentFolderName();

    String getSearchQuery();

    void checkPreviewAvailable(FileFolder file);
}
