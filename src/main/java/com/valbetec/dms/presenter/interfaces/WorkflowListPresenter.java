/*
 * Generic contract for workflow list screens, bound to a WorkflowInstance subtype. It covers view
 * loading, paging on scroll, the search lifecycle, avatars and fetching by category, and holds the
 * parameter keys and enums for sort, category and priority.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.pojos.WorkflowInstance;

public interface WorkflowListPresenter<T extends WorkflowInstance> {
    String PAGE_SIZE = "pageSize";
    /**
     * PAGE_NUM, SEARCH_TEXT and SORT_ORDER use the same strings as PAGE, SEARCH_TEXT and
     * SORT_ORDER in ListingPresenter.
     */
    String PAGE_NUM = "page";
    String SEARCH_TEXT = "searchText";
    String PRIORITY = "priority";
    String ACTIVITY_STATUS = "activitiStatus";
    String SORT_BY = "sort";
    String SORT_ORDER = "sortOrder";

    void onViewLoaded();

    void onScrolledToBottom();

    void search(String query);

    void searchEnd();

    void searchCancelled();

    void getUserAvatar(String id, ImageCallbackListener listener);

    void getWorkflowsOfCategory(WorkflowCategory category);

    public enum SortOrder {
        ASC, DESC
    }

    public enum SortBy {
        name, dueDate, createdDate
    }

    /**
     * The task list implementation passes a WorkflowCategory from getWorkflowsOfCategory straight
     * to getTasks.
     */
    public enum WorkflowCategory {
        IN_PROGRESS, URGENT, COMPLETED, CANCELLED, ALL
    }

    public enum WorkflowPriority {
        HIGH, NORMAL, ALL
    }
}
