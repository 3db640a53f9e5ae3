/*
 * Turns user actions on one file or folder into model requests and reports each result to the
 * view. The constructor builds a listing model from the type and category and an offline model
 * from the type. It then fills the shared params map with one container key chosen by type. That
 * map goes with the favorite, create-folder and file-rename requests. The type, category and share
 * mode also decide which options viewOptions shows. Most actions finish through an anonymous
 * listener that calls operationSuccess or operationFailed with a matching Action. Share-link work
 * reports to a separate PublicLinkView.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.Constants;
import com.valbetec.dms.listeners.CallbackListener;
import com.valbetec.dms.listeners.CreateFolderListener;
import com.valbetec.dms.listeners.MetaClassCallbackListener;
import com.valbetec.dms.listeners.PropertiesCallbackListener;
import com.valbetec.dms.listeners.ShareLinkListener;
import com.valbetec.dms.model.FileFolderListingModelImpl;
import com.valbetec.dms.model.OfflineModelImpl;
import com.valbetec.dms.model.interfaces.FileFolderListingModel;
import com.valbetec.dms.model.interfaces.OfflineModel;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.FileFolderProperty;
import com.valbetec.dms.pojos.ShareLink;
import com.valbetec.dms.pojos.ShareLinkSettings;
import com.valbetec.dms.presenter.interfaces.FileFolderOperationsPresenter;
import com.valbetec.dms.view.interfaces.FileFolderOperationsView;
import com.valbetec.dms.view.misc.ViewHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one listing context, fixed at construction by the type, category, container
 * and share mode. Only the favorite flags and the name of a FileFolder passed in, plus the parent
 * id of a newly created folder, are changed here.
 */
public class FileFolderOperationsPresenterImpl implements FileFolderOperationsPresenter {
    private FileFolderOperationsView view;
    private Constants.FileFolderType type;
    private Constants.FileFolderCategory category;
    private Integer containerId;
    private String containerName;
    private FileFolderListingModel<FileFolder> model;
    private OfflineModel offlineModel;
    /**
     * Request parameters shared by the calls that accept them. setContainerId fills the map once,
     * with at most one key, and nothing here changes it afterwards.
     */
    private Map<String, String> params = new HashMap<>();
    private boolean externalShareMode;
    private FileFolderProperty propertyStore;

    public FileFolderOperationsPresenterImpl(FileFolderOperationsView view, Constants.FileFolderType type, Constants.FileFolderCategory category, Integer containerId, String containerName, boolean externalShareMode) {
        this.view = view;
        this.type = type;
        this.category = category;
        this.containerId = containerId;
        this.containerName = containerName;
        this.externalShareMode = externalShareMode;
        model = new FileFolderListingModelImpl(type, category);
        offlineModel = new OfflineModelImpl(type);
        // Has to run after type and containerId are assigned, since it reads both to choose the
        // params key.
        setContainerId();
    }

