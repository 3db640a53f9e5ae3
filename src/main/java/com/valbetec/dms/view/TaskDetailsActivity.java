/*
 * Screen for one workflow task instance: a header with dates and status, a dynamic form,
 * reference-document uploads, and a bottom sheet with Documents, History and Query tabs. onCreate
 * reads the WorkflowTaskInstance from the intent, wires views and listeners, shows a blocking
 * progress dialog and asks TaskDetailsPresenterImpl for the task details. The presenter answers
 * through loadFormHeader, loadFormBody or failedToLoadForm, and later through completedTask or
 * taskCompletionFailed. Uploaded document ids gather in attachedReferenceDocs and go out with the
 * approve/reject or review request; the form values come from bodies via getForm. Delegation opens
 * a user search dialog with its own listing presenter, then a confirmation dialog that calls
 * delegateTask.
 */
package com.valbetec.dms.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.R;
import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.pojos.Form;
import com.valbetec.dms.pojos.FormFieldItem;
import com.valbetec.dms.pojos.User;
import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.TaskDetailsPresenterImpl;
import com.valbetec.dms.presenter.UsersListingPresenterImpl;
import com.valbetec.dms.presenter.interfaces.TaskDetailsPresenter;
import com.valbetec.dms.presenter.interfaces.UserListingPresenter;
import com.valbetec.dms.view.CustomViews.BottomSheetUtils;
import com.valbetec.dms.view.CustomViews.FileChooserDialog;
import com.valbetec.dms.view.CustomViews.ViewPagerBottomSheetBehavior;
import com.valbetec.dms.view.adapters.BottomSheetPagerAdapter;
import com.valbetec.dms.view.adapters.UsersListAdapter;
import com.valbetec.dms.view.fragments.TaskDocumentsFragment;
import com.valbetec.dms.view.fragments.TaskHistoryFragment;
import com.valbetec.dms.view.fragments.WorkflowQueriesFragment;
import com.valbetec.dms.view.interfaces.ListingView;
import com.valbetec.dms.view.interfaces.TaskDetailsView;
import com.valbetec.dms.view.misc.ViewHelper;
import com.valbetec.dms.view.misc.WorkflowFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Activity that displays the details of a task instance
 */
public class TaskDetailsActivity extends FormDisplayingActivity implements TaskDetailsView {

    /**
     * Intent extra key under which the caller must place the WorkflowTaskInstance; onCreate reads
     * it through getExtras() and casts it, so a missing extras bundle or a value of another type
     * makes onCreate throw.
     */
    public final static String TASK_INSTANCE_KEY = "instanceKey";

    public static final int WKF_COMPLETE_REQUEST_CODE = 326;
    /**
     * Passed to setResult by completedTask just before finish, so the launching screen can tell
     * that the task was approved, rejected, reviewed or delegated.
     */
    public static final int WKF_COMPLETE_RESULT_CODE = 327;

    /**
     * Cleared to null each time the delegation confirmation dialog opens. The input callback then
     * rewrites it on every edit, and delegateTask receives it; it stays null if the user never
     * types.
     */
    String delegationComment = null;

    TabLayout tabLayout;
    IconicsImageView arrowIcon;
    ViewPager bottomSheetPager;
    LinearLayout bottomSheet;

    CardView headerCard;
    TextView headerTaskName;
    TextView headerInitiatedOn;
    TextView headerAssignedOn;
    TextView headerDueOn;
    TextView headerDueOnLabel;
    TextView headerTaskType;
    TextView headerStatus;

    CircularImageView userAvatar;

    CardView bodyCard;
    LinearLayout formContainerLayout;

    CardView referenceDocsCard;
    LinearLayout fileContainer;
    CardView attachFile;
    CardView attachFileFromGallery;
    CardView attachFileFromCamera;

    FloatingActionMenu completeTaskMenu;
    FloatingActionButton completeTaskFab;
    FloatingActionButton delegateFab;

    Toolbar toolbar;

