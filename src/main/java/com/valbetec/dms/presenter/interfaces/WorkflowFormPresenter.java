/*
 * Declares attaching a file to a task form map entry, with the outcome reported through a
 * callback.
 */
package com.valbetec.dms.presenter.interfaces;

import com.valbetec.dms.listeners.SimpleCallbackListener;

import java.io.File;

public interface WorkflowFormPresenter {
    void attachWorkflowFile(File file, String taskFormMapId, SimpleCallbackListener listener);
}
