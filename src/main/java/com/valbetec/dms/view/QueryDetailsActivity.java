/*
 * Displays one workflow query as a conversation: a header describing the query's task and people,
 * a scrolling list of its messages, and an input for replies. onCreate binds the views and reads
 * the query instance from the launching intent. It then sets up the list and the send button, and
 * only then creates the presenter and calls viewLoaded for the query's process instance id. The
 * QueryMessagesView methods below take results (header, messages, avatar, sending state, failures)
 * and render them. The queryInstance and myLoginName fields are set before the presenter exists
 * and are read again when the header is filled.
 */
package com.valbetec.dms.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.QueryMessage;
import com.valbetec.dms.pojos.WorkflowQueryInstance;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.QueryDetailsPresenterImpl;
import com.valbetec.dms.presenter.interfaces.QueryDetailsPresenter;
import com.valbetec.dms.view.adapters.QueryMessageListAdapter;
import com.valbetec.dms.view.interfaces.QueryMessagesView;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.List;

public class QueryDetailsActivity extends BaseActivity implements QueryMessagesView {

    /**
     * The caller must put a serializable WorkflowQueryInstance under this key, because onCreate
     * casts the extra and dereferences it with no null check.
     */
    public static final String QUERY_INSTANCE_KEY = "queryInstance";
    TextView headerTaskName;
    TextView headerWorkflowName;
    TextView headerInstanceName;
    TextView headerStatus;
    TextView headerRecipientName;
    TextView headerSentOn;
    RecyclerView queryList;
    FloatingActionButton sendQueryFab;
    CircularImageView userAvatar;
    TextInputEditText queryInput;
    Toolbar toolbar;
    TextView recipientLabel;
    CardView inputHolderCard;
    TextView noItemAvailable;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;


