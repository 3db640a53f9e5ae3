/*
 * Shows one workflow request and lets the user cancel it. getInstanceDetails fills the form header
 * and body from one model response, then asks for the creator's avatar. cancelRequest reports
 * success or failure to the view. Each call builds a new anonymous listener over the shared view
 * and model.
 */
package com.valbetec.dms.presenter;

import android.graphics.Bitmap;

import com.valbetec.dms.listeners.CallbackListener;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.WorkflowFormListener;
import com.valbetec.dms.model.WorkflowModelImpl;
import com.valbetec.dms.model.interfaces.WorkflowModel;
import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.pojos.WorkflowRequestInstance;
import com.valbetec.dms.presenter.interfaces.RequestDetailsPresenter;
import com.valbetec.dms.view.interfaces.RequestDetailsView;

import java.util.List;

public class RequestDetailsPresenterImpl implements RequestDetailsPresenter {

    private RequestDetailsView view;
    private WorkflowModel model;

    public RequestDetailsPresenterImpl(RequestDetailsView view) {
        this.view = view;
        model = new WorkflowModelImpl();
    }

    @Override
    public void cancelRequest(final String instanceId, final String reason) {
        // The id and reason go to the model unchanged. The outcome reaches the view only through
        // this listener.
        model.cancelRequest(instanceId, reason,new CallbackListener() {
            @Override
            public void onSuccess() {
                    view.requestCancelled();
            }

            @Override
            public void onFailure(String error) {
                view.requestCancellingFailed(error);
            }
        });
    }

    @Override
    public void getInstanceDetails(final String identifier) {
        model.getInstanceDetails(identifier, new WorkflowFormListener<WorkflowRequestInstance>() {
            @Override
            public void onSuccess(final WorkflowRequestInstance workflowRequestInstance, final List<WorkflowRequestBody> list) {

                // The header and body are loaded before the avatar request, so the form shows even
                // if the avatar never arrives.
                view.loadFormHeader(workflowRequestInstance);
                view.loadFormBody(list);
                // The avatar belongs to the login name that created the request; if the avatar
                // fetch fails, it is ignored and the view gets no call.
                model.fetchUserAvatar(workflowRequestInstance.getCreatedByLoginName(),
                        new ImageCallbackListener() {
                            @Override
                            public void onSuccess(Bitmap image) {
                                view.loadUserAvatar(image);
                            }

                            @Override
                            public void onFailure(String error) {
                            }
                        });
            }

            @Override
            public void onFailure(String error) {
                // The model's error text is passed to the view unchanged; only a failure of the
                // instance fetch reaches the view.
                view.failedToLoadForm(error);
            }
        });
    }

    @Override
    public void replaceLookUpDetails(WorkflowRequestBody item) {

    }
}
