/*
 * Declares loading a process instance's history and fetching a user's avatar through a callback.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.listeners.ImageCallbackListener;

public interface TaskHistoryPresenter {
    void getHistory(String processInstanceId);

    void getUserAvatar(String loginName, ImageCallbackListener listener);
}