    @Override
    public void viewOptions(FileFolder fileFolder) {
        // The branches are checked in order, so external share mode wins over every type and
        // category and offers only PROPERTIES. The BACKUP_FILE branch comes next, ahead of the
        // recycle-bin check.
        if (externalShareMode)
            view.showOptions(fileFolder, new FileFolderOperationsView.FileFolderOption[]{
                    FileFolderOperationsView.FileFolderOption.PROPERTIES
            });
        else if (type == Constants.FileFolderType.BACKUP_FILE) {
            // offline status: 0 = not offline, 1 = being added, 2 = available offline
            int offlineStatus = offlineModel.isFileAvailableOffline(fileFolder);
            // A folder keeps NONE, and so does any status other than 0, 1 or 2. Only files get an
            // offline choice.
            FileFolderOperationsView.FileFolderOption offlineOption = FileFolderOperationsView.FileFolderOption.NONE;
            if (!fileFolder.isFolder())
                switch (offlineStatus) {
                    case 2: {
                        offlineOption = FileFolderOperationsView.FileFolderOption.REMOVE_FROM_OFFLINE;
                        break;
                    }
                    case 0: {
                        offlineOption = FileFolderOperationsView.FileFolderOption.ADD_TO_OFFLINE;
                        break;
                    }
                    case 1: {
                        offlineOption = FileFolderOperationsView.FileFolderOption.BEING_ADDED_TO_OFFLINE;
                        break;
                    }
                }
            // Backup items get no RENAME, DELETE or META_PROPERTIES. For a favorite backup file at
            // status 0 the list is REMOVE_FROM_FAVORITES, ADD_TO_OFFLINE, PUBLIC_LINK, PROPERTIES.
            view.showOptions(fileFolder, new FileFolderOperationsView.FileFolderOption[]{fileFolder.isFavorite() ? FileFolderOperationsView.FileFolderOption.REMOVE_FROM_FAVORITES : FileFolderOperationsView.FileFolderOption.ADD_TO_FAVORITES, offlineOption, FileFolderOperationsView.FileFolderOption.PUBLIC_LINK, FileFolderOperationsView.FileFolderOption.PROPERTIES});
        } else if (category == Constants.FileFolderCategory.RECYCLE_BIN) {
            // Items in the bin can only be restored or deleted permanently. They get no favorite,
            // offline or link options.
            view.showOptions(fileFolder, new FileFolderOperationsView.FileFolderOption[]{
                    FileFolderOperationsView.FileFolderOption.RESTORE,
                    FileFolderOperationsView.FileFolderOption.DELETE_PERMANENTLY
            });
        } else {
            // offline status: 0 = not offline, 1 = being added, 2 = available offline
            int offlineStatus = offlineModel.isFileAvailableOffline(fileFolder);
            FileFolderOperationsView.FileFolderOption offlineOption = FileFolderOperationsView.FileFolderOption.NONE;
            if (!fileFolder.isFolder())
                switch (offlineStatus) {
                    case 2: {
                        offlineOption = FileFolderOperationsView.FileFolderOption.REMOVE_FROM_OFFLINE;
                        break;
                    }
                    case 0: {
                        offlineOption = FileFolderOperationsView.FileFolderOption.ADD_TO_OFFLINE;
                        break;
                    }
                    case 1: {
                        offlineOption = FileFolderOperationsView.FileFolderOption.BEING_ADDED_TO_OFFLINE;
                        break;
                    }
                }
            // A folder here still gets an entry at the offline position, but that entry is NONE.
            view.showOptions(fileFolder, new FileFolderOperationsView.FileFolderOption[]{
                    fileFolder.isFavorite() ? FileFolderOperationsView.FileFolderOption.REMOVE_FROM_FAVORITES : FileFolderOperationsView.FileFolderOption.ADD_TO_FAVORITES,
                    FileFolderOperationsView.FileFolderOption.RENAME,
                    FileFolderOperationsView.FileFolderOption.DELETE,
                    offlineOption,
                    FileFolderOperationsView.FileFolderOption.PUBLIC_LINK,
                    FileFolderOperationsView.FileFolderOption.PROPERTIES,
                    FileFolderOperationsView.FileFolderOption.META_PROPERTIES
            });
        }
    }

    @Override
    public void addToFavorites(final FileFolder fileFolder) {
        // The id string is parsed with Integer.valueOf, so an id that is not a number throws
        // NumberFormatException before any request is sent.
        model.addToFavorites(Integer.valueOf(fileFolder.getId()), fileFolder.isFolder(), params, new CallbackListener() {
            @Override
            public void onSuccess() {
                // The flag is changed only when the reply arrives. The view then gets the item
                // already updated, so it can redraw straight from it.
                fileFolder.setFavorite(true);
                view.operationSuccess(FileFolderOperationsView.Action.ADD_TO_FAVORITES, fileFolder);
            }

            @Override
            public void onFailure(String error) {
                // On failure the flag is set to false, the state an item has before it is added.
                fileFolder.setFavorite(false);
                view.operationFailed(FileFolderOperationsView.Action.ADD_TO_FAVORITES, fileFolder, error);
            }
        });
    }

    @Override
    public void removeFromFavorites(final FileFolder fileFolder) {
        model.removeFromFavorites(Integer.valueOf(fileFolder.getId()), fileFolder.isFolder(), params, new CallbackListener() {
            @Override
            public void onSuccess() {
                fileFolder.setFavorite(false);
                view.operationSuccess(FileFolderOperationsView.Action.REMOVE_FROM_FAVORITES, fileFolder);
            }

            @Override
            public void onFailure(String error) {
                // On failure the flag is set back to true, the state the item had before it was
                // removed.
                fileFolder.setFavorite(true);
                view.operationFailed(FileFolderOperationsView.Action.REMOVE_FROM_FAVORITES, fileFolder, error);
            }
        });
    }

    @Override
    public void createFolder(final String name, final String parentId) {
        // The server's reply supplies the FileFolder. Only its parent id is set here.
        model.createFolder(name, parentId, params, new CreateFolderListener() {
            @Override
            public void onSuccess(FileFolder fileFolder) {
                // The parent is set here from parentId, so the view receives the new folder tied
                // to the folder it was created in.
                fileFolder.setParentId(parentId);
                view.operationSuccess(FileFolderOperationsView.Action.CREATE_FOLDER, fileFolder);
            }

            @Override
            public void onFailure(String error) {
                // No item exists on failure, so the view gets null in its place.
                view.operationFailed(FileFolderOperationsView.Action.CREATE_FOLDER, null, error);
            }
        });
    }

