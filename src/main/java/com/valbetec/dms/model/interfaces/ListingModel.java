/*
 * Declares a single fetch whose query parameters arrive as a string map and whose rows come back
 * through the listener.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.pojos.ListItem;

import java.util.Map;

/**
 * Paged lists of projects, departments, devices and backups.
 */
public interface ListingModel<T extends ListItem> {

    void fetchList(Map<String, String> params, ListCallbackListener<T> listener);
}
