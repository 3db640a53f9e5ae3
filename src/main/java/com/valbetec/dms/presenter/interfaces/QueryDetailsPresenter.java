package com.valbetec.dms.presenter.interfaces;

public interface QueryDetailsPresenter {
    /**
     * Receives the workflow process instance id once the view has loaded.
     */
    void viewLoaded(String wkfProcessInstanceId);

    void sendQuery(String query);
}
