/*
 * Request-list variant of the observing workflow model that also reads "lastTaskInstanceId" from
 * JSON; no getter here returns it.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkflowRequestInstance extends WorkflowObservingWorkflowInstance{
    @SerializedName("lastTaskInstanceId")
    @Expose
    private String lastTaskInstanceId;
}
