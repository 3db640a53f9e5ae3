package com.valbetec.dms.presenter.interfaces;

public interface ForgotPasswordPresenter {
    /**
     * Takes only the email address.
     */
    void resetPassword(String email);
}
