package com.valbetec.dms.view.interfaces;

import android.graphics.Bitmap;

public interface NavigationDrawerView extends BaseView {

    /**
     * userId is the signed-in user's id, passed on to the presenter's logout.
     */
    void logout(int userId);

    void onAvatarLoaded(Bitmap bitmap);
}
