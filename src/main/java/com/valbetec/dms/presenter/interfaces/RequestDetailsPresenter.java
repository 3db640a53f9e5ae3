/*
 * Declares loading request details, replacing lookup details in a request body, and cancelling a
 * request with a reason.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.pojos.WorkflowRequestBody;

public interface RequestDetailsPresenter {
    void getInstanceDetails(String instanceId);

    void replaceLookUpDetails(WorkflowRequestBody requestBody);

    void cancelRequest(String instanceId, String reason);
}
