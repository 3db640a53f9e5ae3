/*
 * Fetches the text content of a previewed file and passes it to the text view through a listener
 * from PresenterHelper. In share-link mode it uses the shared fetch with the link key; otherwise
 * it uses the regular fetch with the file type.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.interfaces.PreviewTextPresenter;
import com.valbetec.dms.presenter.misc.PresenterHelper;
import com.valbetec.dms.view.interfaces.PreviewTextView;

public class PreviewTextPresenterImpl extends PreviewBasePresenter implements PreviewTextPresenter {

    private PreviewTextView view;

    public PreviewTextPresenterImpl(PreviewTextView view, PreviewInfo previewInfo) {
        super(previewInfo);
        this.view = view;
    }
    /**
     * The link key goes to the base class, and getText reads it back through getLinkKey.
     */
    public PreviewTextPresenterImpl(PreviewTextView view, PreviewInfo previewInfo, String linkKey) {
        super(previewInfo,linkKey);
        this.view = view;
    }

    @Override
    public void getText() {
        // A new listener is created on each call, so each getText makes its own model request with
        // its own listener.
        SimpleCallbackListener listener = PresenterHelper.getTextListenerInstance(view,getPreviewInfo());
        if (isShareLinkMode()) {
            getModel().fetchSharedText(getPreviewInfo().getFileId(),
                    getLinkKey(),
                    getPreviewInfo().getRevision(),
                    listener);
        } else {
            getModel().fetchText(getPreviewInfo().getFileId(),
                    getPreviewInfo().getFileType(),
                    getPreviewInfo().getRevision(),
                    listener);

        }
    }

    protected PreviewTextView getView() {
        return view;
    }
}
