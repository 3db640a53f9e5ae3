/*
 * Callbacks that either display a decoded bitmap for a preview or report the image invalid.
 */
package com.valbetec.dms.view.interfaces;

import android.graphics.Bitmap;

import com.valbetec.dms.pojos.PreviewInfo;

public interface PreviewImageView extends BaseView {
    void invalidImage();

    void displayImage(PreviewInfo previewInfo, Bitmap bitmap);
}