    /**
     * The instance taken from the intent; its id, task type and status drive every request and
     * visibility check. loadFormHeader's parameter has the same name and never replaces this
     * field, so loadFormBody still tests the status read from the intent.
     */
    WorkflowTaskInstance instance;
    TaskDetailsPresenter presenter;
    MaterialDialog taskCompletionDialog;
    MaterialDialog progressDialog;
    FileChooserDialog fileChooserDialog;
    /**
     * Created only when loadFormBody receives a non-empty body list and stays null otherwise,
     * which is why onPause checks it before dismissing its dialogs.
     */
    WorkflowFormBuilder builder;
    /**
     * Null until loadFormBody runs. The complete-task menu only becomes visible inside
     * loadFormBody, so getForm, which iterates this list, is not reachable from the UI before the
     * list is set.
     */
    List<WorkflowRequestBody> bodies;
    /**
     * Server document ids of uploaded reference files, one per successful upload. A row's remove
     * icon takes its id out again, and the whole list is sent with approveOrReject and reviewTask.
     */
    List<String> attachedReferenceDocs = new ArrayList<>();

    /**
     * Assigned in setUpBottomSheet; onBackPressed reads its state to decide whether back collapses
     * the sheet.
     */
    ViewPagerBottomSheetBehavior<LinearLayout> sheetBehavior;

    /**
     * Keeps the users dialog from asking for the next page more than once while a page is loading:
     * the scroll listener sets it true, loadList and loadMore clear it, and each new users dialog
     * resets it.
     */
    boolean usersListLoading = false;

    // whether the form is shown read-only (completed or cancelled workflow)
    private Boolean bLockedWorkflow = false;

