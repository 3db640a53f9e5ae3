/*
 * Shows a workflow request that the caller passes in the intent, as a read-only page with a header
 * card, a form body, a cancel button and a bottom sheet with three tabs. onCreate reads the
 * instance, binds the views, builds the bottom sheet, shows a blocking progress dialog and asks
 * the presenter for the details by id. The presenter answers through the RequestDetailsView
 * callbacks: loadFormHeader, loadFormBody and loadUserAvatar fill the page, and failedToLoadForm
 * closes it. Cancelling runs from the button, through a confirmation dialog, to
 * presenter.cancelRequest, and ends in requestCancelled (result set, activity closed) or
 * requestCancellingFailed (page stays open).
 */
package com.valbetec.dms.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.WorkflowObservingWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.pojos.WorkflowRequestInstance;
import com.valbetec.dms.presenter.RequestDetailsPresenterImpl;
import com.valbetec.dms.presenter.interfaces.RequestDetailsPresenter;
import com.valbetec.dms.view.CustomViews.BottomSheetUtils;
import com.valbetec.dms.view.CustomViews.ViewPagerBottomSheetBehavior;
import com.valbetec.dms.view.adapters.BottomSheetPagerAdapter;
import com.valbetec.dms.view.fragments.TaskDocumentsFragment;
import com.valbetec.dms.view.fragments.TaskHistoryFragment;
import com.valbetec.dms.view.fragments.WorkflowQueriesFragment;
import com.valbetec.dms.view.interfaces.RequestDetailsView;
import com.valbetec.dms.view.misc.ViewHelper;
import com.valbetec.dms.view.misc.WorkflowFormBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RequestDetailsView so the presenter, which is built with this activity, can push
 * loaded data and outcomes back into the views.
 */
public class RequestDetailsActivity extends FormDisplayingActivity implements RequestDetailsView {

    // used to hold the task instance object
    WorkflowRequestInstance instance;

    /**
     * Created once in onCreate and reused by the cancel dialog, so it must exist before the cancel
     * button can be pressed.
     */
    RequestDetailsPresenter presenter;


    // used to hold the bodies of the task instance ( it will be populated by the presenter )
    List<WorkflowRequestBody> bodies;

    // header views
    CardView headerCard;
    /**
     * headerTaskType and headerTaskTypeLabel show different things depending on status: the
     * current assignee, the cancellation date or the completion date, as chosen in formatStatus.
     */
    TextView headerTaskName, headerInitiatedOn, headerTaskType,headerTaskTypeLabel;
    TextView headerStatus;
    CircularImageView userAvatar;
    MaterialDialog progressDialog;


    // views
    FloatingActionButton cancelFab;
    CardView bodyCard;
    LinearLayout formContainerLayout;


    // Views used for the bottom sheet
    IconicsImageView arrowIcon;
    TabLayout tabLayout;
    LinearLayout bottomSheet;
    ViewPagerBottomSheetBehavior<LinearLayout> sheetBehavior;
    ViewPager bottomSheetPager;
    Toolbar toolbar;

    /**
     * Set to true in loadFormBody for COMPLETED or CANCELLED requests and never set back to false;
     * it is passed to the form builder as its locked flag.
     */
    private Boolean bLockedWorkflow = false;

    // code used to return the result to the call activity when a request is successfully cancelled
    public static final int CANCEL_REQUEST_CODE = 654;
    /**
     * Passed to setResult as the result code after a successful cancel, so the calling activity
     * can check for it.
     */
    public static final int CANCEL_REQUEST_SUCCESS_CODE = 789;

    /**
     * Filled on every keystroke by the dialog's input callback and read when the positive button
     * is pressed.
     */
    String cancelComment = "";

