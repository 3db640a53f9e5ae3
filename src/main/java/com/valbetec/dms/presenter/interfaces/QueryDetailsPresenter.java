package com.valbetec.dms.presenter.interfaces;

public interface QueryDetailsPresenter {
    /**
     * Receives the query id once the view has loaded.
     */
    void viewLoaded(String queryId);

    void sendQuery(String query);
}
