/*
 * Shows a read-only view of a workflow instance the user observes: a header card with its name,
 * creator, start date and status, a form body, and a bottom sheet with document and history tabs.
 * onCreate reads the instance from the intent, wires the views and the sheet, shows a blocking
 * progress dialog and asks the presenter for details, handing it this activity as its view. The
 * header and body callbacks each dismiss that dialog and fill their card, while a load failure
 * shows the message and closes the screen. Every editable form field is turned read-only before
 * the form is built.
 */
package com.valbetec.dms.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.WorkflowObservingWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.presenter.ObservingWorkflowDetailsPresenterImpl;
import com.valbetec.dms.presenter.interfaces.ObservingWorkflowDetailsPresenter;
import com.valbetec.dms.view.CustomViews.BottomSheetUtils;
import com.valbetec.dms.view.CustomViews.ViewPagerBottomSheetBehavior;
import com.valbetec.dms.view.adapters.BottomSheetPagerAdapter;
import com.valbetec.dms.view.fragments.TaskDocumentsFragment;
import com.valbetec.dms.view.fragments.TaskHistoryFragment;
import com.valbetec.dms.view.interfaces.WorkflowDetailsView;
import com.valbetec.dms.view.misc.ViewHelper;
import com.valbetec.dms.view.misc.ViewHelper.DateFormat;
import com.valbetec.dms.view.misc.WorkflowFormBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are assigned in initViews, which onCreate runs before setUpBottomSheet or the
 * presenter request uses them.
 */
public class ObservingWorkflowDetailsActivity extends FormDisplayingActivity implements WorkflowDetailsView<WorkflowObservingWorkflowInstance> {
    ViewPagerBottomSheetBehavior<LinearLayout> sheetBehavior;
    LinearLayout bottomSheet;
    ViewPager bottomSheetPager;
    TabLayout tabLayout;
    IconicsImageView arrowIcon;
    CircularImageView userAvatar;
    Toolbar toolbar;

    CardView headerCard;
    TextView headerTaskName;
    TextView headerInitiatedOn;
    TextView headerAssignedOn;
    TextView headerDueOn;
    TextView headerStatus;
    TextView headerTaskType;
    TextView headerDueOnLabel;
    TextView headerTaskTypeLabel;

    /**
     * Becomes true when loadFormBody sees a COMPLETED or CANCELLED status, and is passed to the
     * form builder as given; nothing in this class sets it back to false.
     */
    private Boolean bLockedWorkflow = false;

    LinearLayout formContainerLayout;
    CardView bodyCard;

    WorkflowObservingWorkflowInstance instance;
    /**
     * Form fields from the last loadFormBody call, after the editable-to-readable change; null
     * until that call, and getBodies returns this same list.
     */
    List<WorkflowRequestBody> bodies;

    ObservingWorkflowDetailsPresenter presenter;

    MaterialDialog progressDialog;

    /**
     * Intent extra key under which the caller must put the WorkflowObservingWorkflowInstance;
     * onCreate casts it without checking.
     */
    public final static String INSTANCE_KEY = "instanceKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observing_workflow_details);
        ViewHelper.setTaskBarColored(this);

        // The instance must be present: the bottom-sheet fragments, the title and the presenter
        // request all read it, so a missing extras bundle or key ends in a NullPointerException
        // inside onCreate.
        instance = (WorkflowObservingWorkflowInstance) getIntent().getExtras().get(INSTANCE_KEY);
        // initViews must run first, because setUpBottomSheet reads bottomSheet, bottomSheetPager,
        // tabLayout and arrowIcon, which initViews assigns.
        initViews();
        setUpBottomSheet();
        // The activity's title: AppCompat hands it to the toolbar after onCreate and would
        // overwrite a title set on the toolbar itself.
        setTitle(instance.getWkfProcessName());

        // Not cancelable, so the screen stays blocked until loadFormHeader, loadFormBody or
        // failedToLoadForm dismisses it.
        progressDialog = new MaterialDialog.Builder(this)
                .content(R.string.pleaseWait)
                .progress(true, 100)
                .widgetColorRes(R.color.primaryColor)
                .cancelable(false)
                .build();
        progressDialog.show();

