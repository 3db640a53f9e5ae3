/*
 * Delivers a plain typed list on success, or an error text on failure.
 */
package com.valbetec.dms.listeners;

import java.util.List;

public interface SimpleListCallbackListener<T> extends BasicListener {
    void onSuccess(List<T> items);
}
