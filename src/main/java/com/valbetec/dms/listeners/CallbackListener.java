/*
 * Signals success with no result data, or failure with an error text.
 */
package com.valbetec.dms.listeners;

public interface CallbackListener extends BasicListener {
    void onSuccess();
}
