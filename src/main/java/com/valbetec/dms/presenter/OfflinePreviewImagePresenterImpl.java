/*
 * Loads a preview image of a locally stored file for an image view. getImage builds one listener
 * through PresenterHelper from the view and the preview info kept by PreviewBasePresenter. It then
 * asks an OfflinePreviewModelImpl for the vector or raster form of the OfflineFile given at
 * construction.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.model.OfflinePreviewModelImpl;
import com.valbetec.dms.model.interfaces.OfflinePreviewModel;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.interfaces.PreviewImagePresenter;
import com.valbetec.dms.presenter.misc.PresenterHelper;
import com.valbetec.dms.view.interfaces.PreviewImageView;

public class OfflinePreviewImagePresenterImpl extends PreviewBasePresenter implements PreviewImagePresenter {
    private PreviewImageView view;
    private OfflinePreviewModel offlineModel;
    private OfflineFile offlineFile;

    public OfflinePreviewImagePresenterImpl(PreviewImageView view, PreviewInfo previewInfo, OfflineFile offlineFile) {
        super(previewInfo);
        this.view = view;
        this.offlineFile = offlineFile;
        offlineModel = new OfflinePreviewModelImpl();
    }

    @Override
    public void getImage(boolean vectorImage) {
        ImageCallbackListener listener = PresenterHelper.getImageListenerInstance(getView(), getPreviewInfo());
        // The flag picks the source: true reads the SVG form, false the ordinary image, and both
        // report to the same listener.
        if(vectorImage){
            offlineModel.fetchSvgOffline(offlineFile, listener);
        }else{
            offlineModel.fetchImageOffline(offlineFile, listener);
        }
    }

    public PreviewImageView getView() {
        return view;
    }
}
