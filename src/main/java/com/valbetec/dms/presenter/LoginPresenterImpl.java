/*
 * Presents login to a LoginView. Credential and auto-login requests go to a LoginModelImpl built
 * in the constructor, and the presenter passes itself as the LoginListener, so results return to
 * the callbacks below. The logo request uses its own anonymous listener, which sets the bitmap on
 * the view and ignores failure.
 */
package com.valbetec.dms.presenter;

import android.graphics.Bitmap;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.LoginListener;
import com.valbetec.dms.model.LoginModelImpl;
import com.valbetec.dms.model.interfaces.LoginModel;
import com.valbetec.dms.pojos.User;
import com.valbetec.dms.presenter.interfaces.LoginPresenter;
import com.valbetec.dms.view.interfaces.LoginView;

public class LoginPresenterImpl implements LoginPresenter, LoginListener {
    private LoginView view;
    private LoginModel model;

    public LoginPresenterImpl(LoginView view){
        this.view = view;
        this.model = new LoginModelImpl();
    }

    @Override
    public void login(String loginName, String password) {
        // Progress is shown only for explicit login, but both failure callbacks and the success
        // callback dismiss it whichever request triggered them.
        view.showProgress();
        model.login(loginName, password, this);
    }

    @Override
    public void autoLogin() {
        model.autoLoginWIthSavedCredentials(this);
    }

    @Override
    public void getCompanyLogo() {
        ImageCallbackListener listener = new ImageCallbackListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                view.setCompanyLogo(bitmap);
            }

            @Override
            public void onFailure(String error) {

            }
        };
        model.getCompanyLogo(listener);
    }

    @Override
    public void onLoginSuccess(User user) {
        view.loginSuccess(user);
        view.dismissProgress();
    }

    @Override
    public void onLoginFailed(String error, int retriesLeft) {
        view.dismissProgress();
        view.loginFailed(error);
        view.setLoginRetriesLeft(retriesLeft);
    }

    @Override
    public void onLoginFailed(String error) {
        view.dismissProgress();
        // Exactly two error strings become connection failures: "No Internet!" passes true and
        // "Failed To Connect" passes false. Any other text, say "Wrong password", is shown as a
        // login failure.
        if( error.equals("No Internet!")){
            view.connectionFailed(true);
        } else if(error.equals("Failed To Connect")){
            view.connectionFailed(false);
        }
        else {
            view.loginFailed(error);
        }
    }
}
