/*
 * Loads the user's avatar and forwards logout for a navigation drawer view. The presenter is its
 * own ImageCallbackListener: onSuccess hands the bitmap to the view, and onFailure does nothing,
 * so a failed load leaves the view unchanged.
 */
package com.valbetec.dms.presenter;

import android.graphics.Bitmap;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.model.NavigationDrawerModelImpl;
import com.valbetec.dms.model.interfaces.NavigationDrawerModel;
import com.valbetec.dms.presenter.interfaces.NavigationDrawerPresenter;
import com.valbetec.dms.view.interfaces.NavigationDrawerView;

public class NavigationDrawerPresenterImpl implements NavigationDrawerPresenter, ImageCallbackListener {
    private NavigationDrawerView view;
    private NavigationDrawerModel model;

    public NavigationDrawerPresenterImpl(NavigationDrawerView view){
        this.view = view;
        model = new NavigationDrawerModelImpl();
    }

    @Override
    public void getUserAvatar(String loginName) {
        // Passes itself as the callback, so the result arrives in onSuccess or onFailure below.
        model.fetchUserAvatar(loginName, this);
    }

    @Override
    public void logout(int userId) {
        // The user id goes to the model unchanged.
        model.logout(userId);
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        view.onAvatarLoaded(bitmap);
    }

    @Override
    public void onFailure(String error) {
    }
}