    @Override
    public void deleteFileFolder(final FileFolder fileFolder, final boolean permanentDelete) {
        // Exactly one of the two ids is set: folderId for a folder, fileId for a file. The other
        // stays null. getProperties, getMetaProperties and restore pick their ids the same way.
        String fileId = null, folderId = null;
        if (fileFolder.isFolder())
            folderId = fileFolder.getId();
        else fileId = fileFolder.getId();
        model.deleteFileFolder(fileId, folderId, permanentDelete, new CallbackListener() {
            @Override
            public void onSuccess() {
                // The same permanentDelete flag picks the Action on success and on failure. This
                // lets the view tell a bin purge from a move to the bin.
                if (permanentDelete)
                    view.operationSuccess(FileFolderOperationsView.Action.DELETE_PERMANENT, fileFolder);
                else
                    view.operationSuccess(FileFolderOperationsView.Action.DELETE, fileFolder);
            }

            @Override
            public void onFailure(String error) {
                view.operationFailed(permanentDelete ? FileFolderOperationsView.Action.DELETE_PERMANENT : FileFolderOperationsView.Action.DELETE, fileFolder, error);
            }
        });
    }

    @Override
    public void renameFileFolder(final FileFolder fileFolder, final String newName) {
        CallbackListener listener = new CallbackListener() {
            @Override
            public void onSuccess() {
                // A file's old extension, as ViewHelper.getExtension returns it, is appended to
                // newName. If that is ".pdf" for "report.pdf", renaming to "summary" stores
                // "summary.pdf". A folder keeps newName as it is, dots and all. The local name
                // changes only after success.
                fileFolder.setName(fileFolder.isFolder() ? newName : newName + ViewHelper.getExtension(fileFolder.getName()));
                view.operationSuccess(FileFolderOperationsView.Action.RENAME, fileFolder);
            }

            @Override
            public void onFailure(String error) {
                view.operationFailed(FileFolderOperationsView.Action.RENAME, fileFolder, error);
            }
        };
        // A file rename sends the shared params, but a folder rename does not. The same listener
        // serves both paths.
        if (fileFolder.isFolder())
            model.renameFolder(fileFolder.getId(), newName, listener);
        else model.renameFile(fileFolder.getId(), newName, params, listener);
    }

    @Override
    public void getProperties(final FileFolder fileFolder) {
        String fileId = null, folderId = null;
        if (fileFolder.isFolder())
            folderId = fileFolder.getId();
        else fileId = fileFolder.getId();
        // Only the properties view is shown on success. The FileFolder is needed only for the
        // failure report.
        model.getProperties(fileId, folderId, new PropertiesCallbackListener() {
            @Override
            public void onSuccess(FileFolderProperty fileFolderProperty) {
                view.showProperties(fileFolderProperty);
            }

            @Override
            public void onFailure(String error) {
                view.operationFailed(FileFolderOperationsView.Action.PROPERTIES, fileFolder, error);
            }
        });
    }

