/*
 * Adds to the workflow form callbacks a form header and a validate-and-submit step carrying title,
 * description and field bodies, along with that submission's success or failure.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.pojos.WorkflowRequestHeader;

import java.util.List;

public interface InitiateWorkflowView extends WorkflowFormView {

    void validateAndSubmit(String title, String description, boolean mandatoryFieldsOnly, List<WorkflowRequestBody> requestBodies);

    void loadFormHeader(WorkflowRequestHeader requestHeader);

    void submissionFailed(String error);

    void submissionSuccess();
}
