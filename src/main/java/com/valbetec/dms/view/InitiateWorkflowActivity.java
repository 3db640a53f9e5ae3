/*
 * Builds a start-workflow form around a presenter. onCreate reads the workflow from the intent,
 * shows a progress dialog and asks the presenter to initiate it; the presenter answers with
 * loadFormHeader, loadFormBody or failedToLoadForm. WorkflowFormBuilder renders the bodies it
 * delivers, and the same list is checked on submit, so the order of views in the form container
 * must match it. Submitting sends the title, the workflow id, the urgency and the collected field
 * values, and the presenter answers with submissionSuccess or submissionFailed. Every exit goes
 * through leave.
 */
package com.valbetec.dms.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.FormFieldItem;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;
import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.pojos.WorkflowRequestHeader;
import com.valbetec.dms.presenter.InitiateWorkflowPresenterImpl;
import com.valbetec.dms.presenter.interfaces.InitiateWorkflowPresenter;
import com.valbetec.dms.view.interfaces.InitiateWorkflowView;
import com.valbetec.dms.view.misc.ViewHelper;
import com.valbetec.dms.view.misc.WorkflowFormBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a new request of a workflow: its title, whether it is urgent, and the fields of the
 * workflow's start form. A submitted request ends the screen with WKF_SUBMISSION_SUCCESS_CODE.
 */
public class InitiateWorkflowActivity extends FormDisplayingActivity implements InitiateWorkflowView {

    /**
     * Request code the callers start this screen with, and the result code of a submitted
     * request.
     */
    public static final int WKF_INITIATE_REQUEST_CODE = 328;
    /**
     * Any other exit leaves the result unset, which reaches the caller as RESULT_CANCELED.
     */
    public static final int WKF_SUBMISSION_SUCCESS_CODE = 622;

    /**
     * Intent extra with the WorkflowAvailableWorkflowInstance to start.
     */
    public static final String AVAILABLE_WKF_KEY = "AVAILABLE_WKF";
    /**
     * Intent extra, true when a workflow link opened this screen; no caller waits for a result
     * then.
     */
    public static final String DEEP_LINK_MODE_KEY = "DeepLinkMode";

    WorkflowAvailableWorkflowInstance instance;
    boolean deepLinkMode;

    InitiateWorkflowPresenter presenter;
    WorkflowFormBuilder builder;
    // the bodies of the start form ( populated by the presenter )
    List<WorkflowRequestBody> bodies;

