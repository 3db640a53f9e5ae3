/*
 * Loads single pages of a locally stored file for a paged preview view. Each getPage call builds a
 * new listener tied to the requested page number, and the OfflinePreviewModelImpl reads that page
 * from the OfflineFile given at construction.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.model.OfflinePreviewModelImpl;
import com.valbetec.dms.model.interfaces.OfflinePreviewModel;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.interfaces.PreviewPagesPresenter;
import com.valbetec.dms.presenter.misc.PresenterHelper;
import com.valbetec.dms.view.interfaces.PreviewPagesView;

public class OfflinePreviewPagesPresenterImpl extends PreviewBasePresenter implements PreviewPagesPresenter {
    private PreviewPagesView view;
    private OfflinePreviewModel offlineModel;
    private OfflineFile offlineFile;

    public OfflinePreviewPagesPresenterImpl(PreviewPagesView view, PreviewInfo previewInfo, OfflineFile offlineFile) {
        super(previewInfo);
        this.view = view;
        this.offlineFile = offlineFile;
        offlineModel = new OfflinePreviewModelImpl();
    }

    @Override
    public void getPage(int pageNum) {
        // This listener is built from the page number instead of the preview info, so the result
        // can be matched to its page even when several requests are in flight.
        ImageCallbackListener pageListener = PresenterHelper.getPageLoadListenerInstance(getView(), pageNum);
        offlineModel.fetchPageOffline(pageNum, offlineFile, pageListener);
    }

    public PreviewPagesView getView() {
        return view;
    }

}
