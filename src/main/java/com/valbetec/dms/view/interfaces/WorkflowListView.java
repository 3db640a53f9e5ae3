/*
 * Listing view for one kind of workflow instance that creates its own presenter and shows
 * per-category counts and lists.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.WorkflowInstance;
import com.valbetec.dms.presenter.interfaces.WorkflowListPresenter;

public interface WorkflowListView<T extends WorkflowInstance> extends ListingView<T> {
    void setCount(int count);

    WorkflowListPresenter<T> initiatePresenter();

    void populateList(WorkflowListPresenter.WorkflowCategory workflowCategory);

    String getCountString(WorkflowListPresenter.WorkflowCategory workflowCategory, int count);

    /**
     * Redeclares clearList from ListingView without changing its signature.
     */
    void clearList();
}