    /**
     * Intent extra key for the WorkflowRequestInstance; onCreate casts the extra directly, so the
     * caller must always put one under this key.
     */
    public static final String INSTANCE_KEY = "instanceKey";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);
        ViewHelper.setTaskBarColored(this);

        // This instance from the intent, not the fuller one loaded later, supplies the id, name
        // and status that the rest of the activity uses.
        instance = (WorkflowRequestInstance) getIntent().getExtras().get(INSTANCE_KEY);

        // initViews must run first, because setUpBottomSheet uses the pager, sheet, tab layout and
        // arrow icon that it looks up.
        initViews();
        setUpBottomSheet();

        // The activity's title: AppCompat hands it to the toolbar after onCreate and would
        // overwrite a title set on the toolbar itself.
        setTitle(instance.getWkfProcessName());

        // Indeterminate and not cancelable, so the user waits until a presenter callback dismisses
        // it.
        progressDialog = new MaterialDialog.Builder(this)
                .content(R.string.pleaseWait)
                .progress(true, 100)
                .widgetColorRes(R.color.primaryColor)
                .cancelable(false)
                .build();

        cancelFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelConfirmationDialog();

            }
        });

        // Shown before the request is sent, so the presenter's callbacks always have a built
        // dialog to dismiss.
        progressDialog.show();

        // load the form
        presenter = new RequestDetailsPresenterImpl(this);
        presenter.getInstanceDetails(instance.getId());
    }


    @Override
    public List<WorkflowRequestBody> getBodies() {
        return this.bodies;
    }

    @Override
    public void loadUserAvatar(Bitmap avatar) {
        userAvatar.setImageBitmap(avatar);
    }


    @Override
    public void loadFormHeader(WorkflowRequestInstance completeInstance) {
        // Both loadFormHeader and loadFormBody dismiss the dialog, so whichever callback arrives
        // first closes it, and the second dismiss has no effect.
        progressDialog.dismiss();

        // load the header
        headerCard.setVisibility(View.VISIBLE);
        headerTaskName.setText(completeInstance.getName());
        headerInitiatedOn.setText(ViewHelper.formatDate(completeInstance.getCreatedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));

        formatStatus(completeInstance);


    }

    @Override
    public void loadFormBody(List<WorkflowRequestBody> bodies) {
        progressDialog.dismiss();

        // Only requests still in progress get the cancel button; the status is read from the
        // intent instance.
        if (instance.getActivitiStatus().equals("IN_PROGRESS")) {
            cancelFab.setVisibility(View.VISIBLE);
        }

        //Change editable field access type to readable
        for (WorkflowRequestBody body : bodies) {
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.EDITABLE) {
                body.setFieldAccessType(WorkflowRequestBody.FieldAccessType.READABLE);
            }
        }

        this.bodies = bodies;

        // With an empty list no form is built and this method never makes the body card visible.
        if (bodies.size() > 0) {

            boolean bNewRequest = false;


            // Finished or cancelled requests are drawn as locked forms.
            if (instance.getActivitiStatus().equals("COMPLETED")
                    || instance.getActivitiStatus().equals("CANCELLED"))
                bLockedWorkflow = true;

            bodyCard.setVisibility(View.VISIBLE);

            // build the form here
            WorkflowFormBuilder formBuilder = new WorkflowFormBuilder(this, null, formContainerLayout, bLockedWorkflow, bNewRequest);
            formBuilder.passiveBuild(bodies);

        }


    }

    @Override
    public void failedToLoadForm(String error) {
        progressDialog.dismiss();
        // A failed load shows the presenter's message and closes the page, since there is nothing
        // to show.
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        finish();

    }

    @Override
    public void connectionFailed(boolean noInternet) {

    }

    @Override
    public void requestCancelled() {
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), R.string.Cancelled, Toast.LENGTH_SHORT).show();

        // set the result of the activity to send it to the call state
        setResult(CANCEL_REQUEST_SUCCESS_CODE);
        finish();
    }

    @Override
    public void requestCancellingFailed(String errorMessage) {
        // The page stays open after a failed cancel, so the user can try again from the button.
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

    }

    @Override
    public List<String> getBottomSheetTabTitles() {

        // The order must match getBottomSheetFragments (Documents, History, Query), because the
        // pager adapter pairs titles and fragments by index.
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.Documents));
        tabTitles.add(getString(R.string.History));
        tabTitles.add(getString(R.string.Query));
        return tabTitles;
    }

    @Override
    public List<Fragment> getBottomSheetFragments() {

        // Each call builds new fragment instances for this request id.
        List<Fragment> list = new ArrayList<>();


        TaskDocumentsFragment taskDocumentsFragment = TaskDocumentsFragment.newInstance(instance.getId());
        TaskHistoryFragment taskHistoryFragment = TaskHistoryFragment.newInstance(instance.getId(), false, null);
        WorkflowQueriesFragment taskQueriesFragment = WorkflowQueriesFragment.newInstance(null, instance.getId());

        list.add(taskDocumentsFragment);
        list.add(taskHistoryFragment);
        list.add(taskQueriesFragment);

        return list;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet; only a second press, with the sheet collapsed,
        // leaves the activity.
        if (sheetBehavior.getState() == ViewPagerBottomSheetBehavior.STATE_EXPANDED)
            sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_COLLAPSED);
        else
            super.onBackPressed();
    }

    private void showCancelConfirmationDialog() {
        // Each dialog starts empty, so a comment typed in a dismissed one is not sent.
        cancelComment = "";
        // The title is the CancelRequest string with "?" added, so a string of "Cancel request"
        // gives "Cancel request?".
        new MaterialDialog.Builder(this)
                .title(String.format("%s%s", getString(R.string.CancelRequest), "?"))
                .content(getString(R.string.cancel_request_confirmation_msg, instance.getName()))
                .input(getString(R.string.EnterComments), null, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        cancelComment = input.toString();
                    }
                })
                .alwaysCallInputCallback()
                .widgetColorRes(R.color.primaryColor)
                .cancelable(true)
                .positiveText(R.string.CancelRequest)
                .positiveColorRes(R.color.md_red_600)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        progressDialog.show();
                        // An empty comment is sent as null rather than as "".
                        presenter.cancelRequest(instance.getId(), cancelComment.isEmpty() ? null : cancelComment);


                    }
                })
                .show();
    }

    /**
     * Only the three listed statuses change the header; any other status leaves the status text,
     * colour and task type fields as they are.
     */
    private void formatStatus(WorkflowObservingWorkflowInstance completeInstance ) {

        switch (completeInstance.getActivitiStatus()) {

            case "IN_PROGRESS":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.InProgressColor));
                headerStatus.setText(getString(R.string.InProgress));

                // retrieve the current assignee name
                String currentAssignee = "";
                try {
                    String userDelimiterSequence = "\\|";

                    // '|' is delimiter so "\\" then pipe("|") is used
                    String[] split = completeInstance.getCurrentTaskInfo().split(userDelimiterSequence);
                    String pattern = "\\:";
                    String[] moreSplit = split[1].split(pattern);

                    currentAssignee = moreSplit[1];


                } catch (Exception e) {
                    Log.e("msg - " + completeInstance.getName(), e.getMessage());
                }
                headerTaskTypeLabel.setText(R.string.wkf_current_task);
                headerTaskType.setText(currentAssignee);
                break;

            case "CANCELLED":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.CancelledColor));
                headerStatus.setText(getString(R.string.Cancelled));
                headerTaskTypeLabel.setText(R.string.wkf_cancelled_date);
                // The cancellation date shown is the instance's modified date.
                headerTaskType.setText(ViewHelper.formatDate(completeInstance.getModifiedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
                break;

            case "COMPLETED":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.CompletedColor));
                headerStatus.setText(getString(R.string.Completed));
                headerTaskTypeLabel.setText(R.string.wkf_completed_date);
                // The completion date comes from its own getCompletedDate field.
                headerTaskType.setText(ViewHelper.formatDate(completeInstance.getCompletedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
                break;
        }
    }

    private void setUpBottomSheet() {

        BottomSheetUtils.setupViewPager(bottomSheetPager);
        sheetBehavior = ViewPagerBottomSheetBehavior.from(bottomSheet);

        // Flips the arrow to point down when the sheet is open and up when it is closed; the
        // switch ignores other states such as dragging, which keep the current icon.
        sheetBehavior.setBottomSheetCallback(new ViewPagerBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case ViewPagerBottomSheetBehavior.STATE_EXPANDED: {
                        arrowIcon.setIcon(new IconicsDrawable(RequestDetailsActivity.this)
                                .icon(GoogleMaterial.Icon.gmd_keyboard_arrow_down)
                                .color(IconicsColor.colorInt(ContextCompat.getColor(RequestDetailsActivity.this, R.color.md_grey_600))));
                        break;
                    }
                    case ViewPagerBottomSheetBehavior.STATE_COLLAPSED: {
                        arrowIcon.setIcon(new IconicsDrawable(RequestDetailsActivity.this)
                                .icon(GoogleMaterial.Icon.gmd_keyboard_arrow_up)
                                .color(IconicsColor.colorInt(ContextCompat.getColor(RequestDetailsActivity.this, R.color.md_grey_600))));
                        break;
                    }
                    default:

                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

        });


        // Fragments and titles come from the two getters above, in matching order.
        BottomSheetPagerAdapter pagerAdapter = new BottomSheetPagerAdapter(this.getSupportFragmentManager(), getBottomSheetFragments(), getBottomSheetTabTitles());

        bottomSheetPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages alive whichever tab is shown, so switching tabs does
        // not recreate them.
        bottomSheetPager.setOffscreenPageLimit(2);

        tabLayout.setupWithViewPager(bottomSheetPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Choosing a tab while the sheet is collapsed also opens the sheet, so the chosen
                // page is visible.
                if (sheetBehavior.getState() == ViewPagerBottomSheetBehavior.STATE_COLLAPSED)
                    sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
                bottomSheetPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab does not call onTabSelected, so this repeats the
                // expand step to let a tap on the active tab reopen the sheet.
                if (sheetBehavior.getState() == ViewPagerBottomSheetBehavior.STATE_COLLAPSED)
                    sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);

            }
        });

        // Raises the sheet by 16 pixels so it is drawn above the form content.
        ViewCompat.setElevation(bottomSheet, 16);


    }

    private void initViews() {
        arrowIcon = findViewById(R.id.wkf_task_details_bottom_sheet_arrow_icon);
        tabLayout = findViewById(R.id.wkf_task_details_bottom_sheet_tab);
        bottomSheet = findViewById(R.id.bottom_sheet);
        formContainerLayout = findViewById(R.id.wkf_task_form_container);
        bottomSheetPager = findViewById(R.id.wkf_task_details_bottom_sheet_pager);
        headerCard = findViewById(R.id.wkf_task_details_header_card);
        headerTaskName = findViewById(R.id.wkf_task_details_header_task_name);
        headerInitiatedOn = findViewById(R.id.wkf_task_details_header_task_initiated_on);
        headerTaskTypeLabel = findViewById(R.id.task_type);
        headerTaskType = findViewById(R.id.wkf_task_details_header_task_type);
        headerStatus = findViewById(R.id.wkf_task_details_header_status);
        userAvatar = findViewById(R.id.wkf_task_details_user_avatar);
        cancelFab = findViewById(R.id.wkf_details_cancel_fab);
        bodyCard = findViewById(R.id.wkf_task_details_body_card);

        toolbar = findViewById(R.id.wkf_task_toolbar);
        // Must come before the getSupportActionBar calls below, which depend on this toolbar being
        // the action bar.
        setSupportActionBar(toolbar);
        // The up arrow leads to onSupportNavigateUp, which routes through onBackPressed, so it
        // also collapses an open sheet first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


    }
}
