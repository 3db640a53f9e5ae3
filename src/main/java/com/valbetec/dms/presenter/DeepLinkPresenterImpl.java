/*
 * Each call to parseUrlWithKey starts a chain of model calls whose callbacks report to the view.
 * The link lookup decides the resource kind, a file link makes a second call for its preview
 * details, and failures are turned into view messages by code. The key and password are captured
 * by the callbacks and passed along unchanged, so the view gets back the same values it used. The
 * presenter keeps no state between links beyond the view and the model it builds itself.
 */
package com.valbetec.dms.presenter;

import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.listeners.ShareLinkListener;
import com.valbetec.dms.model.DeepLinkModeImpl;
import com.valbetec.dms.model.interfaces.DeepLinkModel;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.ShareLink;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;
import com.valbetec.dms.presenter.interfaces.DeepLinkPresenter;
import com.valbetec.dms.view.interfaces.DeepLinkView;

/**
 * Follows a share link: asks the server what the link points to, then opens the shared folder,
 * the file preview or the workflow start on the view, or tells the view why the link can't be
 * opened.
 */
public class DeepLinkPresenterImpl implements DeepLinkPresenter {
    private DeepLinkView view;
    private DeepLinkModel model;

    public DeepLinkPresenterImpl(DeepLinkView view) {
        this.view = view;
        // Builds its own model, so no other model can be passed in.
        this.model = new DeepLinkModeImpl();
    }

    /**
     * Callers pass the link key and the link password (null until the user typed one).
     */
    @Override
    public void parseUrlWithKey(final String key, final String password) {
        model.getLinkPreview(key, password, new ShareLinkListener() {
            @Override
            public void onSuccess(ShareLink link) {
                // Any type other than FOLDER or FILE is taken as a workflow link; a null type
                // would make this switch throw a NullPointerException.
                switch (link.getResourceType()) {
                    case FOLDER:
                        // The folder opens with the link key and resource id, with no second
                        // server call from here.
                        view.openSharedFolder(key, link.getResourceId(), password);
                        break;
                    case FILE:
                        openFile(link, key, password);
                        break;
                    default:
                        view.openWorkflowInitiation(getWorkflow(link));
                        break;
                }
            }

            @Override
            public void onFailure(String error) {
                // error is a header code or a connection text, not a message for the user;
                // linkFailed maps it.
                linkFailed(key, error);
            }
        });
    }

    /**
     * A file link opens only once the server has its preview details.
     */
    private void openFile(ShareLink link, final String key, final String password) {
        // Sends the link key and password along with the resource id.
        model.checkPreviewAvailability(link.getResourceId(), key, password, new PreviewListener() {
            @Override
            public void onSuccess(PreviewInfo previewInfo) {
                view.openDeepLinkFilePreview(previewInfo, key, password);
            }

            @Override
            public void onFailure(String error) {
                // The preview call collapses every server code into one message, so a failure
                // other than the connection means the linked file can't be served.
                if ("Failed To Connect".equals(error)) {
                    view.connectionFailed(false);
                } else {
                    view.cannotAccessLink(DeepLinkView.LinkExpiry.FILE_NOT_FOUND);
                }
            }
        });
    }

    /**
     * The workflow a link starts, built from the link's resource fields.
     */
    private WorkflowAvailableWorkflowInstance getWorkflow(ShareLink link) {
        // Only id, name and description are set; every other field keeps its default.
        WorkflowAvailableWorkflowInstance workflow = new WorkflowAvailableWorkflowInstance();
        workflow.setId(link.getResourceId());
        workflow.setName(link.getResourceName());
        workflow.setDescription(link.getResourceDescription());
        return workflow;
    }

    /**
     * The model passes the raw header code of a refused link. Password codes go back to the user
     * with the link key; the other link codes name the reason. A lost connection, a reply without
     * a body and any other code are reported as a failed connection.
     */
    private void linkFailed(String key, String code) {
        // Handled before the switch, which would throw a NullPointerException on a null String.
        if (code == null) {
            view.connectionFailed(false);
            return;
        }
        // A String switch compares the code with equals against each constant; an unlisted code
        // falls to default.
        switch (code) {
            case SDResponseCodes.SD_PASSWORD_IS_MANDATORY:
                view.requestPasswordFromUser(key);
                break;
            case SDResponseCodes.SD_LINK_PASSWORD_INCORRECT:
                view.passwordIncorrect(key);
                break;
            case SDResponseCodes.SD_LINK_EXPIRED:
                view.cannotAccessLink(DeepLinkView.LinkExpiry.LINK_EXPIRED);
                break;
            case SDResponseCodes.SD_LINK_NOT_FOUND:
            // These three codes share one outcome, so the user sees the same not-found message for
            // each.
            case SDResponseCodes.SD_LINK_NOT_FOUND_ALTERNATE:
            case SDResponseCodes.SD_SHARE_NOT_FOUND:
                view.cannotAccessLink(DeepLinkView.LinkExpiry.LINK_NOT_FOUND);
                break;
            case SDResponseCodes.SD_FILE_NOT_FOUND:
                view.cannotAccessLink(DeepLinkView.LinkExpiry.FILE_NOT_FOUND);
                break;
            case SDResponseCodes.SD_FOLDER_NOT_FOUND:
                view.cannotAccessLink(DeepLinkView.LinkExpiry.FOLDER_NOT_FOUND);
                break;
            case SDResponseCodes.SD_FROZEN_PROJECT:
                view.cannotAccessLink(DeepLinkView.LinkExpiry.PROJECT_FROZEN);
                break;
            case SDResponseCodes.SD_WORKFLOW_NOT_FOUND:
                view.cannotAccessLink(DeepLinkView.LinkExpiry.WORKFLOW_NOT_FOUND);
                break;
            // Both codes lead to the same permission message.
            case SDResponseCodes.SD_PERMISSION_DENIED:
            case SDResponseCodes.SD_NOT_AUTHORIZED:
                view.cannotAccessLink(DeepLinkView.LinkExpiry.PERMISSION_DENIED);
                break;
            default:
                // "Failed To Connect", " Something Went Wrong" and unknown codes.
                view.connectionFailed(false);
                break;
        }
    }
}
