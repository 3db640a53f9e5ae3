/*
 * Callbacks reporting a domain check: progress, success carrying the domain, or failure.
 */
package com.valbetec.dms.view.interfaces;

public interface DomainValidationView extends BaseView {

    void showProgress();

    void validationFailed();

    void validationSuccess(String domain);

    void dismissProgress();

}
