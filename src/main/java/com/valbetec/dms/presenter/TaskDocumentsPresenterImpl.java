/*
 * Lists the documents of a workflow process instance, split into main and reference documents. It
 * also opens a preview for one of them after checking that its preview is published. Both actions
 * go through a WorkflowModel and report only through view calls.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.listeners.SimpleListCallbackListener;
import com.valbetec.dms.model.WorkflowModelImpl;
import com.valbetec.dms.model.interfaces.WorkflowModel;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.WorkflowFile;
import com.valbetec.dms.presenter.interfaces.TaskDocumentsPresenter;
import com.valbetec.dms.view.interfaces.TaskDetailsDocumentsView;

import java.util.ArrayList;
import java.util.List;

public class TaskDocumentsPresenterImpl implements TaskDocumentsPresenter {

    TaskDetailsDocumentsView view;
    WorkflowModel model;

    public TaskDocumentsPresenterImpl(TaskDetailsDocumentsView view) {
        this.view = view;
        model = new WorkflowModelImpl();
    }

    @Override
    public void checkPreview(final WorkflowFile workflowFile) {
        model.checkPreviewAvailability(workflowFile.getFileId(), new PreviewListener() {

            @Override
            public void onSuccess(PreviewInfo previewInfo) {
                if (previewInfo.isPublished()) {
                    // The original WorkflowFile is passed along with the preview info.
                    view.openPreview(previewInfo, workflowFile);
                } else {
                    view.previewNotAvailable();
                }
            }

            @Override
            public void onFailure(String error) {
                // The flag is true only when the error text equals "No Internet!" exactly; any
                // other message passes false.
                view.connectionFailed(error.equals("No Internet!"));
            }
        });
    }

    @Override
    public void fetchTaskDocuments(final String wfProcessInstanceId) {
        model.getTaskDocuments(wfProcessInstanceId, new SimpleListCallbackListener<WorkflowFile>() {
            @Override
            public void onSuccess(List<WorkflowFile> list) {
                // A null list calls noFilesAvailable, but an empty list takes this branch and
                // sends two empty lists.
                if (list != null) {
                    List<WorkflowFile> mainDocs = new ArrayList<>();
                    List<WorkflowFile> refDocs = new ArrayList<>();
                    for (WorkflowFile file : list) {
                        // Each file goes into exactly one of the two lists according to isMainDoc,
                        // keeping the model's order within each list.
                        if (file.isMainDoc()) {
                            mainDocs.add(file);
                        } else {
                            refDocs.add(file);
                        }
                    }
                    view.loadWorkflowMainDocuments(mainDocs);
                    view.loadWorkflowReferenceDocuments(refDocs);
                } else {
                    view.noFilesAvailable();
                }
            }

            @Override
            public void onFailure(String error) {
                // The error text is not passed to the view.
                view.loadingFailed();
            }
        });
    }
}
