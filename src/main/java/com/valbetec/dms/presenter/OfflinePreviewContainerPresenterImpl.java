/*
 * A preview container for a locally stored file: the constructor seeds the inherited preview info
 * from the file and keeps the file for subclasses.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.view.interfaces.PreviewContainerView;

public class OfflinePreviewContainerPresenterImpl extends PreviewContainerPresenterImpl {
    protected OfflineFile file;

    public OfflinePreviewContainerPresenterImpl(PreviewContainerView view, OfflineFile file) {
        super(view);
        this.file = file;
        setPreviewInfo(file.getPreviewInfo());
    }
}
