/*
 * Runs a reset request for a login name. The presenter is its own callback, so every reply passes
 * through onSuccess or onFailure, which dismiss the progress shown by resetPassword.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.CallbackListener;
import com.valbetec.dms.model.ForgotPasswordModelImpl;
import com.valbetec.dms.model.interfaces.ForgotPasswordModel;
import com.valbetec.dms.presenter.interfaces.ForgotPasswordPresenter;
import com.valbetec.dms.view.interfaces.ResetPasswordView;

public class ForgotPasswordPresenterImpl implements ForgotPasswordPresenter, CallbackListener {
    private ForgotPasswordModel model;
    private ResetPasswordView view;

    public ForgotPasswordPresenterImpl(ResetPasswordView view) {
        this.view = view;
        this.model = new ForgotPasswordModelImpl();
    }

    @Override
    public void resetPassword(String loginName) {
        view.showProgress();
        // Passing this as the callback means this presenter can serve only one view and one
        // request.
        model.forgotPasswordOfUser(loginName, this);
    }

    @Override
    public void onSuccess() {
        view.dismissProgress();
        view.resetSuccess();
    }

    @Override
    public void onFailure(String error) {
        view.dismissProgress();
        // error must not be null. The text "No Internet!" becomes connectionFailed(true) and
        // "Failed To Connect" becomes connectionFailed(false). Any other message goes to
        // resetFailed.
        if (error.equals("No Internet!"))
            view.connectionFailed(true);
        else if (error.equals("Failed To Connect"))
            view.connectionFailed(false);
        else view.resetFailed(error);
    }
}
