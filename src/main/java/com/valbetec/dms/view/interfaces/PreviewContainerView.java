/*
 * Callbacks for a container that shows one file preview from a PreviewInfo, or reports it
 * unavailable.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.PreviewInfo;

public interface PreviewContainerView extends BaseView {
    /**
     * Kinds of preview content, with SDN listed apart from plain TEXT.
     */
    enum PreviewType {
        IMAGE, SVG, TEXT, SDN, SCROLLABLE_PAGES, PDF
    }

    enum PreviewMode {OFFLINE_FILES, WORKFLOW_FILES, NORMAL_FILES, SHARED_FOLDER_FILES, SHARED_FILE}

    void loadPreview(PreviewInfo previewInfo);

    void showProgress();

    void dismissProgress();

    void previewNotAvailable(PreviewInfo previewInfo);
}
