/*
 * Holds the state shared by the preview presenters: the preview info, the shared PreviewModelImpl
 * instance, and whether the preview came through a share link. The constructor chosen fixes the
 * mode. The one-argument form leaves linkKey null and shareLinkMode false, while the form taking a
 * link key sets it true.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.model.PreviewModelImpl;
import com.valbetec.dms.model.interfaces.PreviewModel;
import com.valbetec.dms.pojos.PreviewInfo;

public abstract class PreviewBasePresenter {
    private PreviewInfo previewInfo;
    private PreviewModel model;
    private boolean shareLinkMode;
    private String linkKey;

    public PreviewBasePresenter(PreviewInfo previewInfo) {
        this.previewInfo = previewInfo;
        model = PreviewModelImpl.getInstance();
        shareLinkMode = false;
    }

    public PreviewBasePresenter(PreviewInfo previewInfo, String linkKey) {
        this.previewInfo = previewInfo;
        this.linkKey = linkKey;
        model = PreviewModelImpl.getInstance();
        shareLinkMode = true;
    }

    public boolean isShareLinkMode() {
        return shareLinkMode;
    }

    public String getLinkKey() {
        return linkKey;
    }

    public PreviewInfo getPreviewInfo() {
        return previewInfo;
    }

    public PreviewModel getModel() {
        return model;
    }

}
