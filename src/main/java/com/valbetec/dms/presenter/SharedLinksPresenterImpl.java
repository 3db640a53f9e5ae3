/*
 * Pages through share links, either received or sent, and feeds them to the list view. The
 * presenter is its own list listener. onViewReady requests currentPage of the selected kind, and
 * onSuccess adopts the page number and page count from the response. onScrolledBottom asks for the
 * next page until the last one is reached, and setSharedLinkType restarts from page 1.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.Constants;
import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.listeners.ShareLinkListener;
import com.valbetec.dms.model.ShareModelImpl;
import com.valbetec.dms.model.interfaces.ShareModel;
import com.valbetec.dms.pojos.ShareLink;
import com.valbetec.dms.presenter.interfaces.SharedLinksPresenter;
import com.valbetec.dms.presenter.misc.PresenterConstants;
import com.valbetec.dms.view.interfaces.SharedLinksView;

import java.util.List;

public class SharedLinksPresenterImpl implements SharedLinksPresenter, ListCallbackListener<ShareLink> {

    SharedLinksView view;
    ShareModel model;

    /**
     * Both counters start at 0; setSharedLinkType sets the page to 1, and only a response sets the
     * total.
     */
    private int currentPage;
    private int totalPageCount;
    private Constants.SharedLinkType sharedLinkType = Constants.SharedLinkType.SHARED_WITH_ME;

    public SharedLinksPresenterImpl(SharedLinksView view) {

        this.view = view;
        model = new ShareModelImpl();
    }

    @Override
    public void setSharedLinkType(Constants.SharedLinkType linkType) {
        // The page is reset and the list cleared before the type changes, so rows of the old type
        // are not mixed with the new.
        currentPage = 1;
        view.clearList();
        sharedLinkType = linkType;
        view.showProgress();
        onViewReady();
    }

    @Override
    public void openLink(ShareLink item) {
        model.getLinkDetails(item.getId(), new ShareLinkListener() {
            @Override
            public void onFailure(String error) {
                view.failedToOpenLink(error);
            }

            @Override
            public void onSuccess(ShareLink shareLink) {
                view.showLinkDetails(shareLink);
            }
        });
    }

    @Override
    public void search(String text) {
    }

    @Override
    public void searchEnd() {
    }

    @Override
    public void onViewReady() {
        if (sharedLinkType == Constants.SharedLinkType.SHARED_WITH_ME) {
            // Both fetches pass null for their first two arguments and use the default page size;
            // the link kind only picks which method runs.
            model.fetchReceivedLinks(null, null,
                    currentPage, PresenterConstants.DEFAULT_PAGE_SIZE, this);
        } else {
            model.fetchSentLinks(null, null,
                    currentPage, PresenterConstants.DEFAULT_PAGE_SIZE, this);
        }
    }

    @Override
    public void onScrolledBottom() {
        // Before any response, totalPageCount is 0, so a scroll reports end of list. Example: at
        // page 2 of 3, page 3 is requested; at page 3 of 3, it stops.
        if (currentPage >= totalPageCount) {
            view.endOfList();
        } else {
            currentPage++;
            onViewReady();
        }
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getTotalPages() {
        return totalPageCount;
    }

    @Override
    public void onFailure(String error) {
        // onScrolledBottom raised the page before asking for it; a failed page is asked for
        // again on the next scroll. A failed first page stays at page 1.
        if (currentPage > 1)
            currentPage--;
        view.dismissProgress();
        view.onLoadingListFailed(error);
    }

    @Override
    public void onSuccess(List<ShareLink> list, int currentPage, int totalPages, Integer parentId) {
        // Page and total are taken from the response, overriding any local increment. totalPages
        // is compared with the page number: with totalPages 3, page 3 triggers endOfList.
        this.currentPage = currentPage;
        this.totalPageCount = totalPages;
        view.dismissProgress();
        // Page 1 clears the list, so a reload or type switch replaces the old rows instead of
        // appending to them.
        if (currentPage == 1) {
            view.clearList();
        }
        // An empty page calls emptyList whatever its page number.
        if (list.isEmpty()) {
            view.emptyList();
        } else {
            if (currentPage == 1) {
                view.loadList(list);
            } else {
                view.loadMore(list);
            }
        }
        if (currentPage >= totalPages) {
            view.endOfList();
        }
    }
}
