/*
 * Drives a paged, searchable user list. onViewReady, search and searchEnd ask the model for a page
 * and pass this presenter as the callback. onSuccess records the returned page and page count, and
 * onScrolledBottom later uses them to decide whether to ask for the next page. The page number
 * only advances when a reply arrives, and entries matching the signed-in user's login name are
 * filtered out before the view sees them.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.model.WorkflowModelImpl;
import com.valbetec.dms.model.interfaces.WorkflowModel;
import com.valbetec.dms.pojos.User;
import com.valbetec.dms.presenter.interfaces.UserListingPresenter;
import com.valbetec.dms.presenter.misc.PresenterConstants;
import com.valbetec.dms.view.interfaces.ListingView;

import java.util.List;

/**
 * Implements user listing state, for the actual listing
 * of users and user search configuration.
 * @see UserListingPresenter
 */

public class UsersListingPresenterImpl implements UserListingPresenter, ListCallbackListener<User> {

    private final ListingView<User> view;
    private final String myLoginName;
    private WorkflowModel model;

    /**
     * Page last received from the model, starting at 1. totalPages stays 0 until the first reply,
     * so a scroll before then goes straight to endOfList.
     */
    private int pageNum = 1;
    private int totalPages = 0;
    private String searchText = null;

    public UsersListingPresenterImpl(ListingView<User> view, String myLoginName)   {
        this.view = view;
        this.myLoginName = myLoginName;
        model = new WorkflowModelImpl();
    }

    @Override
    public void onViewReady() {
        model.getUsersList(pageNum, PresenterConstants.DEFAULT_PAGE_SIZE, searchText, this);
    }

    @Override
    public void onScrolledBottom() {
        // Asks for pageNum + 1 without changing pageNum, because onSuccess sets it from the reply.
        // With page 2 of 3 loaded this asks for page 3; once that arrives, 3 < 3 fails and the
        // next scroll ends the list.
        if(pageNum < totalPages)   {
            model.getUsersList(pageNum + 1, PresenterConstants.DEFAULT_PAGE_SIZE, searchText, this);
        } else {
            view.endOfList();
        }
    }

    @Override
    public void search(String query) {
        // Resets to the first page so the reply is treated as a fresh list that fills the cleared
        // view.
        pageNum = 1;
        searchText = query;
        view.clearList();
        onViewReady();
    }

    @Override
    public void searchEnd() {
        // Unlike search, this does not clear the list first; the page-1 reply is handed to
        // loadList.
        searchText = null;
        pageNum = 1;
        onViewReady();
    }

    @Override
    public int getCurrentPage() {
        return pageNum;
    }

    @Override
    public int getTotalPages() {
        return totalPages;
    }

    @Override
    public void onFailure(String error) {
        view.dismissProgress();
        view.onLoadingListFailed(error);
    }

    @Override
    public void onSuccess(List<User> items, int page, int totalPages, Integer parentId) {
        view.dismissProgress();
        pageNum = page;
        this.totalPages = totalPages;

        // Removes entries whose login name equals myLoginName before anything is shown, so a page
        // can reach the view with fewer items than the page size.
        for(int i = 0; i < items.size(); i++)   {
            if(items.get(i).getLoginName().equals(myLoginName))    {
                items.remove(i);
            }
        }

        // Later pages are appended even when empty; only an empty first page shows the empty
        // state.
        if(page > 1) {
            view.loadMore(items);
            view.refreshList();
        } else if(items.isEmpty())    {
            view.emptyList();
        } else {
            view.loadList(items);
            view.refreshList();
        }

        // Checked after loading so the last page's items are shown before the view is told there
        // are no more pages.
        if(page >= totalPages)    {
            view.endOfList();
        }
    }

    @Override
    public void getUserAvatar(String loginName, ImageCallbackListener listener) {
        model.fetchUserAvatar(loginName, listener);
    }
}
