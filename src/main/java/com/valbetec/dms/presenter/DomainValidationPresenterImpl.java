/*
 * Forwards a domain check from the view to a DomainValidationModelImpl that the presenter creates
 * itself, and turns the model's answer into one of three view outcomes: success with the base URL,
 * a connection failure, or a failed validation. Progress is shown before the request goes out, and
 * each callback dismisses it before it reports anything.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.model.DomainValidationModelImpl;
import com.valbetec.dms.model.interfaces.DomainValidationModel;
import com.valbetec.dms.presenter.interfaces.DomainValidationPresenter;
import com.valbetec.dms.view.interfaces.DomainValidationView;

/**
 * The presenter is its own listener, so the model's result comes back through onSuccess and
 * onFailure.
 */
public class DomainValidationPresenterImpl implements DomainValidationPresenter, SimpleCallbackListener {
    private DomainValidationView view;
    private DomainValidationModel model;

    public DomainValidationPresenterImpl(DomainValidationView view) {
        this.view = view;
        this.model = new DomainValidationModelImpl();
    }

    @Override
    public void validateDomain(String domain) {
        view.showProgress();
        // Passing this as the listener makes the model answer through onSuccess or onFailure
        // below.
        model.validateDomain(domain, this);
    }

    /**
     * The model hands back the normalised URL, which the view stores as the base URL.
     */
    @Override
    public void onSuccess(String baseUrl) {
        view.dismissProgress();
        view.validationSuccess(baseUrl);
    }

    @Override
    public void onFailure(String error) {
        // The dismissal comes first on every error path, so no outcome is shown while the progress
        // is still up.
        view.dismissProgress();
        // Matched by exact text, as in the other presenters. "No Internet!" gives true, "Failed To
        // Connect" gives false, and any other text (the server's message or "Invalid URL") is a
        // failed validation.
        if ("No Internet!".equals(error)) {
            view.connectionFailed(true);
        } else if ("Failed To Connect".equals(error)) {
            view.connectionFailed(false);
        } else {
            view.validationFailed();
        }
    }
}
