/*
 * Wraps a response whose "Items" array holds share links; getLink returns the first and needs a
 * non-empty list.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @see ShareLink
 */
public class ShareLinkResponse extends BasicResponse {
    @SerializedName("Items")
    private List<ShareLink> links;

    public ShareLink getLink() {
        return links.get(0);
    }
}
