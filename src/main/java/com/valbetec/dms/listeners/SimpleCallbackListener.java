/*
 * Delivers a single string on success; domain validation passes the normalized base URL here.
 */
package com.valbetec.dms.listeners;

public interface SimpleCallbackListener extends BasicListener {
    void onSuccess(String data);
}
