/*
 * Checks a server URL and reports the outcome through a callback.
 */
package com.valbetec.dms.model.interfaces;

import com.valbetec.dms.listeners.SimpleCallbackListener;

public interface DomainValidationModel {

    void validateDomain(String url, SimpleCallbackListener listener);
}
