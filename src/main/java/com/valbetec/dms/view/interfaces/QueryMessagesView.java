/*
 * Callbacks for a workflow task's query thread. They load its header and messages, scroll, and
 * track the sending state. They also report load and send failures and show the user's avatar.
 */
package com.valbetec.dms.view.interfaces;

import android.graphics.Bitmap;

import com.valbetec.dms.pojos.QueryMessage;
import com.valbetec.dms.pojos.WorkflowTaskInstance;

import java.util.List;

public interface QueryMessagesView extends BaseView {

    void loadQueryHeader(WorkflowTaskInstance task, QueryMessage header);

    void loadQueryHeaderByMessage(WorkflowTaskInstance task, QueryMessage header);

    void loadQueryMessages(List<QueryMessage> descendingMessageList);

    void scrollToBottom();

    void loadingFailed(String error);

    void sendingQueryFailed(String error);

    void setSendingQuery(boolean isSending);

    void loadUserAvatar(Bitmap avatar);
}
