package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.PreviewInfo;

public interface PreviewTextView extends BaseView {
    /**
     * Whether the content is SDN markup is passed with each call, alongside the content.
     */
    void displayText(PreviewInfo previewInfo, String content, boolean isSdn);
}
