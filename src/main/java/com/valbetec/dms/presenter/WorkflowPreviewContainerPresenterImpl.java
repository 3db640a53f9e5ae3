/*
 * Presenter for previewing a workflow file, using the shared WorkflowFilePreviewModelImpl instance
 * as its model. reload shows progress and asks the model for the file's preview info by file id.
 * When the reply says the preview is published, the info is stored and loaded into the view;
 * otherwise the view is told the preview is not available. On error it reports a connection
 * failure.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.model.WorkflowFilePreviewModelImpl;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.WorkflowFile;
import com.valbetec.dms.view.interfaces.PreviewContainerView;

public class WorkflowPreviewContainerPresenterImpl extends PreviewContainerPresenterImpl {

    private WorkflowFile workflowFile;

    public WorkflowPreviewContainerPresenterImpl(PreviewContainerView view, PreviewInfo preview)  {
        super(view, preview);
        setModel(WorkflowFilePreviewModelImpl.getInstance());
    }

    public WorkflowPreviewContainerPresenterImpl(PreviewContainerView view, WorkflowFile workflowFile)    {
        super(view);
        // Kept for reload, which reads the file id from it.
        this.workflowFile = workflowFile;
        setModel(WorkflowFilePreviewModelImpl.getInstance());
    }

    @Override
    public void reload() {
        getView().showProgress();
        PreviewListener previewListener = new PreviewListener() {
            @Override
            public void onSuccess(PreviewInfo previewInfo) {
                getView().dismissProgress();
                // Only published info is stored through setPreviewInfo and loaded; unpublished
                // info goes to previewNotAvailable and is not stored.
                if(previewInfo.isPublished()) {
                    setPreviewInfo(previewInfo);
                    getView().loadPreview(previewInfo);
                } else {
                    getView().previewNotAvailable(previewInfo);
                }
            }

            @Override
            public void onFailure(String error) {
                getView().dismissProgress();
                // The flag is true only when the error text is exactly "No Internet!".
                getView().connectionFailed(error.equals("No Internet!"));
            }
        };

        getModel().fetchPreviewInfo(workflowFile.getFileId(),null, previewListener);
    }
}
