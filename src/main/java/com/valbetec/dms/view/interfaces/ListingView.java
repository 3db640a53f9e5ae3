/*
 * Generic callbacks for a paged list of T: progress, first load, appended pages, clearing, the
 * empty and end-of-list states, and load failures.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.Constants;
import com.valbetec.dms.pojos.ListItem;

import java.util.List;

public interface ListingView<T> extends BaseView {

    void showProgress();

    void dismissProgress();

    void loadList(List<T> list);

    void clearList();

    void emptyList();

    void viewReady();

    void refreshList();

    void endOfList();

    void onLoadingListFailed(String error);

    void loadMore(List<T> list);

    /**
     * Item click callback, nested here but not part of the view contract.
     */
    public interface SelectionListener {
        void onItemSelected(Constants.ItemType itemType, Constants.FileFolderType fileFolderType, final ListItem item);
    }

}
