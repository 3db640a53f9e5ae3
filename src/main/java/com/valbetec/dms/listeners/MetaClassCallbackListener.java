/*
 * Delivers an untyped list on success, or an error text on failure.
 */
package com.valbetec.dms.listeners;

import java.util.List;

public interface MetaClassCallbackListener extends BasicListener {
    void onSuccess(List data);
}
