/*
 * Declares fetching a single preview page by its page number.
 */
package com.valbetec.dms.presenter.interfaces;

public interface PreviewPagesPresenter {
    void getPage(int pageNumber);
}
