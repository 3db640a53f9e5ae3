/*
 * Callbacks that route an opened deep link to a shared folder, a file preview or a workflow start.
 * They can also ask the user for a password, report a wrong one, or state why the link cannot be
 * opened.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;

public interface DeepLinkView extends BaseView {

    /**
     * Reasons passed to cannotAccessLink, covering a missing or expired link, missing targets, a
     * frozen project and denied permission.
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

    void openSharedFolder(String linkKey, String rootFolderId, String password);

    void openDeepLinkFilePreview(PreviewInfo previewInfo, String linkKey, String password);

    void openWorkflowInitiation(WorkflowAvailableWorkflowInstance initiateWorkflow);

    /**
     * Both password callbacks take only the link key, never the password itself.
     */
    void requestPasswordFromUser(String linkKey);

    void passwordIncorrect(String linkKey);

    void cannotAccessLink(LinkExpiry linkExpiry);
}
