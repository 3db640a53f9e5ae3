/*
 * Declares one presenter call that validates a domain string.
 */
package com.valbetec.dms.presenter.interfaces;

public interface DomainValidationPresenter {
    void validateDomain(String domain);
}
