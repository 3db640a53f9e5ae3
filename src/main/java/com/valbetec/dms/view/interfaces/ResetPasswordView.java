/*
 * Callbacks for a password reset: progress, then success or failure with a message.
 */
package com.valbetec.dms.view.interfaces;

public interface ResetPasswordView extends BaseView {
    void showProgress();

    void dismissProgress();

    void resetSuccess();

    void resetFailed(String message);
}
