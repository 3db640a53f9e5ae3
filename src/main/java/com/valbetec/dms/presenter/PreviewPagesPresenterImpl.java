/*
 * Requests one page image of a previewed document and routes it to the page view. It uses the
 * shared-link fetch or the regular fetch, as chosen by the base presenter's share-link mode.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.interfaces.PreviewPagesPresenter;
import com.valbetec.dms.presenter.misc.PresenterHelper;
import com.valbetec.dms.view.interfaces.PreviewPagesView;

public class PreviewPagesPresenterImpl extends PreviewBasePresenter implements PreviewPagesPresenter{

    private PreviewPagesView view;

    public PreviewPagesPresenterImpl(PreviewPagesView view, PreviewInfo previewInfo) {
        super(previewInfo);
        this.view = view;
    }
    public PreviewPagesPresenterImpl(PreviewPagesView view, PreviewInfo previewInfo, String linkKey) {
        super(previewInfo, linkKey);
        this.view = view;
    }

    @Override
    public void getPage(int pageNo) {
        // The listener is built with the caller's pageNo, while the model gets pageNo + 1: pageNo
        // 0 asks the model for page 1, and the listener still holds 0.
        ImageCallbackListener listener = PresenterHelper.getPageLoadListenerInstance(view,pageNo);
        if (isShareLinkMode()) {
            // The shared call sends the link key in the slot where the regular call sends the file
            // type.
            getModel().fetchSharedPage(getPreviewInfo().getFileId(),
                    getLinkKey(),
                    pageNo + 1,
                    getPreviewInfo().getRevision(),
                    listener);
        } else {
            getModel().fetchPage(getPreviewInfo().getFileId(),
                    getPreviewInfo().getFileType(),
                    pageNo + 1,
                    getPreviewInfo().getRevision(),
                    listener);
        }
    }
}
