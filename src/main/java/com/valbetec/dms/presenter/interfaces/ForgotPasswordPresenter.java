package com.valbetec.dms.presenter.interfaces;

public interface ForgotPasswordPresenter {
    /**
     * Takes only the login name.
     */
    void resetPassword(String loginName);
}