    /**
     * The order matters: the layout must be inflated before initViews looks up views, and
     * setUpBottomSheet needs both those views and the instance field, which
     * getBottomSheetFragments reads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        instance = (WorkflowTaskInstance) getIntent().getExtras().get(TASK_INSTANCE_KEY);

        ViewHelper.setTaskBarColored(this);
        initViews();
        setUpBottomSheet();

        // The activity's title: AppCompat hands it to the toolbar after onCreate and would
        // overwrite a title set on the toolbar itself.
        setTitle(instance.getWkfProcessName());

        // When a file is picked, a non-cancelable progress dialog blocks the screen while the
        // presenter uploads it against this task's id. Both callbacks dismiss that dialog; success
        // also adds a removable row holding the returned document id. Dismissing the chooser
        // without a choice does nothing.
        fileChooserDialog = new FileChooserDialog.Builder(this)
                .fileCallback(new FileChooserDialog.FileCallback() {

                    @Override
                    public void onFileSelection(final File file) {
                        final MaterialDialog dialog = new MaterialDialog.Builder(TaskDetailsActivity.this)
                                .title(getString(R.string.uploading_file, file.getName()))
                                .progressIndeterminateStyle(true)
                                .progress(true, 100)
                                .widgetColorRes(R.color.primaryColor)
                                .cancelable(false)
                                .build();
                        dialog.show();
                        presenter.attachReferenceDocument(file, instance.getId(), new SimpleCallbackListener() {
                            @Override
                            public void onSuccess(String docID) {
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.uploading_file_complete, file.getName()), Toast.LENGTH_LONG).show();
                                attachReferenceDoc(file, docID, attachedReferenceDocs);
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onDismiss() {

                    }
                }).build();

        // The generic file picker is offered only when ViewHelper.isFileUploadPossible() allows
        // it; otherwise its button is hidden, while the camera and gallery buttons stay wired.
        if (ViewHelper.isFileUploadPossible()) {
            attachFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fileChooserDialog.show(getSupportFragmentManager(), "TAG");
                }
            });
        } else {
            attachFile.setVisibility(View.GONE);
        }

        // Shared target for camera and gallery picks. It uploads the same way as the file chooser
        // but shows no progress dialog, so the user can keep working while the upload runs.
        FileReceivingInterface receiverInterface = new FileReceivingInterface() {
            @Override
            public void onTargetFileSelected(final File file) {
                presenter.attachReferenceDocument(file, instance.getId(), new SimpleCallbackListener() {
                    @Override
                    public void onSuccess(String docID) {
                        Toast.makeText(getApplicationContext(), getString(R.string.uploading_file_complete, file.getName()), Toast.LENGTH_LONG).show();
                        attachReferenceDoc(file, docID, attachedReferenceDocs);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        attachFileFromCamera.setOnClickListener(new View.OnClickListener() {
            // Each button keeps its own last-click time, so camera and gallery are debounced
            // separately. Example: a click accepted at t=5000 ms blocks one at 5400 ms (400 <
            // 1000), while one at 6100 ms starts a new camera request.
            long lastClickTime = 0;

            @Override
            public void onClick(View view) {
                // prevent from double click / multi click
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                startCameraActivity(receiverInterface);
            }
        });

        attachFileFromGallery.setOnClickListener(new View.OnClickListener() {
            long lastClickTime = 0;

            @Override
            public void onClick(View view) {
                // prevent from double click / multi click
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                startGalleryActivity(receiverInterface);
            }
        });

        // Closes the floating menu first, then opens the dialog that matches the task type. A type
        // other than APPROVE or REVIEW gets no dialog.
        completeTaskFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeTaskMenu.close(true);
                if (instance.getTaskType() == WorkflowTaskInstance.TaskType.APPROVE) {
                    showApproveRejectDialog();
                } else if (instance.getTaskType() == WorkflowTaskInstance.TaskType.REVIEW) {
                    showReviewDialog();
                }
            }
        });
        // Also closes the menu before opening the searchable users list; choosing a user there
        // leads to the delegation confirmation.
        delegateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeTaskMenu.close(true);
                showUsersListDialog();
            }
        });

        // One non-cancelable progress dialog serves the whole screen. It is shown here until the
        // first presenter answer, shown again before each complete or delegate request, and
        // dismissed by every presenter callback on this view.
        progressDialog = new MaterialDialog.Builder(this)
                .content(R.string.pleaseWait)
                .progress(true, 100)
                .widgetColorRes(R.color.primaryColor)
                .cancelable(false)
                .build();
        progressDialog.show();
        // Created after every listener is set up. Those listeners use it only when the user acts,
        // by which time it has been assigned.
        presenter = new TaskDetailsPresenterImpl(this);
        presenter.getTaskDetails(instance.getId());
    }

    /**
     * Before the screen leaves the foreground, closes the file chooser (only if it is currently
     * attached to the fragment manager) and any dialogs the form builder has open.
     */
    @Override
    protected void onPause() {
        if (fileChooserDialog != null && fileChooserDialog.isAdded()) {
            fileChooserDialog.dismiss();
        }
        if (builder != null) {
            builder.dismissDialogs();
        }
        super.onPause();
    }

    /**
     * Returns the form bodies last delivered by loadFormBody, or null before the first delivery.
     */
    @Override
    public List<WorkflowRequestBody> getBodies() {
        return bodies;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Back works in layers: it first collapses an expanded bottom sheet, then closes an open
     * action menu, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (completeTaskMenu.isOpened()) {
            completeTaskMenu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void completedTask(@Nullable TaskDetailsPresenter.TaskStatus status) {
        progressDialog.dismiss();
        if (status == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.taskReviewedSuccessfully), Toast.LENGTH_LONG).show();
        } else if (status == TaskDetailsPresenter.TaskStatus.APPROVED) {
            Toast.makeText(getApplicationContext(), getString(R.string.taskApproveSuccessfully), Toast.LENGTH_LONG).show();
        } else if (status == TaskDetailsPresenter.TaskStatus.REJECTED) {
            Toast.makeText(getApplicationContext(), getString(R.string.taskRejectedSuccessfully), Toast.LENGTH_LONG).show();
        } else if (status == TaskDetailsPresenter.TaskStatus.DELEGATED) {
            Toast.makeText(getApplicationContext(), getString(R.string.DelegationSuccessMessage), Toast.LENGTH_LONG).show();
        }
        setResult(TaskDetailsActivity.WKF_COMPLETE_RESULT_CODE);
        finish();
    }

