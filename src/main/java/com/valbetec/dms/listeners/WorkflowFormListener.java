/*
 * Delivers a form of any type with its workflow request bodies, or an error text on failure.
 */
package com.valbetec.dms.listeners;

import com.valbetec.dms.pojos.WorkflowRequestBody;

import java.util.List;

public interface WorkflowFormListener<T> extends BasicListener {
    void onSuccess(T form, List<WorkflowRequestBody> workflowRequestBodies);
}
