/*
 * Form callbacks shared by workflow views: read back current field bodies, load them, or report a
 * load error.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.WorkflowRequestBody;

import java.util.List;

public interface WorkflowFormView extends BaseView {

    List<WorkflowRequestBody> getBodies();

    void loadFormBody(List<WorkflowRequestBody> requestBodies);

    void failedToLoadForm(String error);
}
