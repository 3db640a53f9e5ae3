/*
 * Delivers a workflow query instance together with its recipient on success, or an error text on
 * failure.
 */
package com.valbetec.dms.listeners;

import com.valbetec.dms.pojos.QueryRecipient;
import com.valbetec.dms.pojos.WorkflowQueryInstance;

public interface QueryInfoListener extends BasicListener {
    void onSuccess(WorkflowQueryInstance workflowQueryInstance, QueryRecipient queryRecipient);
}
