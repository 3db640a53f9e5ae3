package com.valbetec.dms.presenter.interfaces;

public interface NavigationDrawerPresenter {
    /**
     * The logout reason is a plain int code.
     */
    void logout(int reason);

    void getUserAvatar(String userId);
}
