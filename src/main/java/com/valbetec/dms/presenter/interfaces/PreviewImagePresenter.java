package com.valbetec.dms.presenter.interfaces;

public interface PreviewImagePresenter {
    /**
     * showLoading lets a reload happen without a progress indicator.
     */
    void getImage(boolean showLoading);
}
