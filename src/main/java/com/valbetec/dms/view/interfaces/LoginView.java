/*
 * Callbacks for a login attempt: progress, the signed-in User or an error message, the company
 * logo and remaining retries.
 */
package com.valbetec.dms.view.interfaces;

import android.graphics.Bitmap;

import com.valbetec.dms.pojos.User;

public interface LoginView extends BaseView {

    void showProgress();

    void loginSuccess(User accountInfo);

    void loginFailed(String errorMessage);

    void setCompanyLogo(Bitmap logo);

    void dismissProgress();

    void setLoginRetriesLeft(int retriesLeft);
}
