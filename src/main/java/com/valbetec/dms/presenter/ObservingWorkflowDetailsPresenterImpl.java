/*
 * Fills a workflow-details view for one instance in two stages. The instance request returns a
 * header object and a list of body entries, and both reach the view on success. Only then is the
 * creator's avatar requested, using the login name from that header. An instance failure reaches
 * the view through failedToLoadForm, and an avatar failure is ignored.
 */
package com.valbetec.dms.presenter;

import android.graphics.Bitmap;

import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.WorkflowFormListener;
import com.valbetec.dms.model.WorkflowModelImpl;
import com.valbetec.dms.model.interfaces.WorkflowModel;
import com.valbetec.dms.pojos.WorkflowObservingWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.pojos.WorkflowRequestInstance;
import com.valbetec.dms.presenter.interfaces.ObservingWorkflowDetailsPresenter;
import com.valbetec.dms.view.interfaces.WorkflowDetailsView;

import java.util.List;

public class ObservingWorkflowDetailsPresenterImpl implements ObservingWorkflowDetailsPresenter {
    private WorkflowDetailsView<WorkflowObservingWorkflowInstance> view;
    private WorkflowModel model;

    public ObservingWorkflowDetailsPresenterImpl(WorkflowDetailsView<WorkflowObservingWorkflowInstance> view){
        this.view = view;
        model = new WorkflowModelImpl();
    }

    @Override
    public void getInstanceDetails(String instanceId) {
        model.getInstanceDetails(instanceId, new WorkflowFormListener<WorkflowRequestInstance>() {
            @Override
            public void onSuccess(WorkflowRequestInstance requestInstance, List<WorkflowRequestBody> results) {
                view.loadFormHeader(requestInstance);
                view.loadFormBody(results);

                // The avatar request is chained inside the success callback because the creator's
                // login name is known only once the instance has arrived. Header and body are
                // already shown, so the avatar appears later or not at all.
                model.fetchUserAvatar(requestInstance.getCreatedByLoginName(), new ImageCallbackListener() {
                    @Override
                    public void onSuccess(Bitmap result) {
                        view.loadUserAvatar(result);
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
            }

            @Override
            public void onFailure(String error) {
                view.failedToLoadForm(error);
            }
        });
    }

}
