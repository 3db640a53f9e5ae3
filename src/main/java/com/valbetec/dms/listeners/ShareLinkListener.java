/*
 * Delivers a share link on success, or an error text on failure.
 */
package com.valbetec.dms.listeners;

import com.valbetec.dms.pojos.ShareLink;

public interface ShareLinkListener extends BasicListener {
    void onSuccess(ShareLink link);
}
