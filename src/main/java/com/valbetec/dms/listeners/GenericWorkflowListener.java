/*
 * Delivers one page of workflow instances together with the current page, the page count and the
 * total element count.
 */
package com.valbetec.dms.listeners;

import com.valbetec.dms.pojos.WorkflowInstance;

import java.util.List;

public interface GenericWorkflowListener<T extends WorkflowInstance> extends BasicListener {
    void onSuccess(List<T> items, int currentPage, int totalPages, int totalElements);
}
