/*
 * Serves the preview host screen. List, favorites and search requests are forwarded to a
 * FileFolderListingModel, and shared-folder requests to a DeepLinkModel. Each constructor sets up
 * only one of these delegates and leaves the other field null. An instance built with a type and
 * category can therefore use only the three listing methods, and one built with no arguments can
 * use only fetchSharedFolderContents.
 */
package com.valbetec.dms.model;

import com.valbetec.dms.Constants;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.model.interfaces.DeepLinkModel;
import com.valbetec.dms.model.interfaces.FileFolderListingModel;
import com.valbetec.dms.model.interfaces.PreviewHostModel;
import com.valbetec.dms.pojos.FileFolder;

import java.util.Map;

public class PreviewHostModelImpl implements PreviewHostModel {

    private FileFolderListingModel<FileFolder> fileFolderListingModel;

    private DeepLinkModel deepLinkModel;

    /**
     * Type and category are given to the listing model once here. The listing methods do not take
     * them per call.
     */
    public PreviewHostModelImpl(Constants.FileFolderType fileOrFolder, Constants.FileFolderCategory listingType) {
        this.fileFolderListingModel = new FileFolderListingModelImpl(fileOrFolder, listingType);
    }

    public PreviewHostModelImpl() {
        // This constructor leaves fileFolderListingModel unset.
        this.deepLinkModel = new DeepLinkModeImpl();
    }

    @Override
    public void fetchFilesList(Map<String, String> param, ListCallbackListener<FileFolder> listener) {
        fileFolderListingModel.fetchList(param, listener);
    }

    @Override
    public void fetchFavoritesList(Map<String, String> param, ListCallbackListener<FileFolder> listener) {
        fileFolderListingModel.fetchFavorites(param, listener);
    }

    @Override
    public void searchFileList(Map<String, String> param, ListCallbackListener<FileFolder> listener) {
        fileFolderListingModel.searchFileFolder(param, listener);
    }

    @Override
    public void fetchSharedFolderContents(String folderId, String sharedFolderKey, String password, String page, String pageSize,
                                          ListCallbackListener<FileFolder> listener) {
        // The resource type is fixed to "FILE" here.
        deepLinkModel.getFolderContents(folderId, sharedFolderKey, password, page, pageSize, "FILE", listener);
    }
}
