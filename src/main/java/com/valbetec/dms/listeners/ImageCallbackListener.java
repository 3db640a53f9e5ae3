/*
 * Delivers a bitmap on success, or an error text on failure; the models pass both the company logo
 * and user avatars through it.
 */
package com.valbetec.dms.listeners;

import android.graphics.Bitmap;

public interface ImageCallbackListener extends BasicListener {
    void onSuccess(Bitmap thumbnail);
}
