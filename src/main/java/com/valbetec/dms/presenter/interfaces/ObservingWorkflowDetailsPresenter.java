/*
 * Declares fetching the details of one observed workflow instance by id.
 */
package com.valbetec.dms.presenter.interfaces;

public interface ObservingWorkflowDetailsPresenter {
    void getInstanceDetails(String instanceId);
}
