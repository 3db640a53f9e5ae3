package com.valbetec.dms.presenter.interfaces;

public interface NavigationDrawerPresenter {
    /**
     * The signed-in user's id is sent with the logout call.
     */
    void logout(int userId);

    void getUserAvatar(String loginName);
}
