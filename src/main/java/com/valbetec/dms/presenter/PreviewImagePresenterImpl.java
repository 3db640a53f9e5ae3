/*
 * Requests an image preview, as SVG or raster, for the file described by the PreviewInfo held in
 * the base presenter, and hands the result to the view through a listener from PresenterHelper.
 * The base class decides whether a share link is used. The four fetch calls differ only in that
 * choice and in the SVG flag.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.interfaces.PreviewImagePresenter;
import com.valbetec.dms.presenter.misc.PresenterHelper;
import com.valbetec.dms.view.interfaces.PreviewImageView;

public class PreviewImagePresenterImpl extends PreviewBasePresenter implements PreviewImagePresenter {

    private PreviewImageView view;

    public PreviewImagePresenterImpl(PreviewImageView view, PreviewInfo previewInfo) {
        super(previewInfo);
        this.view = view;
    }

    /**
     * The link key is handed to the base class, and getLinkKey returns it later for the shared
     * fetches.
     */
    public PreviewImagePresenterImpl(PreviewImageView view, PreviewInfo previewInfo, String linkKey) {
        super(previewInfo, linkKey);
        this.view = view;
    }

    @Override
    public void getImage(boolean isSvg) {
        // Built before the branch, so whichever of the four fetches runs reports to the same view
        // listener.
        ImageCallbackListener listener = PresenterHelper.getImageListenerInstance(view,getPreviewInfo());
        if (isShareLinkMode()) {
            if (isSvg) {
                // Shared fetches send the link key where the regular fetches send the file type;
                // the file id and revision go into both.
                getModel().fetchSharedSvg(getPreviewInfo().getFileId(),
                        getLinkKey(),
                        getPreviewInfo().getRevision(),
                        listener);
            } else {
                getModel().fetchSharedImage(getPreviewInfo().getFileId(),
                        getLinkKey(),
                        getPreviewInfo().getRevision(),
                        listener);

            }

        } else {
            if (isSvg) {
                getModel().fetchSvg(getPreviewInfo().getFileId(),
                        getPreviewInfo().getFileType(),
                        getPreviewInfo().getRevision(),
                        listener);

            } else {
                getModel().fetchImage(getPreviewInfo().getFileId(),
                        getPreviewInfo().getFileType(),
                        getPreviewInfo().getRevision(),
                        listener);
            }
        }
    }

    protected PreviewImageView getView() {
        return view;
    }
}
