/*
 * Shared contract for paged, searchable listings: view readiness, paging on scroll, current and
 * total page queries and search start and end. It also holds parameter key strings and enums for
 * sort fields, sort order and project status.
 */
package com.valbetec.dms.presenter.interfaces;

public interface ListingPresenter {
    String SORT = "sort";
    String SORT_ORDER = "sortOrder";
    String PAGE = "page";
    String SIZE = "size";
    String SEARCH_TEXT = "searchText";
    String PROJECT_TYPE_ID = "projectTypeId";
    String DELETE_STATUS = "deleteStatus";
    String FREEZE_STATUS = "freezeStatus";
    String SCHEDULE_STATUS = "scheduleStatus";
    String DEVICE_ID = "deviceId";

    void onViewReady();

    void onScrolledBottom();

    int getCurrentPage();

    int getTotalPages();

    void search(String searchText);

    void searchEnd();

    /**
     * The SortBy constants are lower case, so their name() strings keep that case.
     */
    enum SortBy {
        name, createdDate, size, modifiedDate
    }

    enum SortOrder {
        ASC, DESC
    }

    public enum ProjectScheduleStatus {
        ACTIVE, PENDING, EXPIRED
    }

    public enum ProjectDeleteStatus {
        ACTIVE, DELETED
    }

    public enum ProjectFreezeStatus {
        FROZEN, UNFROZEN
    }
}
