/*
 * Drives the PDF preview. viewReady tells the view the minimal-PDF status and whether the file is
 * available offline. getPdf fetches the document through a share link or the regular path, and
 * addToOffline stores a file for offline use. Offline checks go to an OfflineModel built from the
 * folder type, while fetches use the base presenter's model.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.Constants;
import com.valbetec.dms.listeners.FileListener;
import com.valbetec.dms.model.OfflineModelImpl;
import com.valbetec.dms.model.interfaces.OfflineModel;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.interfaces.PreviewPdfPresenter;
import com.valbetec.dms.presenter.misc.PresenterHelper;
import com.valbetec.dms.view.interfaces.PreviewPdfView;

import javax.annotation.Nullable;

public class PreviewPdfPresenterImpl extends PreviewBasePresenter implements PreviewPdfPresenter {

    private OfflineModel offlineModel;
    private PreviewPdfView view;
    @Nullable
    private String containerId;

    /**
     * offlineModel and containerId are assigned only in this constructor, not in the link-key one.
     */
    public PreviewPdfPresenterImpl(PreviewPdfView view, PreviewInfo previewInfo, Constants.FileFolderType fileFolderType,
                                   @Nullable String containerId) {
        super(previewInfo);
        this.view = view;
        offlineModel = new OfflineModelImpl(fileFolderType);
        this.containerId = containerId;

    }
    public PreviewPdfPresenterImpl(PreviewPdfView view, PreviewInfo previewInfo, String linkKey) {
        super(previewInfo, linkKey);
        this.view = view;
    }

    @Override
    public void viewReady() {
        // The offline state is looked up again on each call rather than cached, and the int result
        // goes straight to setMode.
        view.setMode(getPreviewInfo().getMinimalPdfStatus(),isAvailableOffline());
    }

    /**
     * minimalPdf is forwarded unchanged to whichever fetch runs.
     */
    @Override
    public void getPdf(boolean minimalPdf) {

        FileListener listener = PresenterHelper.getPdfListenerInstance(view,getPreviewInfo());
        if (isShareLinkMode()) {
            getModel().fetchSharedPdf(getPreviewInfo().getFileId(),
                    getLinkKey(),
                    getPreviewInfo().getRevision(),
                    listener,
                    minimalPdf);
        } else {
            getModel().fetchPdf(getPreviewInfo().getFileId(),
                    getPreviewInfo().getFileType(),
                    getPreviewInfo().getRevision(),
                    listener,
                    minimalPdf);
        }
    }

    @Override
    public void addToOffline(PreviewInfo pdfPreviewInfo, String containerId) {
        // Uses the containerId argument, not the field stored by the constructor.
        offlineModel.addFileToOffline(pdfPreviewInfo,containerId);
    }


    /**
     * In share-link mode this returns 0 without consulting the offline model. Otherwise it returns
     * the model's answer for the file id, the stored container id and the object type, unchanged.
     */
    private int isAvailableOffline() {
        if (isShareLinkMode()) {
            return 0;
        } else {
            return offlineModel.isFileAvailableOffline(getPreviewInfo().getFileId(),
                    containerId, getPreviewInfo().getObjectType());
        }
    }

    protected PreviewPdfView getView() {
        return view;
    }
}