    @Override
    public void getMetaProperties(final FileFolder fileFolder) {
        String fileId = null, folderId = null;
        if (fileFolder.isFolder())
            folderId = fileFolder.getId();
        else fileId = fileFolder.getId();
        model.getProperties(fileId, folderId, new PropertiesCallbackListener() {
            @Override
            public void onSuccess(final FileFolderProperty fileFolderProperty) {
                // Also held in a field, but the view gets this request's own properties, so two
                // calls in flight each show their item's properties with its meta classes.
                propertyStore = fileFolderProperty;
                // The second request starts only after the first one succeeds, because the meta
                // class id comes from the first reply. A failure at either step is reported as a
                // PROPERTIES failure. This second failure passes null instead of the item.
                model.getMetaProperties(fileFolderProperty.getMetaClassId(), new MetaClassCallbackListener() {
                    @Override
                    public void onSuccess(List metaClasses) {
                        view.showMetaProperties(fileFolderProperty, metaClasses);
                    }

                    @Override
                    public void onFailure(String error) {
                        view.operationFailed(FileFolderOperationsView.Action.PROPERTIES, null, error);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                view.operationFailed(FileFolderOperationsView.Action.PROPERTIES, fileFolder, error);
            }
        });
    }

    @Override
    public void restore(final FileFolder fileFolder) {
        String fileId = null, folderId = null;
        if (fileFolder.isFolder())
            folderId = fileFolder.getId();
        else fileId = fileFolder.getId();
        model.restoreFileFolder(fileId, folderId, new CallbackListener() {
            @Override
            public void onSuccess() {
                view.operationSuccess(FileFolderOperationsView.Action.RESTORE, fileFolder);
            }

            @Override
            public void onFailure(String error) {
                view.operationFailed(FileFolderOperationsView.Action.RESTORE, fileFolder, error);
            }
        });
    }

    @Override
    public void emptyRecycleBin() {
        // A null containerId is turned into the text "null" by String.valueOf, and that text is
        // then sent as the container.
        model.emptyRecycleBin(String.valueOf(containerId), new CallbackListener() {
            @Override
            public void onSuccess() {
                view.operationSuccess(FileFolderOperationsView.Action.EMPTY_BIN, null);
            }

            @Override
            public void onFailure(String error) {
                view.operationFailed(FileFolderOperationsView.Action.EMPTY_BIN, null, error);
            }
        });
    }

    @Override
    public void uploadFile(File file, String parentId) {
        // The file, parent and raw containerId go straight to the model. This method gives the
        // view no result.
        model.uploadFile(file, parentId, containerId);
    }

    @Override
    public void addToOffline(FileFolder fileFolder) {
        // Success is reported as soon as the model call returns, without waiting for a callback.
        // The add goes through the listing model, but removal uses the offline model.
        model.addFileToOffline(fileFolder);
        view.operationSuccess(FileFolderOperationsView.Action.ADD_TO_OFFLINE, fileFolder);
    }

    @Override
    public void removeFromOffline(FileFolder fileFolder) {
        // Like addToOffline, success is reported to the view right after the call, with no
        // callback from the model.
        offlineModel.removeFromOffline(fileFolder);
        view.operationSuccess(FileFolderOperationsView.Action.REMOVE_FROM_OFFLINE, fileFolder);
    }

    @Override
    public void getPublicLink(final FileFolderOperationsView.PublicLinkView publicLinkView, final FileFolder fileFolder) {
        // The link view is put into its updating state before the request. Both replies then end
        // that state, one with linkUpdated and the other with linkGenerationFailed.
        publicLinkView.linkUpdating();
        model.generateShareLink(fileFolder, new ShareLinkListener() {
            @Override
            public void onSuccess(ShareLink shareLink) {
                // A newly generated link is sent straight back through updateShareLinkSettings,
                // using settings built from the item. linkUpdated then runs here with the
                // generated link. It runs again later from the update's own reply, which also
                // reports PUBLIC_LINK_GENERATED.
                ShareLinkSettings settings = new ShareLinkSettings(fileFolder);
                settings.setShareLink(shareLink);
                updateShareLinkSettings(publicLinkView, settings);
                publicLinkView.linkUpdated(shareLink);
            }

            @Override
            public void onFailure(String error) {
                publicLinkView.linkGenerationFailed(error);
            }
        });
    }

    @Override
    public void updateShareLinkSettings(final FileFolderOperationsView.PublicLinkView publicLinkView, ShareLinkSettings shareLinkSettings) {
        publicLinkView.linkUpdating();
        // getShareLink() is dereferenced for its id, so the settings must already hold a link. A
        // missing expiry date is sent as null. Any other date is formatted with
        // LINK_EXPIRY_DATE_FORMAT.
        model.updateShareLink(
                shareLinkSettings.getFileFolder(),
                shareLinkSettings.getShareLink().getId(),
                shareLinkSettings.getAllowDownload(),
                shareLinkSettings.getExpiryDate() == null ? null: ShareLinkSettings.LINK_EXPIRY_DATE_FORMAT.format(shareLinkSettings.getExpiryDate()),
                new ShareLinkListener() {
                    @Override
                    public void onSuccess(ShareLink shareLink) {
                        publicLinkView.linkUpdated(shareLink);
                        view.operationSuccess(FileFolderOperationsView.Action.PUBLIC_LINK_GENERATED, null);
                    }

                    @Override
                    public void onFailure(String error) {
                        publicLinkView.linkGenerationFailed(error);
                    }
                }
        );
    }

    /**
     * Picks the params key from the type. Both project types share projectId, and DEPARTMENT_FILE,
     * BACKUP_FILE and SHARE_FILE each get their own key. Any other type, or a null containerId,
     * leaves params empty. For PROJECT_FILE with containerId 12, params becomes {projectId=12}.
     */
    private void setContainerId() {
        if (this.containerId != null)
            switch (this.type) {
                case PARTNER_PROJECT_FILE:
                case PROJECT_FILE:
                    params.put("projectId", String.valueOf(this.containerId));
                    break;
                case DEPARTMENT_FILE:
                    params.put("departmentId", String.valueOf(this.containerId));
                    break;
                case BACKUP_FILE:
                    params.put("backupId", String.valueOf(this.containerId));
                    break;
                case SHARE_FILE:
                    params.put("shareId", String.valueOf(this.containerId));
                    break;
            }
    }
}
