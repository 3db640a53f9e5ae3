/*
 * Shows a workflow query's messages in a RecyclerView, each row aligned by whether the logged-in
 * user sent it, followed by one blank row from the empty_space layout while hasFooter is true.
 * getItemCount adds the footer row, getItemViewType tags the last position with FOOTER, and
 * onCreateViewHolder picks the layout from that type. Binding only fills positions that hold a
 * message. setMessages and setHasFooter only store values, so callers must notify the adapter
 * after them.
 */
package com.valbetec.dms.view.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.dms.R;
import com.valbetec.dms.pojos.QueryMessage;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class QueryMessageListAdapter extends RecyclerView.Adapter<QueryMessageListAdapter.QueryMessageHolder> {

    private List<QueryMessage> messages = new ArrayList<>();

    /**
     * Footer view type; it only has to differ from 0, the default type used for message rows.
     */
    private static final int FOOTER = 1234;
    private boolean hasFooter = true;

    private Context context;
    private String myLoginName;

    public QueryMessageListAdapter(Context context) {
        this.context = context;
        // Read once when the adapter is built; populate compares each sender's login name against
        // it.
        this.myLoginName = ViewHelper.getUserDetailsFromPrefs(context).getLoginName();
    }


    @Override
    public QueryMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER && hasFooter) {
            return new QueryMessageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.empty_space, parent, false));
        } else {
            return new QueryMessageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_workflow_query_message, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(QueryMessageHolder holder, int position) {
        // The footer position equals messages.size(), so it is skipped and the blank row stays as
        // inflated.
        if (position < messages.size()) {
            holder.populate(messages.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 messages with a footer give 4 rows, with the footer at position 3.
        return hasFooter ? messages.size() + 1 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1 && hasFooter) {
            return FOOTER;
        } else {
            return super.getItemViewType(position);
        }
    }

    public void setMessages(List<QueryMessage> messages) {
        this.messages = messages;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    class QueryMessageHolder extends RecyclerView.ViewHolder {

        LinearLayout base;
        TextView querySender;
        TextView queryMessage;
        TextView querySentDate;

        QueryMessageHolder(View itemView) {
            super(itemView);

            base = itemView.findViewById(R.id.query_msg_base);
            querySender = itemView.findViewById(R.id.query_msg_sender_name);
            queryMessage = itemView.findViewById(R.id.query_msg_body);
            querySentDate = itemView.findViewById(R.id.query_msg_date_time);
        }

        void populate(QueryMessage message) {

            // Messages whose sender login matches the logged-in user align to the end, and all
            // others to the start. The sender login name must not be null.
            if (message.getCreatedByLoginName().equals(myLoginName)) {
                base.setGravity(Gravity.END);
            } else {
                base.setGravity(Gravity.START);
            }

            // nameRevert picks last-name-first order. A null name part becomes an empty string,
            // leaving a single leading or trailing space.
            querySender.setText(ViewHelper.nameRevert(context) ? String.format("%s %s", message.getCreatedByLastName() == null ? "" : message.getCreatedByLastName(), message.getCreatedByFirstName() != null ? message.getCreatedByFirstName() : "") : String.format("%s %s", message.getCreatedByFirstName() == null ? "" : message.getCreatedByFirstName(), message.getCreatedByLastName() != null ? message.getCreatedByLastName() : ""));
            queryMessage.setText(message.getMessage());
            querySentDate.setText(ViewHelper.formatDate(message.getCreatedDate()));
        }
    }
}
