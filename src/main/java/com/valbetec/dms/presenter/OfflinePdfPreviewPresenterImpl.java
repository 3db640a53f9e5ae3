/*
 * Shows a PDF preview of a locally stored file. When the view reports it is ready, the presenter
 * asks an OfflinePreviewModelImpl for the PDF of the OfflineFile given at construction. A
 * PresenterHelper listener delivers the outcome to the view along with the preview info held by
 * PreviewBasePresenter. addToOffline does nothing here.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.model.OfflinePreviewModelImpl;
import com.valbetec.dms.model.interfaces.OfflinePreviewModel;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.interfaces.PreviewPdfPresenter;
import com.valbetec.dms.presenter.misc.PresenterHelper;
import com.valbetec.dms.view.interfaces.PreviewPdfView;

public class OfflinePdfPreviewPresenterImpl extends PreviewBasePresenter implements PreviewPdfPresenter {
    private PreviewPdfView view;
    private OfflinePreviewModel offlineModel;
    private OfflineFile offlineFile;

    public OfflinePdfPreviewPresenterImpl(PreviewPdfView view, PreviewInfo previewInfo, OfflineFile file) {
        super(previewInfo);
        this.offlineFile = file;
        this.view = view;
        // This offline model is separate from the shared PreviewModelImpl instance that the base
        // class stores.
        offlineModel = new OfflinePreviewModelImpl();
    }

    @Override
    public void getPdf(boolean minimalPdf) {
        // The minimalPdf flag is not used. The listener from PresenterHelper routes the result to
        // this view, together with the base class's preview info.
        offlineModel.fetchPdfOffline(offlineFile, PresenterHelper.getPdfListenerInstance(getView(), getPreviewInfo()));
    }

    @Override
    public void viewReady() {
        getPdf(false);
    }

    @Override
    public void addToOffline(PreviewInfo previewInfo, String containerId) {

    }

    public PreviewPdfView getView() {
        return view;
    }

}
