/*
 * Generic page wrapper filled by Gson from a paged reply, where T is the item type. The setters
 * let code build or change a page without parsing. Without an "Items" key the list stays null, and
 * missing numbers stay 0.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a paged list, sent under "Body": the items under "Items" plus the page numbers.
 * Pages count from 1; paging stops once currentPage reaches totalNumPages. The presenters also
 * build one by hand to cache the page of a folder they leave.
 */
public class Body<T> {

    @Expose
    @SerializedName("Items")
    private List<T> items;

    @Expose
    @SerializedName("currentPage")
    private int currentPage;

    @Expose
    @SerializedName("totalNumPages")
    private int totalNumPages;

    /**
     * Count of items over all pages, not of this page.
     */
    @Expose
    @SerializedName("totalNumItems")
    private int totalNumItems;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalNumPages() {
        return totalNumPages;
    }

    public void setTotalNumPages(int totalNumPages) {
        this.totalNumPages = totalNumPages;
    }

    /**
     * Has no setter, so a page built by hand reports 0 here.
     */
    public int getTotalNumItems() {
        return totalNumItems;
    }
}
