/*
 * Presents a paged listing of files and folders. It runs in one of two modes: a container mode
 * that goes through a listing model (my files, backup, department, project or share), or a
 * share-link mode that goes through a deep-link model. Opening a folder pushes four things onto
 * parallel stacks: the folder, the scroll position, the cached items and page counters, and the
 * last-refresh time. Going back pops them and replays the cached items through onSuccess instead
 * of fetching again. Request parameters live in one shared map: setParams refreshes it before each
 * first-page load, search adds keys to it and searchEnd strips them. Every reply ends in onSuccess
 * or onFailure, which update the view.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.Constants;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.model.DeepLinkModeImpl;
import com.valbetec.dms.model.FileFolderListingModelImpl;
import com.valbetec.dms.model.interfaces.DeepLinkModel;
import com.valbetec.dms.model.interfaces.FileFolderListingModel;
import com.valbetec.dms.pojos.Body;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.interfaces.FileFolderListingPresenter;
import com.valbetec.dms.presenter.interfaces.ListingPresenter;
import com.valbetec.dms.presenter.misc.PresenterConstants;
import com.valbetec.dms.view.interfaces.FileFolderListingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class FileFolderListingPresenterImpl implements FileFolderListingPresenter, ListCallbackListener<FileFolder> {

    private FileFolderListingView<FileFolder> view;
    private FileFolderListingModel<FileFolder> model;
    /**
     * Opened folders, with the current folder on top; an empty stack means the listing is at the
     * root.
     */
    private Stack<FileFolder> backStack;
    /**
     * Holds one cached page state for each entry in backStack, pushed by openFolder and popped by
     * onBackButtonPress.
     */
    private Stack<Body<FileFolder>> fileFolderStack;
    private Stack<Integer> scrollStack;
    private Stack<Date> lastRefreshStack;
    /**
     * Shared request map that several methods mutate between calls; the listing model only ever
     * receives copies of it from requestModel.
     */
    private Map<String, String> params = new HashMap<String,String>();
    private Integer containerId = null;
    private Constants.FileFolderType type;
    private Constants.FileFolderCategory category;
    private int currentPage = 0;
    private int totalPages = 0;
    private String containerName;
    private boolean externalShareMode = false;
    private boolean deepLinkMode = false;
    private boolean backNavigated = false;
    /**
     * onSuccess drops replies while this is false; every new load sets it back to true.
     */
    private boolean viewWaiting = true;
    private boolean searchMode = false;
    private boolean checkingPreviewAvailability = false;
    /**
     * The value -1 makes onSuccess accept a reply for any parent; any other value must equal the
     * reply's parent id.
     */
    private int currentFolderId = -1;
    private DeepLinkModel deepLinkModel;
    private String linkKey,rootFolderId,password;
    private FileFolderListingView.ShareSpaceView shareSpaceView;

    /**
     * Container mode; the deep-link model and the link fields stay null.
     */
    public FileFolderListingPresenterImpl(FileFolderListingView<FileFolder> view,
                                          Constants.FileFolderType type, Constants.FileFolderCategory category,
                                          Integer containerId,String containerName, boolean shareLinkMode){
        this.view = view;
        this.type = type;
        this.category = category;
        this.containerId = containerId;
        this.containerName = containerName;
        this.externalShareMode = shareLinkMode;
        model = new FileFolderListingModelImpl(type,category);
        backStack = new Stack<>();
        fileFolderStack = new Stack<>();
        scrollStack = new Stack<>();
        lastRefreshStack = new Stack<>();
    }

    /**
     * Share-link mode; rootFolderId must be numeric or Integer.parseInt throws. The listing model,
     * type, category and containerId stay unset, so setContainerId never switches on a null type.
     */
    public FileFolderListingPresenterImpl(FileFolderListingView<FileFolder> view, String linkKey, String rootFolderId, String password) {
        this.view = view;
        this.linkKey = linkKey;
        this.rootFolderId = rootFolderId;
        this.currentFolderId = Integer.parseInt(rootFolderId);
        this.password = password;
        deepLinkMode = true;
        deepLinkModel = new DeepLinkModeImpl();
        backStack = new Stack<>();
        fileFolderStack = new Stack<>();
        scrollStack = new Stack<>();
        lastRefreshStack = new Stack<>();
    }

    /**
     * Consumes one page of a reply, live or replayed from the cache, and routes it to the view.
     */
    @Override
    public void onSuccess(List<FileFolder> list, int pageNum, int totalPages, Integer parentId) {
        if(viewWaiting) {
            // Replies for a folder the user has left are dropped; for example, with
            // currentFolderId 42 a late reply for parent 17 is ignored.
            if (currentFolderId == -1 || currentFolderId == parentId) {
                if(shareSpaceView != null) {
                    shareSpaceView.showOnlyNewFolderButton(isRoot());
                }
                view.dismissProgress();
                currentPage = pageNum;
                this.totalPages = totalPages;
                // A back navigation restores the whole cached list and then pops the scroll
                // position that openFolder saved for this level.
                if(backNavigated){
                    view.loadList(list);
                    view.refreshList();
                    view.scrollToPos(scrollStack.pop());
                    backNavigated = false;
                }
                else if (pageNum>1) {
                    view.loadMore(list);
                    view.refreshList();
                } else {
                    view.updateLastRefreshedTime();
                    if (list.isEmpty()) {
                        view.emptyList();
                    } else {
                        view.loadList(list);
                        view.refreshList();
                    }
                }
                // For example, page 3 of 3 ends the list, and so does any page when totalPages is
                // 0.
                if (pageNum >= totalPages) {
                    view.endOfList();
                }
            }
        }
    }

    /**
     * The error text is matched exactly: "No Internet!" passes true, "Failed To Connect" passes
     * false, and any other message goes to onLoadingListFailed unchanged.
     */
    @Override
    public void onFailure(String err) {
        if(shareSpaceView != null) {
            shareSpaceView.showOnlyNewFolderButton(isRoot());
        }
        view.dismissProgress();
        switch (err){
            case "No Internet!":
                view.connectionFailed(true);
                break;
            case "Failed To Connect":
                view.connectionFailed(false);
                break;
            default:
                view.onLoadingListFailed(err);
        }
    }

    /**
     * Always restarts at page 1. setParams first re-adds the size, sort and container keys, while
     * folderId and any search keys already in the map are kept.
     */
    @Override
    public void onViewReady(){
        viewWaiting = true;
        view.clearList();
        view.refreshList();
        view.showProgress();
        setParams();
        params.put("page",String.valueOf(1));
        if(deepLinkMode){
            deepLinkModel.getFolderContents(String.valueOf(currentFolderId),linkKey,password,
                    params.get("page"),String.valueOf(PresenterConstants.DEFAULT_PAGE_SIZE),null,this);
        }
        else {
            requestModel(params);
        }
    }

    /**
     * Requests the page after currentPage in whatever mode is active; for example, with page 2 of
     * 5 loaded it asks for page "3".
     */
    @Override
    public void onScrolledBottom() {
        viewWaiting = true;
        if(currentPage>=totalPages){
            view.endOfList();
        }
        else {
            params.put("page",String.valueOf(currentPage+1));
            if(searchMode){
                model.searchFileFolder(params,this);
            }
            else if(deepLinkMode){
                deepLinkModel.getFolderContents(String.valueOf(currentFolderId),linkKey,password,
                        params.get("page"),String.valueOf(PresenterConstants.DEFAULT_PAGE_SIZE),null,this);
            }
            else {
                requestModel(params);
            }
        }
    }

    /**
     * Saves the parent's state before switching to the child. The order matters because
     * currentPage and totalPages still describe the parent until the new reply arrives.
     */
    @Override
    public void openFolder(FileFolder folder,List<FileFolder> items,int scrollPos) {
        lastRefreshStack.push(view.getLastRefreshedTime());
        params.put("folderId",folder.getId());
        // The folder id must be numeric, otherwise parseInt throws before any stack is pushed.
        currentFolderId = Integer.parseInt(folder.getId());
        backStack.push(folder);
        scrollStack.push(scrollPos);
        Body<FileFolder> folderBody = new Body<>();
        folderBody.setCurrentPage(currentPage);
        folderBody.setTotalNumPages(totalPages);
        // The items are copied so later changes to the view's list cannot alter the cached page.
        folderBody.setItems(new ArrayList<FileFolder>(items));
        fileFolderStack.push(folderBody);
        // A folder opened from search results lists its own contents: searchEnd drops the search
        // params and loads it.
        if (searchMode)
            searchEnd();
        else
            onViewReady();
    }

    /**
     * True when no folder has been opened, or every opened folder has been backed out of.
     */
    @Override
    public boolean isRoot() {
        return backStack.size() <= 0;
    }

    /**
     * Returns false at the root so the caller can handle the back press itself; otherwise it
     * restores the parent and returns true.
     */
    @Override
    public boolean onBackButtonPress() {
        try {
            // Read with peek before the pop, so currentFolderId becomes the parent of the folder
            // being left. A null or non-numeric parent id falls back to -1.
            currentFolderId = Integer.parseInt(backStack.peek().getParentId());
        }catch (Exception e){
            currentFolderId = -1;
        }
        // The favourites root lists starred items from anywhere, and its replies come with
        // parent id -1.
        if (category == Constants.FileFolderCategory.FAVORITES && backStack.size() == 1)
            currentFolderId = -1;
        if(isRoot()){
            return false;
        }
        else {
            backNavigated = true;
            // Restore the cached listing of the parent folder instead of reloading it
            if (fileFolderStack != null && fileFolderStack.size() > 0) {
                // This pop keeps backStack aligned with fileFolderStack, which is popped after the
                // replay.
                String parentId = backStack.pop().getParentId();
                if(parentId != null)
                    params.put("folderId", parentId);
                else
                    params.remove("folderId");
                view.clearList();
                view.refreshList();
                viewWaiting = true;
                // Passing currentFolderId as the parent id guarantees the parent check in
                // onSuccess passes for the cached items.
                onSuccess(fileFolderStack.peek().getItems(),fileFolderStack.peek().getCurrentPage(),fileFolderStack.peek().getTotalNumPages(),currentFolderId);
                // Any reply still pending for the folder just left arrives after this and is
                // discarded.
                viewWaiting = false;
                fileFolderStack.pop();
            } else {
                // Without a cached page the parent is fetched again through onViewReady.
                FileFolder parentFolder = backStack.pop();
                openParentFolder(parentFolder.getParentId());
            }
            // Restores the refresh time that openFolder saved for the parent level.
            view.setLastRefreshedTime(lastRefreshStack.pop());
            view.showLastRefreshedTime();
            return true;
        }
    }

    @Override
    public void search(String query) {
        // A share link's folder call takes no search text and there is no listing model in
        // deep-link mode, so a search there leaves the listing as it is.
        if (deepLinkMode)
            return;
        // Sets the mode flag before the request so that onScrolledBottom keeps paging through
        // search results.
        searchMode = true;
        viewWaiting = true;
        view.clearList();
        view.refreshList();
        view.showProgress();
        setParams();
        params.put("includeFileName","TRUE");
        params.put("includeTitle","TRUE");
        params.put("includeAuthor","FALSE");
        params.put("includeContent","FALSE");
        params.put("searchText",query);
        if(containerId != null)
            params.put("containerId",String.valueOf(containerId));
        // For share files this overrides any containerId set just above with the value 1.
        if (type == Constants.FileFolderType.SHARE_FILE){
            params.put("containerId",String.valueOf(1));
        }
        // Search results page through onScrolledBottom, which stays in search mode until
        // searchEnd, which also runs when a folder is opened from the results.
        params.put("page",String.valueOf(1));
        model.searchFileFolder(params,this);
    }

    /**
     * Strips the search keys, including containerId, but keeps folderId, so the reload shows the
     * folder the user is in.
     */
    @Override
    public void searchEnd() {
        this.searchMode = false;
        params.remove("includeFileName");
        params.remove("includeTitle");
        params.remove("includeAuthor");
        params.remove("includeContent");
        params.remove("searchText");
        params.remove("containerId");
        onViewReady();
    }

    /**
     * Only one check runs at a time: calls made while one is in flight are ignored, and both
     * callbacks clear the flag.
     */
    @Override
    public void checkPreviewAvailable(final FileFolder file) {
        if(!checkingPreviewAvailability) {
            checkingPreviewAvailability = true;
            if(deepLinkMode){
                deepLinkModel.checkPreviewAvailability(file.getId(), linkKey, password, new PreviewListener() {
                    @Override
                    public void onSuccess(PreviewInfo previewInfo) {
                        checkingPreviewAvailability = false;
                        FileFolderListingView.PreviewAvailability availability;
                        // Published takes priority over publishing, and anything else counts as
                        // not published.
                        if (previewInfo.isPublished()) {
                            availability = FileFolderListingView.PreviewAvailability.PUBLISHED;
                        } else if (previewInfo.isPublishing()) {
                            availability = FileFolderListingView.PreviewAvailability.BEING_PUBLISHED;
                        } else {
                            availability = FileFolderListingView.PreviewAvailability.NOT_PUBLISHED;
                        }
                        if (availability == FileFolderListingView.PreviewAvailability.PUBLISHED)
                            view.openPreview(previewInfo, file,String.valueOf(currentFolderId));
                        else
                            view.previewNotAvailable(file, availability);
                    }

                    @Override
                    public void onFailure(String err) {
                        checkingPreviewAvailability = false;
                        view.previewNotAvailable(file, null);
                    }
                });
            }
            else {
                // Maps the listing type to the model's file type; partner project and project both
                // map to "PROJECT".
                String fileType = null;
                switch (type) {
                    case MYFILES_FILE:
                        fileType = "MYFILE";
                        break;
                    case BACKUP_FILE:
                        fileType = "BACKUP";
                        break;
                    case DEPARTMENT_FILE:
                        fileType = "DEPT";
                        break;
                    case PARTNER_PROJECT_FILE:
                        fileType = "PROJECT";
                        break;
                    case SHARE_FILE:
                        fileType = "SHARE";
                        break;
                    case PROJECT_FILE:
                        fileType = "PROJECT";
                        break;
                }
                model.checkPreviewAvailability(file.getId(), fileType, new PreviewListener() {
                    @Override
                    public void onSuccess(PreviewInfo previewInfo) {
                        checkingPreviewAvailability = false;
                        switch (type) {
                            case MYFILES_FILE:
                                previewInfo.setFileType("MYFILE");
                                break;
                            case BACKUP_FILE:
                                previewInfo.setFileType("BACKUP");
                                break;
                            case DEPARTMENT_FILE:
                                previewInfo.setFileType("DEPT");
                                break;
                            case PARTNER_PROJECT_FILE:
                                // Falls through into the project case, so a partner project file
                                // is marked as partner and also gets type "PROJECT".
                                previewInfo.setPartnerProjectFile();
                            case PROJECT_FILE:
                                previewInfo.setFileType("PROJECT");
                                break;
                            case SHARE_FILE:
                                previewInfo.setFileType("SHARE");
                                break;
                        }
                        FileFolderListingView.PreviewAvailability availability;
                        if (previewInfo.isPublished()) {
                            availability = FileFolderListingView.PreviewAvailability.PUBLISHED;
                        } else if (previewInfo.isPublishing()) {
                            availability = FileFolderListingView.PreviewAvailability.BEING_PUBLISHED;
                        } else {
                            availability = FileFolderListingView.PreviewAvailability.NOT_PUBLISHED;
                        }
                        if (availability == FileFolderListingView.PreviewAvailability.PUBLISHED)
                            view.openPreview(previewInfo, file,String.valueOf(currentFolderId));
                        else
                            view.previewNotAvailable(file, availability);
                    }

                    @Override
                    public void onFailure(String err) {
                        checkingPreviewAvailability = false;
                        view.previewNotAvailable(file, null);
                    }
                });
            }
        }
    }

    /**
     * Returns null outside search mode, even though searchText may still be in the map.
     */
    @Override
    public String getSearchQuery() {
        if(searchMode && params.containsKey("searchText"))
            return params.get("searchText");
        else
            return null;
    }

    @Override
    public String getCurrentFolderName() {
        // At the root this is the container name, which stays null in share-link mode.
        if(isRoot())
            return containerName;
        return backStack.peek().getName();
    }

    @Override
    public String getCurrentFolderId() {
        // Null at the root; otherwise the id of the innermost opened folder.
        return backStack.isEmpty() ? null : backStack.peek().getId();
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getTotalPages() {
        return totalPages;
    }

    @Override
    public void setShareSpaceView(FileFolderListingView.ShareSpaceView shareSpaceView) {
        this.shareSpaceView = shareSpaceView;
    }

    /**
     * Sorts by name in ascending order, and String.valueOf on the enum constants sends their
     * names. The resourceType key is added only in external share mode.
     */
    private void setParams(){
        setContainerId();
        params.put("size",String.valueOf(PresenterConstants.DEFAULT_PAGE_SIZE));
        params.put("sort",String.valueOf(ListingPresenter.SortBy.name));
        params.put("sortOrder", String.valueOf(ListingPresenter.SortOrder.ASC));
        if(externalShareMode)
            params.put("resourceType","FOLDER");
    }

    /**
     * My files adds no container key, and nothing is added when containerId is null.
     */
    private void setContainerId(){
        if(containerId != null){
            switch (type){
                case MYFILES_FILE:
                    break;
                case BACKUP_FILE:
                    params.put("backupId",String.valueOf(containerId));
                    break;
                case DEPARTMENT_FILE:
                    params.put("departmentId",String.valueOf(containerId));
                    break;
                case PARTNER_PROJECT_FILE:
                case PROJECT_FILE:
                    params.put("projectId",String.valueOf(containerId));
                    break;
                case SHARE_FILE:
                    params.put("shareId",String.valueOf(containerId));
                    break;
            }
        }
    }

    /**
     * Sets folderId from the parent id and reloads the first page.
     */
    private void openParentFolder(String parentId) {
        params.put("folderId", String.valueOf(parentId));
        onViewReady();
    }

    /**
     * Each model call gets its own copy of the map, so later edits to params do not reach a
     * request already made.
     */
    private void requestModel(Map<String, String> params) {
        if (category == Constants.FileFolderCategory.RECYCLE_BIN){
            model.fetchRecycleBin(new HashMap<>(params),this);
        }
        else if (category == Constants.FileFolderCategory.FAVORITES) {
            // At the favourites root, folderId is removed and the favourites list is fetched;
            // inside a folder the normal listing is used.
            if (backStack.size() == 0) {
                params.remove("folderId");
                model.fetchFavorites(new HashMap<>(params), this);
            } else
                model.fetchList(new HashMap<>(params), this);
        }
        else {
            model.fetchList(new HashMap<>(params),this);
        }
    }
}
