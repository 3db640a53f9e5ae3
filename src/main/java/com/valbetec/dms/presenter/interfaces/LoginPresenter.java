/*
 * Declares manual login, automatic login and fetching the company logo.
 */
package com.valbetec.dms.presenter.interfaces;

public interface LoginPresenter {
    void login(String userId, String password);

    void autoLogin();

    void getCompanyLogo();
}
