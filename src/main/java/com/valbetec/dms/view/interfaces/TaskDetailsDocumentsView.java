/*
 * Callbacks for a task's documents: main and reference files arrive as separate lists. It also
 * covers opening previews, unavailable previews, load failure and the no-files state.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.WorkflowFile;

import java.util.List;

public interface TaskDetailsDocumentsView extends BaseView {
    void loadWorkflowMainDocuments(List<WorkflowFile> mainDocuments);

    void loadWorkflowReferenceDocuments(List<WorkflowFile> referenceDocuments);

    void previewNotAvailable();

    void openPreview(PreviewInfo previewInfo, WorkflowFile workflowFile);


    void loadingFailed();

    void noFilesAvailable();
}
