/*
 * Asks the server to start a password reset for a login name.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.CallbackListener;

public interface ForgotPasswordModel {

    void forgotPasswordOfUser(String loginName, CallbackListener callbackListener);
}
