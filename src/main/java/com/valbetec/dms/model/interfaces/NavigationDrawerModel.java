/*
 * Fetches the drawer's user avatar and logs a user out by ID.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.ImageCallbackListener;

public interface NavigationDrawerModel {

    void fetchUserAvatar(String userName, ImageCallbackListener listener);

    void logout(int userId);
}
