/*
 * Page load callbacks keyed by adapter position; it does not extend BaseView.
 */
package com.valbetec.dms.view.interfaces;

import android.graphics.Bitmap;

public interface PreviewPagesView {

    void loadPage(int adapterPosition, Bitmap pageResource);

    void loadingPageFailed(int adapterPosition);
}
