/*
 * List of share links, adding link details and open-failure callbacks; OpenShareLinkListener is
 * the separate click callback.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.ShareLink;

public interface SharedLinksView extends ListingView<ShareLink> {
    void showLinkDetails(ShareLink shareLink);

    void failedToOpenLink(String message);

    public interface OpenShareLinkListener {
        void openLink(ShareLink listItem);
    }
}