    QueryDetailsPresenter presenter;
    QueryMessageListAdapter adapter;
    LinearLayoutManager manager;
    WorkflowQueryInstance queryInstance;
    /**
     * Login name of the current user, read from stored preferences; the header compares it with
     * the query's recipient to decide which person to name.
     */
    String myLoginName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_details);
        ViewHelper.setTaskBarColored(this);

        // initViews must run first: it binds every view used below and creates the layout manager
        // attached to the list a few lines later.
        initViews();
        myLoginName = ViewHelper.getUserDetailsFromPrefs(this).getLoginName();
        queryInstance = (WorkflowQueryInstance) getIntent().getSerializableExtra(QUERY_INSTANCE_KEY);

        collapsingToolbar.setTitle(queryInstance.getWkfProcessInstanceName());
        // A transparent expanded title means the process instance name is readable only once the
        // toolbar has collapsed.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this,android.R.color.transparent));
        queryList.setLayoutManager(manager);
        adapter = new QueryMessageListAdapter(this);
        queryList.setAdapter(adapter);

        sendQueryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared even when the trimmed text is empty, so a whitespace-only
                // entry is dropped without calling the presenter.
                String message = queryInput.getText().toString().trim();
                queryInput.setText("");
                if (!message.isEmpty()) {
                    presenter.sendQuery(message);
                }

            }
        });

        // queryInstance and myLoginName must already be set here, since both feed the presenter's
        // constructor; viewLoaded then starts loading with the same process instance id.
        presenter = new QueryDetailsPresenterImpl(this,myLoginName, queryInstance.getWkfProcessInstanceId());
        presenter.viewLoaded(queryInstance.getWkfProcessInstanceId());

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On any configuration change, such as a rotation, the soft keyboard is hidden from
        // whichever view has focus; nothing happens when no view is focused or the service is
        // unavailable.
        super.onConfigurationChanged(newConfig);

        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null && inputManager != null) {

            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void connectionFailed(boolean noInternet) {
    }

    @Override
    public void scrollToBottom() {
        // With 5 items this scrolls smoothly to position 4; the guard keeps an empty list from
        // being asked to scroll to index -1.
        if (adapter.getItemCount() > 0) {
            manager.smoothScrollToPosition(queryList, null, adapter.getItemCount() - 1);
        }
    }

    @Override
    public void sendingQueryFailed(String errorMsg) {
        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setSendingQuery(boolean sendingQuery) {
        // The send button stays disabled while a send is in flight, so repeated taps cannot start
        // another send; the text input remains editable.
        sendQueryFab.setEnabled(!sendingQuery);
    }

    @Override
    public void loadingFailed(String errorMsg) {
        // Unlike a failed send, a failed load shows the error and then closes the screen, since
        // there is nothing to display.
        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void loadUserAvatar(Bitmap userAvatarImage) {
        userAvatar.setImageBitmap(userAvatarImage);
    }

    @Override
    public void loadQueryHeader(WorkflowTaskInstance taskInstance, QueryMessage message) {
    }

    @Override
    public void loadQueryHeaderByMessage(WorkflowTaskInstance task, QueryMessage messages) {
        headerInstanceName.setText(messages.getWkfProcessName());
        headerTaskName.setText(task.getName());
        headerWorkflowName.setText(messages.getWkfProcessInstanceName());
        headerSentOn.setText(ViewHelper.formatDate(messages.getCreatedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
        formatActivityStatus(task);

        // As on the query's list row: when the current user is the query's recipient, the header
        // shows its creator under the "initiated by" label. Otherwise it shows the recipient under
        // the existing label.
        if (queryInstance.getRecipientUserLoginName().equals(myLoginName)) {
            recipientLabel.setText(getString(R.string.wkf_initiated_by));
            // nameRevert picks the order: true gives "last first", otherwise "first last". A null
            // part becomes an empty string, so with only the first name "Ann" the reversed form is
            // " Ann", with a leading space.
            headerRecipientName.setText(ViewHelper.nameRevert(this)?String.format("%s %s",queryInstance.getCreatedByLastName() != null ? queryInstance.getCreatedByLastName() : "",queryInstance.getCreatedByFirstName() != null ? queryInstance.getCreatedByFirstName() : ""):String.format("%s %s",queryInstance.getCreatedByFirstName() != null ? queryInstance.getCreatedByFirstName() : "",queryInstance.getCreatedByLastName() != null ? queryInstance.getCreatedByLastName() : ""));
        } else {
            headerRecipientName.setText(ViewHelper.nameRevert(this)?String.format("%s %s",queryInstance.getRecipientUserLastName() != null ? queryInstance.getRecipientUserLastName() : "",queryInstance.getRecipientUserFirstName() != null ? queryInstance.getRecipientUserFirstName() : ""):String.format("%s %s",queryInstance.getRecipientUserFirstName() != null ? queryInstance.getRecipientUserFirstName() : "",queryInstance.getRecipientUserLastName() != null ? queryInstance.getRecipientUserLastName() : ""));
        }

        // Any status other than IN_PROGRESS, whether COMPLETED, CANCELLED or an unlisted value,
        // makes the query read-only. The input card and send button are hidden and the adapter
        // drops its footer, and nothing in this class shows them again.
        if (!task.getActivitiStatus().equals("IN_PROGRESS")) {
            inputHolderCard.setVisibility(View.GONE);
            sendQueryFab.setVisibility(View.GONE);
            adapter.setHasFooter(false);
        }
    }

    @Override
    public void loadQueryMessages(List<QueryMessage> queries) {
        // For a null or empty list only the placeholder becomes visible; the adapter is left
        // untouched, so any rows it already held stay in the list.
        if (queries == null || queries.isEmpty()) {
            noItemAvailable.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the placeholder but keeps its space in the layout, unlike GONE.
            noItemAvailable.setVisibility(View.INVISIBLE);
            adapter.setMessages(queries);
            adapter.notifyDataSetChanged();
        }
    }

    private void formatActivityStatus(WorkflowTaskInstance item) {
        // Only the three listed statuses set a colour and label; any other value leaves
        // headerStatus as the layout defines it.
        switch (item.getActivitiStatus()) {
            case "COMPLETED":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.CompletedColor));
                headerStatus.setText(getString(R.string.Completed));
                break;
            case "CANCELLED":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.CancelledColor));
                headerStatus.setText(getString(R.string.Cancelled));
                break;
            case "IN_PROGRESS":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.InProgressColor));
                headerStatus.setText(getString(R.string.InProgress));
                break;
        }
    }

    /**
     * Looks up every view by id, then installs the toolbar as the action bar with an up arrow,
     * which onSupportNavigateUp turns into a back press.
     */
    private void initViews() {
        appBarLayout = findViewById(R.id.app_bar_layout);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

        toolbar = findViewById(R.id.wkf_query_toolbar);
        queryList = findViewById(R.id.query_list);
        userAvatar = findViewById(R.id.wkf_query_details_user_avatar);
        headerInstanceName = findViewById(R.id.wkf_query_details_header_instance_name);
        headerRecipientName = findViewById(R.id.wkf_query_details_header_recipient_name);
        headerSentOn = findViewById(R.id.wkf_query_details_header_sent_on);
        headerStatus = findViewById(R.id.wkf_query_details_header_status);
        headerTaskName = findViewById(R.id.wkf_query_details_header_task_name);
        headerWorkflowName = findViewById(R.id.wkf_query_details_header_workflow_name);
        recipientLabel = findViewById(R.id.recipient);
        noItemAvailable = findViewById(R.id.tv_no_item_available);
        inputHolderCard = findViewById(R.id.et_card_view);
        queryInput = findViewById(R.id.wkf_query_details_send_query_input);
        sendQueryFab = findViewById(R.id.wkf_query_details_send_query_fab);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Created here but attached to queryList in onCreate; scrollToBottom also scrolls through
        // it.
        manager = new LinearLayoutManager(this);
    }

}
