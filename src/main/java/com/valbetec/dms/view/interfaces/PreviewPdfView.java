/*
 * Passes raw PDF bytes to the view and sets its PDF mode and offline state.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.PreviewInfo;

public interface PreviewPdfView extends BaseView {

    void loadPdf(PreviewInfo previewInfo, byte[] pdfBytes);

    void setMode(PreviewInfo.MinimalPdfStatus mode, int offlineState);
}
