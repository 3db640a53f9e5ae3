/*
 * Details view for a workflow request, adding outcomes of cancelling that request.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.WorkflowRequestInstance;

public interface RequestDetailsView extends WorkflowDetailsView<WorkflowRequestInstance> {

    void requestCancelled();

    void requestCancellingFailed(String error);
}
