/*
 * Extends the listing contract with choosing which type of shared link to list and opening one.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.Constants;
import com.valbetec.dms.pojos.ShareLink;

public interface SharedLinksPresenter extends ListingPresenter {
    void setSharedLinkType(Constants.SharedLinkType type);

    void openLink(ShareLink link);
}
