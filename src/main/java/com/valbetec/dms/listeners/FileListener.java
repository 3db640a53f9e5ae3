/*
 * Reports a file transfer's progress, its id when prepared or cancelled, its bytes on success, or
 * an error text.
 */
package com.valbetec.dms.listeners;

public interface FileListener extends BasicListener {
    void progressUpdate(int progress);
    void onSuccess(byte[] fileBytes);
    void onPrepare(long id);
    void onCancelled(long id);
}
