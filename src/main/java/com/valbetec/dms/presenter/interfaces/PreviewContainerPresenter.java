/*
 * Declares reload, end and destroy calls for the container around a preview.
 */
package com.valbetec.dms.presenter.interfaces;

public interface PreviewContainerPresenter {
    void reload();

    void endPreview();

    void destroy();
}
