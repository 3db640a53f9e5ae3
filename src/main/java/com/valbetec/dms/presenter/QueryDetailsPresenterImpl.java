/*
 * Loads and sends query messages for one workflow process instance. The presenter listens to its
 * own message-list requests: viewLoaded and a successful sendQuery both deliver the list into
 * onSuccess. onSuccess shows the messages, then chains an avatar fetch and a header-info fetch.
 * The login name and process instance id are fixed at construction, and the first message of the
 * last non-empty list is kept for the header.
 */
package com.valbetec.dms.presenter;

import android.graphics.Bitmap;

import com.valbetec.dms.listeners.CallbackListener;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.SimpleListCallbackListener;
import com.valbetec.dms.model.WorkflowModelImpl;
import com.valbetec.dms.model.interfaces.WorkflowModel;
import com.valbetec.dms.pojos.QueryMessage;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.interfaces.QueryDetailsPresenter;
import com.valbetec.dms.view.interfaces.QueryMessagesView;

import java.util.List;

public class QueryDetailsPresenterImpl implements QueryDetailsPresenter ,SimpleListCallbackListener<QueryMessage>{
    QueryMessagesView view;
    WorkflowModel model;
    private String myLoginName;
    private String mywkfProcessInstanceId;
    /**
     * Holds the first message of the most recent non-empty list. The header callback reads this
     * field when it fires, so a later reload changes what it shows.
     */
    private QueryMessage myrecipient;

    public QueryDetailsPresenterImpl(QueryMessagesView view, String loginName,String wkfProcessInstance) {
        this.view = view;
        myLoginName=loginName;
        mywkfProcessInstanceId=wkfProcessInstance;
        model = new WorkflowModelImpl();
    }

    @Override
    public void sendQuery(String message) {
        // The sending flag is cleared in both callbacks, so it stays on until the model answers.
        view.setSendingQuery(true);
        model.addQuery(mywkfProcessInstanceId, message, new CallbackListener() {
            @Override
            public void onSuccess() {
                view.setSendingQuery(false);
                // Reloads with the stored process instance id, so the new message shows up through
                // onSuccess.
                model.getQueryDetails(mywkfProcessInstanceId,QueryDetailsPresenterImpl.this);
            }

            @Override
            public void onFailure(String errorMessage) {
                view.setSendingQuery(false);
                view.sendingQueryFailed(errorMessage);
            }
        });
    }

    @Override
    public void viewLoaded(String identifier) {
        // Uses the given identifier, not the id stored at construction that sendQuery uses.
        model.getQueryDetails(identifier, this);
    }

    @Override
    public void onSuccess(List<QueryMessage> list) {
        if (list != null && !list.isEmpty()) {
            myrecipient = list.get(0);

            // Both branches give the first message's creator login name: when it equals
            // myLoginName, that equal value is returned; otherwise the creator's own name is.
            String loginName = myrecipient.getCreatedByLoginName().equals(myLoginName) ?
                    myLoginName : myrecipient.getCreatedByLoginName();
            model.fetchUserAvatar(loginName, new ImageCallbackListener() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    view.loadUserAvatar(bitmap);
                    // Header info is requested once the avatar call ends; a failed avatar comes
                    // here with no bitmap.
                    model.getQueryHeaderInfo(mywkfProcessInstanceId, new SimpleListCallbackListener<WorkflowTaskInstance>() {
                        @Override
                        public void onSuccess(List<WorkflowTaskInstance> list) {
                            if(list!=null && !list.isEmpty()){
                                view.loadQueryHeaderByMessage(list.get(0), myrecipient);
                            }
                            // TODO: Show Empty List,End of List etc.
                        }

                        @Override
                        public void onFailure(String error) {
                            view.connectionFailed(false);
                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                    // TODO: Show  error.
                    onSuccess(null);
                }
            });


            // These run as soon as the avatar request is issued, not after it completes.
            view.loadQueryMessages(list);
            view.scrollToBottom();
        }
        // TODO: Show Empty List,End of List etc.
    }

    @Override
    public void onFailure(String error) {
        // Failures of the first load and of the reload after sending both end here.
        view.loadingFailed(error);
    }

}
