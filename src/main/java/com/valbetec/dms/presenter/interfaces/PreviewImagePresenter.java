package com.valbetec.dms.presenter.interfaces;

public interface PreviewImagePresenter {
    /**
     * isSvg picks the SVG fetch instead of the raster image one.
     */
    void getImage(boolean isSvg);
}
