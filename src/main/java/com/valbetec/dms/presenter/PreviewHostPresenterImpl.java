/*
 * Feeds a swipeable file preview with pages of a file listing, fetched on demand. A constructor
 * builds the query map and requests the page holding firstItem, and the first response opens the
 * preview at that item. Later responses, triggered by reachedStart or reachedEnd, are added to the
 * view and widen the range of loaded page numbers. Share links fetch by folder, key and password;
 * otherwise the listing comes from a search, the favorites or a plain folder query.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.Constants;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.model.PreviewHostModelImpl;
import com.valbetec.dms.model.interfaces.PreviewHostModel;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.interfaces.ListingPresenter;
import com.valbetec.dms.presenter.interfaces.PreviewHostPresenter;
import com.valbetec.dms.presenter.misc.PresenterConstants;
import com.valbetec.dms.view.interfaces.PreviewHostView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewHostPresenterImpl implements PreviewHostPresenter, ListCallbackListener<FileFolder> {

    PreviewHostView view;

    private String folderId;
    private String containerId;
    private String searchQuery;
    private String linkKey;
    private String linkPassword;
    private Constants.FileFolderType type;
    private Constants.FileFolderCategory category;
    /**
     * Query parameters reused for every request; only "page" changes after construction.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private boolean deepLinkMode = false;
    /**
     * Stays true until the first successful response, and decides whether a response opens the
     * preview or extends it.
     */
    private boolean firstLoad = true;
    PreviewHostModel model;
    int currentPage, totalPages;
    /**
     * Bounds of the contiguous page range fetched so far; paging requests step outward from these,
     * not from currentPage.
     */
    private int lowestPageLoaded, highestPageLoaded;

    /**
     * Absolute index of the item to open first, across all pages.
     */
    private int firstItem;

    public PreviewHostPresenterImpl(PreviewHostView view, String folderId, String containerId, Constants.FileFolderType fileType, Constants.FileFolderCategory category, String searchQuery, int firstItem) {
        this.view = view;
        this.firstItem = firstItem;
        this.folderId = folderId;
        this.containerId = containerId;
        this.searchQuery = searchQuery;
        this.type = fileType;
        this.category = category;
        model = new PreviewHostModelImpl(fileType, category);

        // setParams reads type and containerId, so these must be assigned before it runs.
        setParams();
        if (!folderId.equals("-1"))
            params.put("folderId", folderId);
        // Pages are 1-based. For a page size of 20 and firstItem 45, this gives 45 / 20 + 1 = 3.
        currentPage = (firstItem / PresenterConstants.DEFAULT_PAGE_SIZE) + 1;
        lowestPageLoaded = highestPageLoaded = currentPage;
        params.put("page", String.valueOf(currentPage));
        if (searchQuery != null) {
            setSearchQuery(searchQuery);
        }
        requestListFromModel();
    }

    public PreviewHostPresenterImpl(PreviewHostView view, String folderId, String linkKey, String linkPassword, int firstItem) {
        this.view = view;
        this.folderId = folderId;
        this.firstItem = firstItem;
        this.linkKey = linkKey;
        this.linkPassword = linkPassword;
        setParams();
        if (!folderId.equals("-1"))
            params.put("folderId", folderId);
        currentPage = (firstItem / PresenterConstants.DEFAULT_PAGE_SIZE) + 1;
        lowestPageLoaded = highestPageLoaded = currentPage;
        params.put("page", String.valueOf(currentPage));
        model = new PreviewHostModelImpl();
        deepLinkMode = true;
        requestListFromModel();
    }

    /**
     * Opens a single known preview directly and sends no list request; totalPages stays 0 and the
     * lowest page is 1, so neither reachedEnd nor reachedStart will fetch.
     */
    public PreviewHostPresenterImpl(PreviewHostView view, PreviewInfo previewToLoad) {
        this.view = view;
        folderId = "-1";
        firstItem = 0;
        linkKey = null;
        linkPassword = null;
        setParams();
        if (!folderId.equals("-1"))
            params.put("folderId", folderId);
        currentPage = (firstItem / PresenterConstants.DEFAULT_PAGE_SIZE) + 1;
        lowestPageLoaded = highestPageLoaded = currentPage;
        model = new PreviewHostModelImpl();
        deepLinkMode = true;
        view.initiatePreview(previewToLoad);
    }

    @Override
    public void onFailure(String error) {
        // Failures after the first load are ignored, so an already open preview stays as it is.
        if (firstLoad)
            view.closePreview(error);
    }

    @Override
    public void onSuccess(List<FileFolder> results, int currentPage, int totalPages, Integer parentId) {
        if (firstLoad) {
            this.currentPage = currentPage;
            this.totalPages = totalPages;
            // The position within the fetched page; with a page size of 20, firstItem 45 becomes
            // index 5.
            view.initiatePreview(results, firstItem % PresenterConstants.DEFAULT_PAGE_SIZE);
            firstLoad = false;
        } else {
            // The flag is true when the new page lies before the previously received one, meaning
            // the items go in front.
            view.loadMore(results, this.currentPage > currentPage);
            this.currentPage = currentPage;
            this.totalPages = totalPages;
            // Widens the loaded range: after pages 3 and then 2, lowest becomes 2 and highest
            // stays 3.
            this.lowestPageLoaded = lowestPageLoaded >= currentPage ? currentPage : lowestPageLoaded;
            this.highestPageLoaded = highestPageLoaded > currentPage ? highestPageLoaded : currentPage;
        }
    }

    // The loaded page range is only widened once the response arrives in onSuccess
    @Override
    public void reachedStart() {
        // Page 1 is the lowest, so nothing is requested once it is loaded.
        if (lowestPageLoaded - 1 > 0) {
            params.put("page", String.valueOf(lowestPageLoaded - 1));
            requestListFromModel();
        }
    }

    @Override
    public void reachedEnd() {
        // Before the first response totalPages is 0, so this cannot fetch until the page count is
        // known.
        if (highestPageLoaded + 1 <= totalPages) {
            params.put("page", String.valueOf(highestPageLoaded + 1));
            requestListFromModel();
        }
    }

    private void requestListFromModel() {
        // Share-link requests use only the page value and the page size, not the other entries of
        // the params map.
        if (deepLinkMode) {
            model.fetchSharedFolderContents(folderId, linkKey, linkPassword, params.get("page"), String.valueOf(PresenterConstants.DEFAULT_PAGE_SIZE), this);
        } else {
            if (searchQuery != null) {
                model.searchFileList(params, this);
            } else {
                // Favorites are listed only at the root, meaning no folderId was added because
                // folderId was "-1".
                if ((category == Constants.FileFolderCategory.FAVORITES) && (!params.containsKey("folderId"))) {
                    model.fetchFavoritesList(params, this);
                } else {
                    model.fetchFilesList(params, this);
                }
            }

        }
    }

    /**
     * Searches match file name and title only, not author or content.
     */
    private void setSearchQuery(String text) {
        params.put("includeFileName", "TRUE");
        params.put("includeTitle", "TRUE");
        params.put("includeAuthor", "FALSE");
        params.put("includeContent", "FALSE");
        params.put("searchText", text);
        if (containerId != null) {
            params.put("containerId", containerId);
        }
        // Because it runs after the containerId put above, share files always search container
        // "1".
        if (type == Constants.FileFolderType.SHARE_FILE) {
            params.put("containerId", "1");
        }
    }

    private void setParams() {
        setContainerId();
        if (type == Constants.FileFolderType.SHARE_FILE) {
            params.put("shareId", "1");
        }

        params.put("size", String.valueOf(PresenterConstants.DEFAULT_PAGE_SIZE));
        params.put("sort", String.valueOf(ListingPresenter.SortBy.name));
        params.put("sortOrder", String.valueOf(ListingPresenter.SortOrder.ASC));
        params.put("resourceType", "FILE");
    }

    private void setContainerId() {
        if (containerId != null) {
            // Only these file types map the container id to a parameter; any other type adds
            // nothing.
            switch (type) {
                case BACKUP_FILE:
                    params.put("backupId", containerId);
                    break;
                case PROJECT_FILE:
                case PARTNER_PROJECT_FILE:
                    params.put("projectId", containerId);
                    break;
                case DEPARTMENT_FILE:
                    params.put("departmentId", containerId);
                    break;
            }
        }
    }
}