    Toolbar toolbar;
    TextInputLayout titleLayout;
    TextInputEditText titleInput;
    CheckBox urgentCheckBox;
    CardView bodyCard;
    LinearLayout formContainerLayout;
    Button submitButton;
    /**
     * Shown while the form loads and while a submission is in flight. It cannot be cancelled, so
     * the user waits for the presenter's answer.
     */
    MaterialDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initiate_workflow);
        ViewHelper.setTaskBarColored(this);

        // The workflow must be present, since its name, description and id are used throughout the
        // screen.
        instance = (WorkflowAvailableWorkflowInstance) getIntent().getExtras().get(AVAILABLE_WKF_KEY);
        deepLinkMode = getIntent().getBooleanExtra(DEEP_LINK_MODE_KEY, false);

        initViews();
        getSupportActionBar().setTitle(instance.getName());
        // The workflow's name is the title until the user types another.
        titleInput.setText(instance.getName());

        progressDialog = new MaterialDialog.Builder(this)
                .content(R.string.pleaseWait)
                .progress(true, 100)
                .widgetColorRes(R.color.primaryColor)
                .cancelable(false)
                .build();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads bodies at click time. A click before loadFormBody passes null, so only the
                // title is checked.
                validateAndSubmit(String.valueOf(titleInput.getText()).trim(), instance.getDescription(), false, bodies);
            }
        });

        // Dismissed by loadFormBody or failedToLoadForm, whichever the presenter calls;
        // loadFormHeader leaves it showing.
        progressDialog.show();
        presenter = new InitiateWorkflowPresenterImpl(this);
        presenter.initiate(instance);
    }

    @Override
    public boolean onSupportNavigateUp() {
        leave();
        return true;
    }

    @Override
    public List<WorkflowRequestBody> getBodies() {
        return bodies;
    }

    /**
     * The title can be changed only when the workflow allows it.
     */
    @Override
    public void loadFormHeader(WorkflowRequestHeader requestHeader) {
        titleInput.setEnabled(requestHeader.isTitleEditable());
    }

    @Override
    public void loadFormBody(List<WorkflowRequestBody> requestBodies) {
        progressDialog.dismiss();
        this.bodies = requestBodies;
        // An empty list leaves the body card as the layout sets it and builds no form, so builder
        // stays null.
        if (requestBodies.size() > 0) {
            bodyCard.setVisibility(View.VISIBLE);
            // A new request: nothing is locked, and single-value look-ups fill other fields.
            builder = new WorkflowFormBuilder(this, presenter, formContainerLayout, false, true);
            builder.activeBuild(requestBodies);
        }
    }

    @Override
    public void failedToLoadForm(String error) {
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        // A screen without its form has nothing to offer, so it closes.
        leave();
    }

    /**
     * Sends the request when the title is given and every field passes its checks; otherwise the
     * first field at fault is brought into view. Empty optional fields are not sent, nor, with
     * mandatoryFieldsOnly, any optional field. The description is not part of the request.
     */
    @Override
    public void validateAndSubmit(String title, String description, boolean mandatoryFieldsOnly,
                                  List<WorkflowRequestBody> requestBodies) {
        // The click handler passes a trimmed title, so a title of spaces alone counts as empty and
        // no field is checked.
        if (title.isEmpty()) {
            titleLayout.setError(getString(R.string.field_required));
            // Asks the parent to bring the title field into view.
            titleLayout.getParent().requestChildFocus(titleLayout, titleLayout);
            return;
        }
        // Clears an error left by an earlier attempt.
        titleLayout.setError(null);

        List<FormFieldItem> items = new ArrayList<>();
        if (requestBodies != null) {
            for (WorkflowRequestBody body : requestBodies) {
                // Example with bodies [required A filled, optional B empty, required C empty]: A
                // is added, B is skipped, and C stops the loop with showField(2), so nothing is
                // sent.
                if (mandatoryFieldsOnly && !body.isRequired()) {
                    continue;
                }
                if (body.isEmpty()) {
                    if (!body.isRequired()) {
                        continue;
                    }
                    showField(requestBodies.indexOf(body));
                    return;
                }
                // A filled field must also pass the body's own check, whether or not it is
                // required.
                if (!body.isValidEntry()) {
                    showField(requestBodies.indexOf(body));
                    return;
                }
                items.add(body.getFormField());
            }
        }

        // Dismissed by submissionSuccess or submissionFailed.
        progressDialog.show();
        // The presenter passes its first two arguments on as the request's name and its
        // definitionId, so the title goes first and the workflow's id second.
        presenter.submit(title, instance.getId(), urgentCheckBox.isChecked(), items);
    }

    @Override
    public void submissionFailed(String error) {
        progressDialog.dismiss();
        // The screen stays open with the entered values, so the user can send again.
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void submissionSuccess() {
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), R.string.request_submitted, Toast.LENGTH_SHORT).show();
        // Set before leave, so the caller receives the result when finish runs.
        setResult(WKF_SUBMISSION_SUCCESS_CODE);
        leave();
    }

    /**
     * Connection failures reach this screen as failedToLoadForm or submissionFailed.
     */
    @Override
    public void connectionFailed(boolean noInternet) {
        // not required
    }

    /**
     * The form container holds one view per built field, in the order of the bodies.
     */
    private void showField(int index) {
        View view = formContainerLayout.getChildAt(index);
        // Skips an index that has no view in the container.
        if (view != null && view.getParent() != null) {
            view.getParent().requestChildFocus(view, view);
        }
    }

    /**
     * A workflow link opened from outside the app leaves no screen behind this one, so the home
     * screen opens instead.
     */
    private void leave() {
        if (deepLinkMode && isTaskRoot()) {
            startActivity(new Intent(this, HomeScreenActivity.class));
        }
        finish();
    }

    /**
     * Must run before the title and the click listener are set, since those use the fields it
     * fills.
     */
    private void initViews() {
        toolbar = findViewById(R.id.wkf_initiate_toolbar);
        titleLayout = findViewById(R.id.wkf_initiate_title_til);
        titleInput = findViewById(R.id.wkf_initiate_title_et);
        urgentCheckBox = findViewById(R.id.wkf_initiate_urgent_checkbox);
        bodyCard = findViewById(R.id.wkf_initiate_body_card);
        formContainerLayout = findViewById(R.id.wkf_initiate_form_container);
        submitButton = findViewById(R.id.wkf_initiate_submit_button);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
}
