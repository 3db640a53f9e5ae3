/*
 * Declares login with credentials, silent login again from saved credentials, and fetching the
 * company logo, each answered through a listener.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.LoginListener;

public interface LoginModel {

    void login(String userName, String password, LoginListener loginListener);

    /**
     * Logs in again with the user name and the password kept by the credentials manager.
     */
    void autoLoginWIthSavedCredentials(LoginListener loginListener);

    void getCompanyLogo(ImageCallbackListener listener);
}
