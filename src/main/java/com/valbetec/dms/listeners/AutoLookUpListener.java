/*
 * Delivers a list of lookup items on success, or an error text on failure.
 */
package com.valbetec.dms.listeners;

import com.valbetec.dms.pojos.AutoLookUpItem;

import java.util.List;

public interface AutoLookUpListener extends BasicListener {
    void onSuccess(List<AutoLookUpItem> data);
}
