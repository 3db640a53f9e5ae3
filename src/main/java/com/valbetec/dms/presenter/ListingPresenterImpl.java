/*
 * Fetches a paged list of one item type and hands each page to the view. params builds the
 * request: setParams adds sorting, page size, an optional device id and filters for project types.
 * search adds searchText, and each request sets page. onViewReady fetches page 1. onScrolledBottom
 * fetches the next page while pages remain. The presenter is the model's callback, and onSuccess
 * stores the page numbers that later scrolls compare.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.Constants;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.model.ListingModelImpl;
import com.valbetec.dms.model.interfaces.ListingModel;
import com.valbetec.dms.pojos.ListItem;
import com.valbetec.dms.presenter.interfaces.ListingPresenter;
import com.valbetec.dms.presenter.misc.PresenterConstants;
import com.valbetec.dms.view.interfaces.ListingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class ListingPresenterImpl<T extends ListItem> implements ListingPresenter, ListCallbackListener<T> {
    private ListingModel<T> model;
    private ListingView<T> view;
    private int currentPage = 1;
    /**
     * Stays 0 until the first reply arrives. Before that, onScrolledBottom finds 1 >= 0 and
     * reports the end of the list instead of fetching.
     */
    private int totalPages = 0;
    /**
     * Set while a next page is asked for, until its reply or failure arrives.
     */
    private boolean fetchingNextPage = false;
    private Map<String, String> params = new HashMap<>();
    private Constants.ItemType type;
    private Integer deviceId;

    public ListingPresenterImpl(ListingView<T> view, Constants.ItemType type, @Nullable Integer deviceId) {
        model = new ListingModelImpl<>(type);
        this.view = view;
        this.type = type;
        this.deviceId = deviceId;
        setParams();
    }

    /**
     * This only puts keys and never removes them, so searchText stays set until searchEnd. Partner
     * projects get the same active, unfrozen and undeleted filters as projects, plus projectTypeId
     * 2.
     */
    private void setParams() {
        params.put("sortOrder", String.valueOf(SortOrder.ASC));
        params.put("size", String.valueOf(PresenterConstants.DEFAULT_PAGE_SIZE));
        if (deviceId != null)
            params.put("deviceId", String.valueOf(deviceId));
        if (type == Constants.ItemType.PROJECTS || type == Constants.ItemType.PARTNER_PROJECTS) {
            params.put("scheduleStatus", ProjectScheduleStatus.ACTIVE.toString());
            params.put("freezeStatus", ProjectFreezeStatus.UNFROZEN.toString());
            params.put("deleteStatus", ProjectDeleteStatus.ACTIVE.toString());
        }
        if (type == Constants.ItemType.PARTNER_PROJECTS)
            params.put("projectTypeId", String.valueOf(2));
    }

    @Override
    public void onViewReady() {
        view.clearList();
        view.refreshList();
        view.showProgress();
        setParams();
        // Always starts from page 1, so a search or reload replaces the list instead of adding to
        // it.
        params.put("page", String.valueOf(1));
        model.fetchList(params, this);
    }

    @Override
    public void onScrolledBottom() {
        if (currentPage >= totalPages)
            view.endOfList();
        else if (!fetchingNextPage) {
            // currentPage has not advanced yet, so a second scroll before the reply asks for
            // nothing; otherwise the same page would come twice.
            fetchingNextPage = true;
            // With currentPage 2 and totalPages 5, this asks for page 3. The page number itself
            // changes only in onSuccess.
            params.put("page", String.valueOf(currentPage + 1));
            model.fetchList(params, this);
        }
    }

    @Override
    public void search(String searchText) {
        view.clearList();
        view.refreshList();
        params.put("searchText", searchText);
        onViewReady();
    }

    @Override
    public void searchEnd() {
        // Removes the filter only. The list is not fetched again here.
        params.remove("searchText");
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
    public void onSuccess(List<T> list, int inCurrentPage, int inTotalPages, Integer parentId) {
        fetchingNextPage = false;
        view.dismissProgress();
        this.currentPage = inCurrentPage;
        this.totalPages = inTotalPages;
        // Any page after the first is added to the list. An empty first page shows the empty
        // state, and a first page with items replaces the list.
        if (currentPage > 1) {
            view.loadMore(list);
            view.refreshList();
        } else if (list.isEmpty()) {
            view.emptyList();
        } else {
            view.loadList(list);
            view.refreshList();
        }
        // Checked after every reply, whether it was a first page or a later one. A single page of
        // 1 of 1 both loads the list and marks the end. So does an empty result with totalPages 0.
        if (currentPage >= totalPages)
            view.endOfList();
    }

    @Override
    public void onFailure(String error) {
        // Clearing the flag lets the next scroll ask for the same page again. error must not be
        // null, because a switch on a null string throws.
        fetchingNextPage = false;
        view.dismissProgress();
        switch (error) {
            case "No Internet!": {
                view.connectionFailed(true);
                break;
            }
            case "Failed To Connect": {
                view.connectionFailed(false);
                break;
            }
            default: {
                view.onLoadingListFailed(error);
            }
        }
    }
}
