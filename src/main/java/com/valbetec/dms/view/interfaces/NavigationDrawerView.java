package com.valbetec.dms.view.interfaces;

import android.graphics.Bitmap;

public interface NavigationDrawerView extends BaseView {

    /**
     * deactivationStatus is a bare int; this interface defines no allowed values.
     */
    void logout(int deactivationStatus);

    void onAvatarLoaded(Bitmap bitmap);
}
