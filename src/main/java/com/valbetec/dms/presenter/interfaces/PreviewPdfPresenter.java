package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.PreviewInfo;

public interface PreviewPdfPresenter {
    void getPdf(boolean minimalPdf);

    void viewReady();

    /**
     * Takes the preview info along with the container id.
     */
    void addToOffline(PreviewInfo previewInfo, String containerId);
}
