/*
 * Declares fetching the text content shown in a text preview.
 */
package com.valbetec.dms.presenter.interfaces;

public interface PreviewTextPresenter {
    void getText();
}