        presenter = new ObservingWorkflowDetailsPresenterImpl(this);
        presenter.getInstanceDetails(instance.getId());
    }

    @Override
    public void connectionFailed(boolean noInternet) {

    }

    @Override
    public void loadUserAvatar(Bitmap bitmap) {
        userAvatar.setImageBitmap(bitmap);
    }

    @Override
    public void loadFormHeader(WorkflowObservingWorkflowInstance instance) {
        progressDialog.dismiss();
        headerCard.setVisibility(View.VISIBLE);

        headerTaskName.setText(instance.getName());
        headerInitiatedOn.setText(ViewHelper.formatDate(instance.getCreatedDate(), DateFormat.DATE_MONTH_YEAR_TIME));
        String assignedTo;
        // nameRevert chooses the order of the creator's name: with first name A and last name B,
        // true gives "B A" and false gives "A B".
        if(ViewHelper.nameRevert(this))
            assignedTo = String.format("%s %s", instance.getCreatedByLastName(), instance.getCreatedByFirstName());
        else
            assignedTo = String.format("%s %s", instance.getCreatedByFirstName(), instance.getCreatedByLastName());

        headerAssignedOn.setText(assignedTo);
        // The instance name is only a default here; formatStatus replaces it for IN_PROGRESS,
        // COMPLETED and CANCELLED, so only other statuses keep it.
        headerTaskType.setText(instance.getName());

        formatStatus(instance);
    }

    @Override
    public void loadFormBody(List<WorkflowRequestBody> bodies) {
        progressDialog.dismiss();
        this.bodies = bodies;
        // Changes every EDITABLE field to READABLE in place, so both the list kept in bodies and
        // the built form have no editable field; other access types are left as they are.
        for (WorkflowRequestBody body : bodies) {
            if(body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.EDITABLE)
                body.setFieldAccessType(WorkflowRequestBody.FieldAccessType.READABLE);
        }
        // An empty list leaves the body card hidden and builds no form.
        if(bodies.size() > 0)
        {
            if(instance.getActivitiStatus().equals("COMPLETED") || instance.getActivitiStatus().equals("CANCELLED"))
                bLockedWorkflow=true;
            bodyCard.setVisibility(View.VISIBLE);
            new WorkflowFormBuilder(this, null, formContainerLayout, bLockedWorkflow, false).passiveBuild(bodies);
        }
    }

    @Override
    public void failedToLoadForm(String message) {
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public List<String> getBottomSheetTabTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.Documents));
        titles.add(getString(R.string.History));
        return titles;
    }

    @Override
    public List<Fragment> getBottomSheetFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Both fragments are built from the instance id, so instance must be set before
        // setUpBottomSheet calls this.
        fragments.add(TaskDocumentsFragment.newInstance(instance.getId()));
        fragments.add(TaskHistoryFragment.newInstance(instance.getId(), false, null));
        return fragments;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet; only from any other sheet state does it leave
        // the screen.
        if (sheetBehavior.getState() == ViewPagerBottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through the same collapse-first back handling.
        onBackPressed();
        return true;
    }

    @Override
    public List<WorkflowRequestBody> getBodies() {
        return bodies;
    }

    private void formatStatus(WorkflowObservingWorkflowInstance instance) {
        // A status other than the three cases changes nothing, leaving headerStatus as laid out
        // and the instance name in headerTaskType.
        switch (instance.getActivitiStatus()){
            case "IN_PROGRESS":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.InProgressColor));
                headerStatus.setText(getString(R.string.InProgress));

                // current task name is the value of the second "|"-separated "key:value" entry
                String currentTask;
                try {
                    // With "a:1|task:Review" the split on | gives "task:Review" and the split on :
                    // gives "Review"; a value holding a further colon keeps only the part before
                    // it.
                    currentTask = instance.getCurrentTaskInfo().split("\\|")[1].split(":")[1];
                }
                catch (Exception e)
                {
                    // A null info string, fewer than two entries or a second entry with no colon
                    // throws above, and the current task is then shown blank.
                    Log.e("msg - "+ instance.getName(), e.getMessage());
                    currentTask = "";
                }

                headerTaskTypeLabel.setText(R.string.wkf_current_task);
                headerTaskType.setText(currentTask);

                break;
            case "COMPLETED":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.CompletedColor));
                headerStatus.setText(getString(R.string.Completed));

                headerTaskTypeLabel.setText(R.string.wkf_completed_date);
                // A completed instance shows its completed date in the task-type slot, under the
                // completed-date label.
                headerTaskType.setText(ViewHelper.formatDate(instance.getCompletedDate(), DateFormat.DATE_MONTH_YEAR_TIME));

                break;
            case "CANCELLED":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.CancelledColor));
                headerStatus.setText(getString(R.string.Cancelled));

                headerTaskTypeLabel.setText(R.string.wkf_cancelled_date);
                // A cancelled instance shows its modified date under the cancelled-date label.
                headerTaskType.setText(ViewHelper.formatDate(instance.getModifiedDate(), DateFormat.DATE_MONTH_YEAR_TIME));

                break;
        }
    }

    private void setUpBottomSheet() {
        BottomSheetUtils.setupViewPager(bottomSheetPager);
        sheetBehavior = ViewPagerBottomSheetBehavior.from(bottomSheet);

        // The arrow points down while the sheet is open and up while it is closed; dragging and
        // settling states leave it unchanged.
        sheetBehavior.setBottomSheetCallback(new ViewPagerBottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case ViewPagerBottomSheetBehavior.STATE_EXPANDED:
                        arrowIcon.setIcon(new IconicsDrawable(ObservingWorkflowDetailsActivity.this).icon(GoogleMaterial.Icon.gmd_keyboard_arrow_down)
                                .color(IconicsColor.colorInt(ContextCompat.getColor(ObservingWorkflowDetailsActivity.this, R.color.md_grey_600))));
                        break;
                    case ViewPagerBottomSheetBehavior.STATE_COLLAPSED:
                        arrowIcon.setIcon(new IconicsDrawable(ObservingWorkflowDetailsActivity.this).icon(GoogleMaterial.Icon.gmd_keyboard_arrow_up)
                                .color(IconicsColor.colorInt(ContextCompat.getColor(ObservingWorkflowDetailsActivity.this, R.color.md_grey_600))));
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // getBottomSheetFragments reads instance, so this must run after onCreate has read the
        // intent extra.
        BottomSheetPagerAdapter bottomSheetPagerAdapter = new BottomSheetPagerAdapter(getSupportFragmentManager(), getBottomSheetFragments(), getBottomSheetTabTitles());
        bottomSheetPager.setAdapter(bottomSheetPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // destroy the other page.
        bottomSheetPager.setOffscreenPageLimit(2);
        // setupWithViewPager takes the tab labels from the adapter's page titles.
        tabLayout.setupWithViewPager(bottomSheetPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // expand the sheet when it is collapsed
                if (sheetBehavior.getState() == ViewPagerBottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
                }
                bottomSheetPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (sheetBehavior.getState() == ViewPagerBottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // ViewCompat.setElevation takes pixels, so this is 16 px, not 16 dp.
        ViewCompat.setElevation(bottomSheet, 16);
    }

    /**
     * Also installs the toolbar as the action bar with an up arrow, which onSupportNavigateUp
     * routes to the back handling.
     */
    private void initViews() {
        arrowIcon = findViewById(R.id.wkf_task_details_bottom_sheet_arrow_icon);
        tabLayout = findViewById(R.id.wkf_task_details_bottom_sheet_tab);
        bottomSheet = findViewById(R.id.bottom_sheet);
        formContainerLayout = findViewById(R.id.wkf_task_form_container);
        bottomSheetPager = findViewById(R.id.wkf_task_details_bottom_sheet_pager);

        headerCard = findViewById(R.id.wkf_task_details_header_card);
        headerTaskName = findViewById(R.id.wkf_task_details_header_task_name);
        headerInitiatedOn = findViewById(R.id.wkf_task_details_header_task_initiated_on);
        headerAssignedOn = findViewById(R.id.wkf_task_details_header_task_assigned_on);
        headerDueOn = findViewById(R.id.wkf_task_details_header_due_on);
        headerDueOnLabel = findViewById(R.id.due_on);
        headerTaskTypeLabel = findViewById(R.id.task_type);
        headerTaskType = findViewById(R.id.wkf_task_details_header_task_type);
        headerStatus = findViewById(R.id.wkf_task_details_header_status);

        userAvatar = findViewById(R.id.wkf_task_details_user_avatar);
        bodyCard = findViewById(R.id.wkf_task_details_body_card);

        toolbar = findViewById(R.id.wkf_task_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
}
