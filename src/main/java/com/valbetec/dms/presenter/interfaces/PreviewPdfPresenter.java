package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.PreviewInfo;

public interface PreviewPdfPresenter {
    void getPdf(boolean showLoading);

    void viewReady();

    /**
     * Takes the preview info along with the file id.
     */
    void addToOffline(PreviewInfo previewInfo, String fileId);
}