    /**
     * Unlike completedTask, this keeps the screen open, so the user can correct the form or retry;
     * the status argument is not used.
     */
    @Override
    public void taskCompletionFailed(@Nullable TaskDetailsPresenter.TaskStatus status, String errorMessage) {
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void loadFormHeader(WorkflowTaskInstance instance) {
        progressDialog.dismiss();
        headerCard.setVisibility(View.VISIBLE);
        headerTaskName.setText(instance.getWkfProcessInstanceName());
        headerInitiatedOn.setText(ViewHelper.formatDate(instance.getRequestInitiatorCreatedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
        headerAssignedOn.setText(ViewHelper.formatDate(instance.getAssignedToDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
        headerTaskType.setText(instance.getName());
        formatStatus(instance);
    }

    @Override
    public void loadFormBody(List<WorkflowRequestBody> bodies) {
        progressDialog.dismiss();
        this.bodies = bodies;
        if (instance.getActivitiStatus().equals("IN_PROGRESS")) {
            referenceDocsCard.setVisibility(View.VISIBLE);
            completeTaskMenu.setVisibility(View.VISIBLE);

            // The menu starts hidden in the layout and only animates in for an in-progress task,
            // so completed or cancelled tasks never show the approve or delegate buttons.
            completeTaskMenu.showMenu(true);
            completeTaskMenu.setIconAnimated(false);
            completeTaskMenu.setClosedOnTouchOutside(true);

            if (instance.getTaskType() == WorkflowTaskInstance.TaskType.APPROVE) {
                this.completeTaskFab.setLabelText(getString(R.string.ApproveOrRejectTask));
            } else if (instance.getTaskType() == WorkflowTaskInstance.TaskType.REVIEW) {
                this.completeTaskFab.setLabelText(getString(R.string.Review));
            }

            this.completeTaskFab.setLabelVisibility(View.VISIBLE);
        }
        if (bodies.size() > 0) {
            if (instance.getActivitiStatus().equals("COMPLETED") || instance.getActivitiStatus().equals("CANCELLED")) {
                // The lock is only ever switched on, never reset, and only from this method.
                bLockedWorkflow = true;
            }

            bodyCard.setVisibility(View.VISIBLE);
            // The builder renders one view per body into formContainerLayout, in list order;
            // getForm depends on that child index matching the body index.
            builder = new WorkflowFormBuilder(this, presenter, formContainerLayout, bLockedWorkflow, false);
            builder.activeBuild(bodies);
        }
    }

    @Override
    public void failedToLoadForm(String errorMessage) {
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void loadUserAvatar(Bitmap bmp) {
        userAvatar.setImageBitmap(bmp);
    }

    @Override
    public List<String> getBottomSheetTabTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.Documents));
        titles.add(getString(R.string.History));
        titles.add(getString(R.string.Query));
        return titles;
    }

    @Override
    public List<Fragment> getBottomSheetFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // The documents and history tabs are keyed by the workflow process instance id, while the
        // queries tab below is keyed by this task's own id.
        fragments.add(TaskDocumentsFragment.newInstance(instance.getWkfProcessInstanceId()));
        fragments.add(TaskHistoryFragment.newInstance(instance.getWkfProcessInstanceId(), true, instance));
        fragments.add(WorkflowQueriesFragment.newInstance(instance.getId(), null));
        return fragments;
    }

    /**
     * Records the document id before building its row. New rows go in at index 0, so the newest
     * upload appears on top. Remove takes out the first equal id and the row's own view, so two
     * uploads that returned the same id each remove one entry.
     */
    private void attachReferenceDoc(File file, final String docId, final List<String> attachedReferenceDocs) {
        attachedReferenceDocs.add(docId);
        final View row = getLayoutInflater().inflate(R.layout.wkf_attached_file_row, null);
        TextView name = row.findViewById(R.id.wkf_attached_file_name);
        IconicsImageView remove = row.findViewById(R.id.remove_file_icon);
        name.setText(file.getName());
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachedReferenceDocs.remove(docId);
                fileContainer.removeView(row);
            }
        });
        fileContainer.addView(row, 0);
    }

    /**
     * A single onAny callback handles both buttons: POSITIVE maps to APPROVED and any other action
     * to REJECTED. Form validation runs before the progress dialog, so an invalid form sends
     * nothing and getForm moves focus to the offending field.
     */
    protected void showApproveRejectDialog() {
        taskCompletionDialog = new MaterialDialog.Builder(this)
                .widgetColorRes(R.color.primaryColor)
                .positiveText(R.string.Approve)
                .positiveColorRes(R.color.GREEN)
                .negativeText(R.string.Reject)
                .negativeColorRes(R.color.RED)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getCustomView();
                        if (view != null) {
                            Form<FormFieldItem> form = getForm();
                            if (form == null) {
                                return;
                            }
                            final EditText comment = view.findViewById(R.id.end_task_comment);
                            progressDialog.show();
                            TaskDetailsPresenter.TaskStatus taskStatus;
                            if (which == DialogAction.POSITIVE) {
                                taskStatus = TaskDetailsPresenter.TaskStatus.APPROVED;
                            } else {
                                taskStatus = TaskDetailsPresenter.TaskStatus.REJECTED;
                            }
                            // Sends the task id, the chosen outcome, the validated form, the
                            // current attached document ids and the typed comment; the presenter
                            // answers through completedTask or taskCompletionFailed.
                            presenter.approveOrReject(instance.getId(), taskStatus, form, attachedReferenceDocs, comment.getText().toString(), null);
                        }
                    }
                })
                .customView(R.layout.dialog_layout_approve_reject, true)
                .build();
        taskCompletionDialog.show();
    }

    /**
     * Reuses the approve/reject layout with a different title. Only the positive button submits,
     * and it does so through reviewTask, whose success reaches completedTask with a null status.
     */
    protected void showReviewDialog() {
        taskCompletionDialog = new MaterialDialog.Builder(this)
                .widgetColorRes(R.color.primaryColor)
                .positiveText(R.string.Review)
                .positiveColorRes(R.color.primaryColor)
                .negativeText(R.string.Cancel)
                .negativeColorRes(R.color.md_grey_600)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getCustomView();
                        if (view != null) {
                            Form<FormFieldItem> form = getForm();
                            if (form == null) {
                                return;
                            }
                            final EditText comment = view.findViewById(R.id.end_task_comment);
                            progressDialog.show();
                            presenter.reviewTask(instance.getId(), form, attachedReferenceDocs, comment.getText().toString(), null);
                        }
                    }
                })
                .customView(R.layout.dialog_layout_approve_reject, true)
                .build();
        ((TextView) taskCompletionDialog.getView().findViewById(R.id.end_task_title)).setText(R.string.ReviewTask);
        taskCompletionDialog.show();
    }

    /**
     * Walks the bodies in order and collects each form field. An empty optional body is skipped;
     * an empty required body or an invalid entry stops the walk, focuses that field and returns
     * null. Example: [A filled, B empty optional, C empty required] adds A, skips B, then focuses
     * child 2 and returns null.
     */
    protected Form<FormFieldItem> getForm() {
        List<FormFieldItem> list = new ArrayList<>();
        for (WorkflowRequestBody body : bodies) {
            if (body.isEmpty()) {
                if (!body.isRequired()) {
                    continue;
                }
                // indexOf returns the first equal body, and the view is taken from
                // formContainerLayout at that index. This assumes one child per body in the same
                // order; if there are fewer children, the null check skips the focus step.
                View view = formContainerLayout.getChildAt(bodies.indexOf(body));
                if (view != null && view.getParent() != null) {
                    view.getParent().requestChildFocus(view, view);
                }
                return null;
            }
            if (!body.isValidEntry()) {
                View view = formContainerLayout.getChildAt(bodies.indexOf(body));
                if (view != null && view.getParent() != null) {
                    view.getParent().requestChildFocus(view, view);
                }
                return null;
            }
            list.add(body.getFormField());
        }
        return new Form<>(list);
    }

    /**
     * Builds a fresh dialog and listing presenter on every call. The local presenter declared
     * below shadows the activity's task presenter inside this method, so search, paging and
     * onViewReady go to the users presenter.
     */
    private void showUsersListDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_layout_users_list, false)
                .build();
        View view = dialog.getCustomView();
        if (view != null) {
            // Cleared for this new dialog, so a flag left set by an earlier dialog whose page
            // never arrived cannot block paging here.
            usersListLoading = false;
            RecyclerView usersList = view.findViewById(R.id.users_list);
            final ProgressView progress = view.findViewById(R.id.users_listing_progress);
            final TextInputEditText searchInput = view.findViewById(R.id.users_search_input);
            IconicsImageView closeIcon = view.findViewById(R.id.users_search_close_icon);
            final TextView emptyView = view.findViewById(R.id.no_users_tv);

            final UsersListAdapter adapter = new UsersListAdapter(this);
            final LinearLayoutManager manager = new LinearLayoutManager(this);
            usersList.setAdapter(adapter);
            usersList.setLayoutManager(manager);

            // The users presenter's callbacks update this dialog's empty label, progress view and
            // adapter. loadList and loadMore also clear the paging flag so the next scroll can
            // request more.
            final ListingView<User> listingView = new ListingView<User>() {

                @Override
                public void emptyList() {
                    emptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void clearList() {
                    adapter.clearList();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void viewReady() {
                    // no-op
                }

                @Override
                public void loadList(List<User> list) {
                    emptyView.setVisibility(View.INVISIBLE);
                    usersListLoading = false;
                    adapter.loadItems(list);
                }

                @Override
                public void loadMore(List<User> list) {
                    emptyView.setVisibility(View.INVISIBLE);
                    usersListLoading = false;
                    adapter.loadMore(list);
                }

                @Override
                public void endOfList() {
                    adapter.setEndOfList();
                }

                @Override
                public void refreshList() {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onLoadingListFailed(String errorMessage) {
                    // A failure to load users closes the whole dialog rather than leaving an empty
                    // list open.
                    emptyView.setVisibility(View.INVISIBLE);
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                }

                @Override
                public void showProgress() {
                    emptyView.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.VISIBLE);
                    progress.start();
                }

                @Override
                public void dismissProgress() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void connectionFailed(boolean noInternet) {
                    // not required
                }
            };

            // The users presenter is created with the login name from the stored user details.
            final UserListingPresenter presenter = new UsersListingPresenterImpl(listingView, ViewHelper.getUserDetailsFromPrefs(this).getLoginName());
            adapter.setPresenter(presenter);

            // The keyboard's search action with empty text only shows a toast; otherwise it
            // searches and hides the keyboard. Returning true for the search action tells the
            // editor the event was consumed.
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Editable editable = searchInput.getText();
                        if (editable == null || editable.toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), R.string.search_text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        presenter.search(editable.toString());
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        return true;
                    }
                    return false;
                }
            });

            // Searches only when the trimmed text really changes. Example: "ab" to "ab " trims to
            // the same value, so nothing is sent; "ab" to "abc" calls search("abc"); clearing to
            // "" calls searchEnd.
            searchInput.addTextChangedListener(new TextWatcher() {
                String previousText;
                boolean isOnTextChanged = false;

                public void beforeTextChanged(CharSequence c, int start, int before, int count) {
                    previousText = c.toString().trim();
                }

                public void onTextChanged(CharSequence c, int start, int before, int count) {
                    isOnTextChanged = !c.toString().trim().equals(previousText);
                }

                public void afterTextChanged(Editable c) {
                    if (isOnTextChanged) {
                        if (c.toString().trim().isEmpty()) {
                            presenter.searchEnd();
                        } else {
                            presenter.search(c.toString().trim());
                        }
                    }
                    isOnTextChanged = false;
                }
            });

            // Clears the field and ends the search only when there is text. setText("") also fires
            // the text watcher, so searchEnd may run twice.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Editable editable = searchInput.getText();
                    if (editable != null && !editable.toString().isEmpty()) {
                        searchInput.setText("");
                        presenter.searchEnd();
                    }
                }
            });

            // Requests the next page when the last item comes into view. Example: 10 loaded items,
            // first visible at position 4 and 6 children visible gives 4 + 6 >= 10, so
            // onScrolledBottom runs once until a page arrives and clears the flag.
            usersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int pastVisibleItems = manager.findFirstVisibleItemPosition();
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        if (!usersListLoading) {
                            usersListLoading = true;
                            presenter.onScrolledBottom();
                        }
                    }
                }
            });

            // Closes the list before asking for confirmation, so only the confirmation dialog
            // remains on screen.
            adapter.setDelegationListener(new UsersListAdapter.DelegationListener() {
                @Override
                public void onAssigneeSelected(User user) {
                    dialog.dismiss();
                    showDelegationConfirmationDialog(user);
                }
            });

            // Starts the first users load; the results arrive through the listingView callbacks.
            presenter.onViewReady();
        }
        dialog.show();
    }

    private void showDelegationConfirmationDialog(final User user) {
        // ViewHelper.nameRevert decides the name order: true gives "Last First", false gives
        // "First Last".
        String assigneeName = ViewHelper.nameRevert(this) ?
                String.format("%s %s", user.getLastName(), user.getFirstName()) :
                String.format("%s %s", user.getFirstName(), user.getLastName());

        delegationComment = null;

        new MaterialDialog.Builder(this)
                .widgetColorRes(R.color.primaryColor)
                .title(getString(R.string.Delegate).concat("?"))
                .content(getString(R.string.delegation_confirmation_msg, instance.getWkfProcessInstanceName(), assigneeName))
                .input(R.string.EnterComments, 0, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        //code to get delegation comment
                        delegationComment = input.toString();
                    }
                })
                .alwaysCallInputCallback()
                .positiveText(R.string.Delegate)
                .positiveColorRes(R.color.primaryColor)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        progressDialog.show();
                        // Here presenter is the activity's task presenter, since this method
                        // declares no local of that name. The comment is null when nothing was
                        // typed.
                        presenter.delegateTask(instance.getId(), user.getLoginName(), delegationComment);
                    }
                })
                .negativeText(R.string.Cancel)
                .negativeColorRes(R.color.md_grey_700)
                .build()
                .show();
    }

    /**
     * Sets the status label, its color and the third header date with its label for each known
     * status. An overdue in-progress task shows the overdue label and color instead. A status
     * outside the four cases leaves these header fields as the layout set them.
     */
    private void formatStatus(WorkflowTaskInstance instance) {
        switch (instance.getActivitiStatus()) {
            case "IN_PROGRESS":
                if (instance.isOverdue()) {
                    headerStatus.setTextColor(ContextCompat.getColor(this, R.color.OverdueColor));
                    headerStatus.setText(getString(R.string.Overdue));
                } else {
                    headerStatus.setTextColor(ContextCompat.getColor(this, R.color.InProgressColor));
                    headerStatus.setText(getString(R.string.InProgress));
                }
                headerDueOn.setText(ViewHelper.formatDate(instance.getDueDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
                headerDueOnLabel.setText(getText(R.string.wkf_due_date));
                break;
            case "DRAFT":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.DraftColor));
                headerStatus.setText(getString(R.string.wkf_request_draft));
                headerDueOn.setText(ViewHelper.formatDate(instance.getUpdatedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
                headerDueOnLabel.setText(getText(R.string.wkf_updated_date));
                break;
            case "COMPLETED":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.CompletedColor));
                headerStatus.setText(getString(R.string.Completed));
                headerDueOn.setText(ViewHelper.formatDate(instance.getCompletedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
                headerDueOnLabel.setText(getText(R.string.wkf_completed_date));
                break;
            case "CANCELLED":
                headerStatus.setTextColor(ContextCompat.getColor(this, R.color.CancelledColor));
                headerStatus.setText(getString(R.string.Cancelled));
                // A cancelled task shows its updated date, falling back to the completed date when
                // no update is recorded.
                String date = instance.getUpdatedDate() == null ? instance.getCompletedDate() : instance.getUpdatedDate();
                headerDueOn.setText(ViewHelper.formatDate(date, ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
                headerDueOnLabel.setText(getText(R.string.wkf_cancelled_date));
                break;
        }
    }

    /**
     * Connects the pager, tabs and sheet behavior. The arrow icon follows the sheet state (up when
     * collapsed, down when expanded), and choosing or reselecting a tab expands a collapsed sheet
     * so its content is visible.
     */
    private void setUpBottomSheet() {
        BottomSheetUtils.setupViewPager(bottomSheetPager);
        sheetBehavior = ViewPagerBottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setBottomSheetCallback(new ViewPagerBottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        arrowIcon.setIcon(new IconicsDrawable(TaskDetailsActivity.this)
                                .icon(GoogleMaterial.Icon.gmd_keyboard_arrow_up)
                                .color(IconicsColor.colorInt(ContextCompat.getColor(TaskDetailsActivity.this, R.color.md_grey_600))));
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        arrowIcon.setIcon(new IconicsDrawable(TaskDetailsActivity.this)
                                .icon(GoogleMaterial.Icon.gmd_keyboard_arrow_down)
                                .color(IconicsColor.colorInt(ContextCompat.getColor(TaskDetailsActivity.this, R.color.md_grey_600))));
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The adapter gets the fragments and titles built by the two lists above, in matching
        // order.
        BottomSheetPagerAdapter adapter = new BottomSheetPagerAdapter(getSupportFragmentManager(), getBottomSheetFragments(), getBottomSheetTabTitles());
        bottomSheetPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every tab's fragment alive whichever tab is shown,
        // so switching tabs does not rebuild them.
        bottomSheetPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(bottomSheetPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                bottomSheetPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        ViewCompat.setElevation(bottomSheet, 16);
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout. The toolbar
     * becomes the action bar with an up arrow, which onSupportNavigateUp routes to the same
     * layered back handling.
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
        headerTaskType = findViewById(R.id.wkf_task_details_header_task_type);
        headerStatus = findViewById(R.id.wkf_task_details_header_status);
        userAvatar = findViewById(R.id.wkf_task_details_user_avatar);
        bodyCard = findViewById(R.id.wkf_task_details_body_card);
        referenceDocsCard = findViewById(R.id.wkf_task_details_reference_doc_attach_card);
        fileContainer = findViewById(R.id.wkf_details_attached_file_container);
        attachFile = findViewById(R.id.wkf_details_attach_file_button);
        attachFileFromGallery = findViewById(R.id.wkf_details_attach_file_from_gallery_button);
        attachFileFromCamera = findViewById(R.id.wkf_details_attach_file_with_camera_button);
        completeTaskMenu = findViewById(R.id.wkf_details_complete_task_menu);
        completeTaskFab = findViewById(R.id.wkf_details_approve_reject_fab);
        delegateFab = findViewById(R.id.wkf_details_delegate_fab);
        toolbar = findViewById(R.id.wkf_task_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Part of the view interface; this screen takes no action on connection failures.
     */
    @Override
    public void connectionFailed(boolean noInternet) {
        // not required
    }
}
