package com.valbetec.dms.presenter.interfaces;

public interface DeepLinkPresenter {
    /**
     * The link key and its password arrive as separate arguments.
     */
    void parseUrlWithKey(String key, String password);
}
