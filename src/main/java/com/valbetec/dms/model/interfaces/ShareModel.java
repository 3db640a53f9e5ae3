/*
 * Fetches paged lists of sent and received links for a container, using an integer page and page
 * size, and looks up one link by its key.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.ListCallbackListener;
import com.valbetec.dms.listeners.ShareLinkListener;
import com.valbetec.dms.pojos.ShareLink;

/**
 * Links the user has sent and received.
 */
public interface ShareModel {

    void fetchSentLinks(String containerType, String containerId, int page, int pageSize, ListCallbackListener<ShareLink> listener);

    void fetchReceivedLinks(String containerType, String containerId, int page, int pageSize, ListCallbackListener<ShareLink> listener);

    void getLinkDetails(String linkKey, ShareLinkListener listener);
}
