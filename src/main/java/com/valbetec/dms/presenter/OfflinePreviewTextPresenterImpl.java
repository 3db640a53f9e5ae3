/*
 * Loads the text of a locally stored file for a text preview view. getText builds a
 * SimpleCallbackListener through PresenterHelper from the view and the preview info held by
 * PreviewBasePresenter. The OfflinePreviewModelImpl then reads the text of the OfflineFile given
 * at construction and reports to that listener.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.model.OfflinePreviewModelImpl;
import com.valbetec.dms.model.interfaces.OfflinePreviewModel;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.interfaces.PreviewTextPresenter;
import com.valbetec.dms.presenter.misc.PresenterHelper;
import com.valbetec.dms.view.interfaces.PreviewTextView;

public class OfflinePreviewTextPresenterImpl extends PreviewBasePresenter implements PreviewTextPresenter {
    private PreviewTextView view;
    private OfflinePreviewModel offlineModel;
    private OfflineFile file;

    public OfflinePreviewTextPresenterImpl(PreviewTextView view, PreviewInfo previewInfo, OfflineFile file) {
        super(previewInfo);
        this.view = view;
        this.file = file;
        offlineModel = new OfflinePreviewModelImpl();
    }

    @Override
    public void getText() {
        // A new listener is built on every call, so repeated requests do not share one.
        SimpleCallbackListener listener = PresenterHelper.getTextListenerInstance(getView(), getPreviewInfo());
        offlineModel.fetchTextOffline(file, listener);
    }

    public PreviewTextView getView() {
        return view;
    }
}
