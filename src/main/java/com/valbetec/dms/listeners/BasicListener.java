/*
 * Shared failure callback that every listener extending it inherits; it carries only an error
 * text.
 */
package com.valbetec.dms.listeners;

public interface BasicListener {
    void onFailure(String errorMessage);
}
