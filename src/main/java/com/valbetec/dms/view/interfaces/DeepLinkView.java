package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;

public interface DeepLinkView extends BaseView {

    /**
     * The reasons a link cannot be opened; cannotAccessLink receives exactly one of them.
     */
    enum LinkExpiry {
        LINK_NOT_FOUND,
        LINK_EXPIRED,
        FILE_NOT_FOUND,
        FOLDER_NOT_FOUND,
        PROJECT_FROZEN,
        WORKFLOW_NOT_FOUND,
        PERMISSION_DENIED
    }

    void openSharedFolder(String spaceName, String sharedFolderNodeId, String password);

    void openDeepLinkFilePreview(PreviewInfo previewInfo, String fileName, String previewMode);

    void openWorkflowInitiation(WorkflowAvailableWorkflowInstance initiateWorkflow);

    /**
     * Both password callbacks take only a scope string, never the password itself.
     */
    void requestPasswordFromUser(String scope);

    void passwordIncorrect(String scope);

    void cannotAccessLink(LinkExpiry linkExpiry);
}
