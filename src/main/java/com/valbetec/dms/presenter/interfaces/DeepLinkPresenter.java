package com.valbetec.dms.presenter.interfaces;

public interface DeepLinkPresenter {
    /**
     * The URL and the key arrive as separate arguments.
     */
    void parseUrlWithKey(String url, String key);
}
