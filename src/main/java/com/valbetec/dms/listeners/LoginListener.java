/*
 * Reports login success with the user, or failure with a message and, in one variant, the
 * remaining attempt count.
 */
package com.valbetec.dms.listeners;

import com.valbetec.dms.pojos.User;

public interface LoginListener {
    void onLoginFailed(String errorMessage);
    void onLoginFailed(String errorMessage, int loginCount);
    void onLoginSuccess(User user);
}
