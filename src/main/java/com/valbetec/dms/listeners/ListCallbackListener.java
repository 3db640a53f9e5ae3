/*
 * Delivers one page of list items with page numbers and a parent id; ListingModelImpl passes null
 * as that id.
 */
package com.valbetec.dms.listeners;

import com.valbetec.dms.pojos.ListItem;

import java.util.List;

public interface ListCallbackListener<T extends ListItem> extends BasicListener {
    void onSuccess(List<T> items, int currentPage, int totalPages, Integer parentId);
}
