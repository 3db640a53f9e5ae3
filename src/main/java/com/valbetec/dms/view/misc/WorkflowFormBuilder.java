/*
 * Turns a list of workflow field descriptions into Android input views and appends them, in list
 * order, to one LinearLayout. Each field body also gets a form-mapping callback that later reads
 * its view back as a form field, reports whether it is empty and validates it. activeBuild and
 * passiveBuild both go through build, which picks a builder by field type; only the active build
 * creates file choosers and attachment fields, which upload through the presenter. The list being
 * built is kept in bodies, and the text inputs of number, decimal and line fields are kept in
 * controls. Lookup auto-fill, drop-down and radio listeners use these to write values back into
 * matching bodies by variable name. Hidden fields get no view at all, and locked workflows or
 * read-only fields get disabled inputs.
 */
package com.valbetec.dms.view.misc;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputEditText;
import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.view.IconicsImageView;
import com.valbetec.dms.R;
import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.listeners.AutoLookUpListener;
import com.valbetec.dms.listeners.CallbackListener;
import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.model.WorkflowModelImpl;
import com.valbetec.dms.model.interfaces.WorkflowModel;
import com.valbetec.dms.pojos.AutoLookUpItem;
import com.valbetec.dms.pojos.FormFieldItem;
import com.valbetec.dms.pojos.LookUpItem;
import com.valbetec.dms.pojos.WorkflowRequestBody;
import com.valbetec.dms.presenter.interfaces.WorkflowFormPresenter;
import com.valbetec.dms.view.CustomViews.FileChooserDialog;
import com.valbetec.dms.view.CustomViews.LookUpTextView;
import com.valbetec.dms.view.FormDisplayingActivity;
import com.valbetec.dms.view.adapters.PopupAdapter;
import com.tokenautocomplete.TokenCompleteTextView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the state one form build needs: the activity and inflater that make views, the target
 * layout, the presenter used for uploads, and the lists shared between the field builders and
 * their listeners. Each add method appends its view to the same container, so the screen order is
 * the call order.
 */
@SuppressWarnings("WeakerAccess")
public class WorkflowFormBuilder {
    /**
     * Appended to the titles of required fields by getRequiredSuffix, which colours the last
     * character, the asterisk, red.
     */
    private static final String REQUIRED_SUFFIX = " *";
    /**
     * Cast from the constructor argument; it gives access to startCameraActivity,
     * startGalleryActivity and the FileReceivingInterface that attachment fields use.
     */
    private FormDisplayingActivity activity;
    private LayoutInflater inflater;
    /**
     * Every field view is appended here. Uploaded-file rows are the exception: they go into each
     * attachment field's own inner layout.
     */
    private LinearLayout container;
    private WorkflowFormPresenter presenter;
    /**
     * Filled only by active builds, one chooser per FILE field, so that dismissDialogs can close
     * any chooser still shown.
     */
    private List<FileChooserDialog> dialogs;
    /**
     * bLockedWorkflow disables the inputs of every field built. bNewRequest decides whether a pick
     * in a single-input lookup is stored in preferences and triggers auto-fill.
     */
    private Boolean bLockedWorkflow, bNewRequest;
    /**
     * Holds only the text inputs of single-line (also used for formula), multi-line, number and
     * decimal fields, each tagged with its variable; setAutoFields writes looked-up values only
     * into these.
     */
    private List<View> controls;
    /**
     * Set by build to the list being rendered and shared by reference. Listeners find bodies here
     * by variable and call setVariableValue on them. It is null until a build has run.
     */
    private List<WorkflowRequestBody> bodies;
    /**
     * Replaced with a new WorkflowModelImpl before each auto-lookup and each lookup reload.
     */
    private WorkflowModel model;

    /**
     * The activity must be a FormDisplayingActivity, or the cast throws ClassCastException. The
     * inflater is taken from it once and reused for every field. Both flags end up as the values
     * passed in; the FALSE assignments before them are overwritten.
     */
    public WorkflowFormBuilder(AppCompatActivity activity, WorkflowFormPresenter presenter,
                               LinearLayout container,Boolean bLockedWorkflow,Boolean bNewRequest) {
        this.activity = (FormDisplayingActivity) activity;
        this.inflater = activity.getLayoutInflater();
        this.container = container;
        this.presenter = presenter;
        this.dialogs = new ArrayList<>();
        this.bNewRequest=Boolean.FALSE;
        this.bLockedWorkflow=Boolean.FALSE;
        this.bLockedWorkflow=bLockedWorkflow;
        this.bNewRequest=bNewRequest;
        this.controls=new ArrayList<>();

    }

    /**
     * Stores bodies before creating any view, so listeners made during the loop can reach the
     * list. Bodies with no field type are skipped. The passive flag affects only the FILE case: a
     * passive build adds no attachment field and creates no chooser, so it never touches the
     * presenter.
     */
    private void build(List<WorkflowRequestBody> bodies, boolean passive) {
        this.bodies=bodies;
        // Views are appended in list order, so the form shows fields in the same order as bodies.
        for (final WorkflowRequestBody body : bodies) {
            if (null!=body.getFieldType()) {
                switch (body.getFieldType()) {
                    case SECTION:
                        addSectionField(body);
                        break;
                    // Formula fields use the same editable single-line view, including its tag and
                    // its entry in controls.
                    case FORMULA:
                        addSingleLineField(body);
                        break;
                    case SINGLE_LINE:
                        addSingleLineField(body);
                        break;
                    case MULTI_LINE:
                        addMultiLineField(body);
                        break;
                    case NAME:
                        addNameField(body);
                        break;
                    case DECIMAL:
                        addDecimalNumberField(body);
                        break;
                    case PHONE_NUMBER:
                        addPhoneNumberField(body);
                        break;
                    case NUMBER:
                        addNumberField(body);
                        break;
                    case EMAIL:
                        addEmailField(body);
                        break;
                    case DATE:
                        addDateField(body);
                        break;
                    case RADIO:
                        addRadioField(body);
                        break;
                    case LOOKUP:
                        addLookUpField(body);
                        break;
                    case DROP_DOWN:
                        addDropDownField(body);
                        break;
                    case CHECK_BOX:
                        addCheckboxField(body);
                        break;
                    case FILE:
                        if (!passive) {
                            // Each FILE field gets its own chooser, opening at the external
                            // storage root. It is kept in dialogs so dismissDialogs can close it
                            // later.
                            final FileChooserDialog fileChooserDialog = new FileChooserDialog.Builder(activity)
                                    .initialPath(Environment.getExternalStorageDirectory().getPath())
                                    .build();
                            dialogs.add(fileChooserDialog);
                            addAttachFileField(body, fileChooserDialog);
                        }
                        break;
                    case COMMENTS:
                        addCommentsField(body);
                        break;
                }
            }
        }
    }

    /**
     * Needs a presenter because attachment fields upload through it. With no presenter it logs and
     * builds nothing at all, not even the fields that do not upload.
     */
    public void activeBuild(List<WorkflowRequestBody> requestBodies) {
        //noinspection VariableNotUsedInsideIf
        if (this.presenter == null) {
            Log.e("ERROR", "Trying to active build form when presenter is null");
            return;
        }
        build(requestBodies, false);
    }


    /**
     * Builds every field except FILE ones. It works without a presenter because FILE fields are
     * the only ones that call it.
     */
    public void passiveBuild(List<WorkflowRequestBody> requestBodies) {
        build(requestBodies, true);
    }


    /**
     * Closes each chooser that is still added to a fragment manager; null entries and choosers not
     * shown are skipped. Only active builds put choosers in the list.
     */
    public void dismissDialogs() {
        for (FileChooserDialog dialog : dialogs) {
            if (dialog != null && dialog.isAdded()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Uploads one file for the field's task-form mapping through the presenter, with a spinner
     * shown that the user cannot cancel. On success the returned id joins attachedFileIds, which
     * the field's getFormField sends, and a row for the file is added. On failure only a toast
     * with the file name and the error text appears, and nothing is stored. The file-count limit
     * is not checked here; both calling paths check it before arriving.
     */
    private void attachFile(final LinearLayout container, final File file, String taskFormMapId, final List<String> attachedFileIds) {
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .progress(true, 100)
                .progressIndeterminateStyle(true)
                .content(R.string.uploading_file, file.getName())
                .widgetColor(ContextCompat.getColor(activity, R.color.primaryColor))
                .cancelable(false)
                .build();
        dialog.show();
        // Both callbacks dismiss the progress dialog first, so it stays up until the presenter
        // answers either way.
        presenter.attachWorkflowFile(file,
                taskFormMapId,
                new SimpleCallbackListener() {
                    @Override
                    public void onSuccess(final String fileId) {
                        dialog.dismiss();
                        attachedFileIds.add(fileId);
                        final View row = getLayoutInflater().inflate(R.layout.wkf_attached_file_row, null);
                        TextView fileName = row.findViewById(R.id.wkf_attached_file_name);
                        IconicsImageView removeFile = row.findViewById(R.id.remove_file_icon);
                        fileName.setText(file.getName());
                        // Index 0 puts the newest upload first in the field's inner layout.
                        container.addView(row, 0);
                        removeFile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // List.remove with an object removes the first equal id. The row
                                // is removed from the layout separately, so the ids and the
                                // visible rows stay paired.
                                attachedFileIds.remove(fileId);
                                container.removeView(row);
                                Toast.makeText(activity.getApplicationContext(),
                                        activity.getString(R.string.removed_file, file.getName()),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getString(R.string.uploading_file_complete, file.getName()),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        dialog.dismiss();
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getString(R.string.uploading_file_failed, file.getName()) + " " + errorMessage,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds an upload field only when the field is editable; readable and hidden fields get no
     * view and no form mapping. Files come from the chooser dialog, the camera or the gallery, and
     * all three end in attachFile. attachFile adds uploaded ids to the one attachedFileIds list
     * that every listener and the form mapping capture. A maxFileCount of -1 means no limit; any
     * other value is checked before each new file is accepted.
     */
    public void addAttachFileField(final WorkflowRequestBody body, final FileChooserDialog fileChooserDialog) {
        if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.EDITABLE) {
            View attachFileLayout = getLayoutInflater().inflate(R.layout.wkf_attach_file_layout, null);
            final LinearLayout container = attachFileLayout.findViewById(R.id.wkf_attach_file_container);
            TextView title = attachFileLayout.findViewById(R.id.wkf_attach_file_title);
            TextView maxFileCount = attachFileLayout.findViewById(R.id.wkf_attach_file_max_count_label);
            final CardView attachFileButton = attachFileLayout.findViewById(R.id.wkf_attach_file_button);
            CardView attachWithCameraButton = attachFileLayout.findViewById(R.id.wkf_attach_file_with_camera_button);
            CardView attachFromGalleryButton = attachFileLayout.findViewById(R.id.wkf_attach_file_from_gallery_button);
            // Shared by uploads, removals and getFormField, so the submitted list matches the rows
            // on screen at the time getFormField is called.
            final List<String> attachedFileIds = new ArrayList<>();
            // The chooser was built in build, but its callback is set here because it needs this
            // field's inner layout and id list. Dismissing the chooser needs no action.
            fileChooserDialog.getBuilder().fileCallback(new FileChooserDialog.FileCallback() {
                @Override
                public void onFileSelection(File file) {
                    attachFile(container, file, body.getTaskFormMapId(), attachedFileIds);
                }

                @Override
                public void onDismiss() {

                }
            });

            // When uploads from the chooser are not possible, only the chooser button is hidden;
            // the camera and gallery buttons remain.
            if (ViewHelper.isFileUploadPossible()) {
                attachFileButton.setOnClickListener(new View.OnClickListener() {
                    // Time of the last accepted click for this listener only; clicks within 1000
                    // ms of it are ignored. For example, clicks at 5000 and 5600 ms open one
                    // chooser, and a third click at 6100 ms is accepted because 1100 ms have
                    // passed since 5000.
                    long mLastClickTime = 0;
                    @Override
                    public void onClick(View v) {
                        long currentTime = SystemClock.elapsedRealtime();
                        if ((currentTime - mLastClickTime < 1000)) {
                            return;
                        }
                        mLastClickTime = currentTime;
                        // The limit is checked before the chooser opens. With a maximum of 3 and
                        // three ids already stored, the click shows the plural message for 3 and
                        // returns without opening anything.
                        if (body.getMaxFileCount() != -1 &&
                                attachedFileIds.size() >= body.getMaxFileCount()) {
                            int n = body.getMaxFileCount();
                            String maxFileCountMessage = activity.getResources()
                                    .getQuantityString(R.plurals.max_num_of_files, n, n);
                            Toast.makeText(activity.getApplicationContext(), maxFileCountMessage, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        fileChooserDialog.show(activity);
                    }
                });
            } else {
                attachFileButton.setVisibility(View.GONE);
            }

            // Camera and gallery results come back through this interface only after a file
            // exists, so the limit is checked when the file arrives rather than when the button is
            // clicked.
            final FormDisplayingActivity.FileReceivingInterface fileReceivingInterface = new FormDisplayingActivity.FileReceivingInterface() {
                @Override
                public void onTargetFileSelected(File file) {
                    if (body.getMaxFileCount() != -1 &&
                            attachedFileIds.size() >= body.getMaxFileCount()) {
                        int n = body.getMaxFileCount();
                        String maxFileCountMessage = activity.getResources()
                                .getQuantityString(R.plurals.max_num_of_files, n, n);
                        Toast.makeText(activity.getApplicationContext(), maxFileCountMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    attachFile(container, file, body.getTaskFormMapId(), attachedFileIds);
                }
            };

            // Uses the same 1000 ms guard as the chooser button but with its own timestamp, so a
            // gallery tap right after a camera tap still goes through.
            attachWithCameraButton.setOnClickListener(new View.OnClickListener() {
                long mLastClickTime = 0;
                @Override
                public void onClick(View v) {
                    long currentTime = SystemClock.elapsedRealtime();
                    if ((currentTime - mLastClickTime < 1000)) {
                        return;
                    }
                    mLastClickTime = currentTime;
                    activity.startCameraActivity(fileReceivingInterface);
                }
            });
            attachFromGalleryButton.setOnClickListener(new View.OnClickListener() {
                long mLastClickTime = 0;
                @Override
                public void onClick(View v) {
                    long currentTime = SystemClock.elapsedRealtime();
                    if ((currentTime - mLastClickTime < 1000)) {
                        return;
                    }
                    mLastClickTime = currentTime;
                    activity.startGalleryActivity(fileReceivingInterface);
                }
            });
            // Required fields get the red asterisk suffix in the title; all other field builders
            // below label their titles the same way.
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            // The label shows the limit, or is hidden when there is no limit (-1).
            if (body.getMaxFileCount() != -1) {
                int n = body.getMaxFileCount();
                maxFileCount.setText(activity.getResources()
                        .getQuantityString(R.plurals.max_num_of_files, n, n));
            } else {
                maxFileCount.setVisibility(View.GONE);
            }
            // getFormField builds the field from attachedFileIds at the moment it is called, so it
            // reflects every upload and removal made so far. isEmpty shakes the attach button and
            // shows a toast only for a required field, but it returns whether any id is stored in
            // either case. Any set of files counts as valid.
            body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                @Override
                public FormFieldItem getFormField() {
                    return new FormFieldItem.Builder(body)
                            .withFileList(attachedFileIds)
                            .build();
                }

                @Override
                public boolean isEmpty() {
                    if (body.isRequired() && attachedFileIds.isEmpty()) {
                        YoYo.with(Techniques.Shake).duration(300).playOn(attachFileButton);
                        Toast.makeText(activity.getApplicationContext(),
                                R.string.please_attach_the_required_file,
                                Toast.LENGTH_SHORT).show();
                    }
                    return attachedFileIds.isEmpty();
                }

                @Override
                public boolean isValidEntry() {
                    return true;
                }
            });
            // Only editable fields reach this point in this method, so in practice the three
            // buttons are disabled here when the workflow is locked.
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                 attachFileButton.setEnabled(false);
                 attachWithCameraButton.setEnabled(false);
                 attachFromGalleryButton.setEnabled(false);
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = attachFileLayout.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }
            // this.container is the form layout. The local variable container above is the field's
            // inner list of rows, and it shadows the field.
            this.container.addView(attachFileLayout);
        }
    }


    /**
     * Runs auto-fill after a lookup token is chosen. The lookup's body is found by matching each
     * body's variable to the lookup view's tag; if none matches, the freshly created body receives
     * the value instead. The chosen field value is set on that body and sent to autoLookUp. Each
     * returned item is then written, by variable, into the controls and bodies that carry the same
     * variable. A build must have run first, because bodies is read here. Failures are ignored.
     */
    public void setAutoFields(LookUpItem lookupItem, LookUpTextView lookupEt)
    {
        WorkflowRequestBody triggerRequestBody=new WorkflowRequestBody();
        model = new WorkflowModelImpl();
        for (int i = 0; i <bodies.size() ; i++)
        {
            WorkflowRequestBody requestBody=bodies.get(i);
            if (requestBody.getVariable().equals(lookupEt.getTag()))
            {
                triggerRequestBody=requestBody;
                break;
            }
        }



        // The value is set on the body before the call, so the model sees the pick both in the
        // body and in the separate argument.
        triggerRequestBody.setVariableValue(lookupItem.getFieldValue());
        model.autoLookUp(triggerRequestBody,lookupItem.getFieldValue(), new AutoLookUpListener() {
            @Override
            public void onSuccess(List<AutoLookUpItem> autoLookUpItems) {
                // Only bodies whose variable matches an item, and controls tagged with that
                // variable, change. For example, an item for variable total with value 12 sets the
                // control tagged total to show 12 and sets the body's variable value to 12. A
                // matching body that has no tagged control keeps its old value.
                if (autoLookUpItems != null) {
                    for (AutoLookUpItem item : autoLookUpItems)
                    {
                        for (int j = 0; j < bodies.size(); j++)
                        {
                            WorkflowRequestBody body = bodies.get(j);
                            for (View view : controls)
                            {
                                if (item.getVariable().equals(body.getVariable()))
                                {
                                    if (view.getTag().equals(item.getVariable())) {
                                        if (view instanceof TextInputEditText) {
                                            ((TextInputEditText) view).setText(item.getValue());
                                        }
                                        body.setVariableValue(item.getValue());
                                     }
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onFailure(String error) {
            }
        });
    }


    /**
     * Builds a token lookup field for every access type except hidden, but only editable fields
     * let the user type. Items come from the body's lookup list and are refreshed from the model
     * through replaceLookup, which is given all bodies, when the field is clicked or gains focus
     * with no token. The chosen tokens are joined by commas into the submitted value. Single-input
     * lookups allow one token, store it in preferences for new requests, and move focus onward
     * after a pick.
     */
    public void addLookUpField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View lookUp = getLayoutInflater().inflate(R.layout.wkf_look_up_layout, null);
            TextView title = lookUp.findViewById(R.id.wkf_look_up_title);
            final LookUpTextView lookUpEt = lookUp.findViewById(R.id.wkf_look_up_input_et);
            final ArrayAdapter<LookUpItem> adapter;
            // With no items the adapter starts empty and gets items only through a reload.
            if (body.getLookUpItems() != null) {
                adapter = new ArrayAdapter<>(activity,
                        android.R.layout.simple_list_item_1,
                        body.getLookUpItems());
            } else {
                adapter = new ArrayAdapter<>(activity,
                        android.R.layout.simple_list_item_1);
            }
            adapter.setNotifyOnChange(true);

            lookUpEt.setAdapter(adapter);
            lookUpEt.setEditable(
                    body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.EDITABLE);
            // Collapse is off, so every token stays visible. Duplicates are refused, and
            // best-guess is off, so typed text does not turn into a token by itself.
            lookUpEt.allowCollapse(false);
            lookUpEt.allowDuplicates(false);
            lookUpEt.performBestGuess(false);

            // The tag is the variable, which setAutoFields matches to find this field's body.
            lookUpEt.setTag(body.getVariable());

            // Both branches of the outer test end in replaceLookup. That call refreshes the body's
            // items, a new adapter is built from them, and the drop-down opens only while no token
            // is chosen. A failed reload keeps the old adapter.
            final View.OnClickListener onClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!body.isSingleInputLookup())
                    {
                        if (body.isSingleInputLookup()) {
                            lookUpEt.showDropDown();
                        }
                        else{
                            model = new WorkflowModelImpl();
                            model.replaceLookup(body, bodies, new CallbackListener() {
                                @Override
                                public void onSuccess() {
                                    final ArrayAdapter<LookUpItem> reloadedAdapter;
                                    if (body.getLookUpItems() != null) {
                                        reloadedAdapter = new ArrayAdapter<>(activity,
                                                android.R.layout.simple_list_item_1,
                                                body.getLookUpItems());
                                    } else {
                                        reloadedAdapter = new ArrayAdapter<>(activity,
                                                android.R.layout.simple_list_item_1);
                                    }
                                    reloadedAdapter.setNotifyOnChange(true);

                                    lookUpEt.setAdapter(reloadedAdapter);

                                    // With a token already chosen, the reloaded items simply sit
                                    // in the adapter and the list is not opened.
                                    if (lookUpEt.getObjects().size()<1)
                                    {
                                        lookUpEt.showDropDown();
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                }
                            });
                        }
                    }
                    else{
                        model = new WorkflowModelImpl();
                        model.replaceLookup(body, bodies, new CallbackListener() {
                            @Override
                            public void onSuccess() {
                                final ArrayAdapter<LookUpItem> reloadedAdapter;
                                if (body.getLookUpItems() != null) {
                                    reloadedAdapter = new ArrayAdapter<>(activity,
                                            android.R.layout.simple_list_item_1,
                                            body.getLookUpItems());
                                } else {
                                    reloadedAdapter = new ArrayAdapter<>(activity,
                                            android.R.layout.simple_list_item_1);
                                }
                                reloadedAdapter.setNotifyOnChange(true);
                                lookUpEt.setAdapter(reloadedAdapter);
                                if (lookUpEt.getObjects().size()<1)
                                {
                                    lookUpEt.showDropDown();
                                }
                            }
                            @Override
                            public void onFailure(String error) {
                            }
                        });

                    }
                }
            };

            lookUpEt.setOnClickListener(onClickListener);
            // On gaining focus with no token yet, the click handler runs to reload and show the
            // items; losing focus closes the drop-down. A field that already holds a token is not
            // reloaded on focus.
            lookUpEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        if (!body.isSingleInputLookup())
                        {
                            if (body.isSingleInputLookup()) {
                                lookUpEt.showDropDown();
                            }
                            else{
                                if (lookUpEt.getObjects().size()<1)
                                {
                                    onClickListener.onClick(view);
                                }
                            }
                        }
                        else {
                            if (lookUpEt.getObjects().size()<1)
                            {
                                onClickListener.onClick(view);
                            }

                        }

                    }
                    else {
                        lookUpEt.dismissDropDown();
                    }
                }
            });


            // The first adapter is kept for the token listener. A picked item is removed from it
            // so it cannot be chosen twice, and it is put back when its token is removed.
            // filter(null) re-runs the filter with no constraint, so the shown list reflects the
            // change.
            final ArrayAdapter<LookUpItem> tokenAdapter=adapter;
            lookUpEt.setTokenListener(new TokenCompleteTextView.TokenListener<LookUpItem>() {
                @Override
                public void onTokenAdded(LookUpItem token) {
                    setAutoFields(token,lookUpEt);
                    tokenAdapter.remove(token);
                    tokenAdapter.getFilter().filter(null);
                }

                @Override
                public void onTokenRemoved(LookUpItem token) {
                    tokenAdapter.add(token);
                    tokenAdapter.getFilter().filter(null);
                }
            });

            // For single-input lookups this second listener replaces the one above, so picks no
            // longer remove items from the adapter. The token limit of 1 keeps a single choice.
            if (body.isSingleInputLookup())
            {
                lookUpEt.setTokenListener(new TokenCompleteTextView.TokenListener<LookUpItem>() {
                    @Override
                    public void onTokenAdded(LookUpItem token) {
                        // After a pick the field holds one token, so focus moves to the next view
                        // below, or to the right when nothing lies below.
                        if (lookUpEt.getObjects().size()>= 1)
                        {
                            // Only new requests remember the pick under the field's variable in
                            // the "ValbeTec" preferences and run auto-fill. Removal below clears
                            // the stored value to "" regardless of bNewRequest.
                            if(bNewRequest)
                            {
                                ValbeTec.getValbeTecContext()
                                        .getSharedPreferences("ValbeTec", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString(body.getVariable(),token.getFieldValue())
                                        .apply();
                                setAutoFields(token,lookUpEt);
                            }
                            if ((lookUpEt.focusSearch(View.FOCUS_DOWN) !=null))
                            {
                                lookUpEt.focusSearch(View.FOCUS_DOWN).requestFocus();
                            }
                            else if ((lookUpEt.focusSearch(View.FOCUS_RIGHT) !=null))
                            {
                                lookUpEt.focusSearch(View.FOCUS_RIGHT).requestFocus();
                            }
                        }
                    }

                    @Override
                    public void onTokenRemoved(LookUpItem token) {
                        ValbeTec.getValbeTecContext()
                                .getSharedPreferences("ValbeTec", Context.MODE_PRIVATE)
                                .edit()
                                .putString(body.getVariable(),"")
                                .apply();
                    }
                });

                lookUpEt.setTokenLimit(1);
            }


            // A stored value such as A,C becomes tokens for the items whose field value is A or C;
            // values not in the item list are dropped. Spaces around commas are kept, so a stored
            // value of "A, C" matches only A.
            if (body.getValue() != null && body.getLookUpItems() != null) {
                List<String> valueList = Arrays.asList(body.getValue().split(","));
                for (LookUpItem item : body.getLookUpItems()) {
                    if (valueList.contains(item.getFieldValue())) {
                        lookUpEt.addObject(item);
                    }
                }
            }
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                lookUpEt.setEnabled(false);
            }
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            // Joins the tokens' field values with commas, so tokens with values 10 and 20 give
            // 10,20. With no tokens the value sent is null rather than an empty string.
            body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                @Override
                public FormFieldItem getFormField() {
                    StringBuilder fieldValueStringBuilder = new StringBuilder();
                    StringBuilder fieldDisplayStringBuilder = new StringBuilder();
                    int objectCount=lookUpEt.getObjects().size();
                    for (int i = 0; i < objectCount; i++) {
                        fieldValueStringBuilder.append(lookUpEt.getObjects().get(i).getFieldValue());
                        fieldDisplayStringBuilder.append(lookUpEt.getObjects().get(i).getDisplayValue());
                        if (i < objectCount - 1) {
                            fieldValueStringBuilder.append(",");
                            fieldDisplayStringBuilder.append(", ");
                        }
                    }
                    if (fieldValueStringBuilder.toString().isEmpty()) {
                        fieldValueStringBuilder = null;
                    }
                    return new FormFieldItem.Builder(body)
                            .withVariableValue(fieldValueStringBuilder != null ? fieldValueStringBuilder.toString() : null)
                            .build();
                }

                // Sets an error on the view only for a required field; the return value is just
                // whether any token is chosen.
                @Override
                public boolean isEmpty() {
                    boolean isEmpty = lookUpEt.getObjects().isEmpty();
                    if (isEmpty && body.isRequired()) {
                        lookUpEt.setError(activity.getText(R.string.field_required));
                    }
                    return isEmpty;
                }

                @Override
                public boolean isValidEntry() {
                    return true;
                }
            });
            if (body.getInstructions() != null) {
                TextView instructionsLabel = lookUp.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }
            // Lookup fields are the only ones that store their view on the body.
            body.setView(lookUp);
            container.addView(lookUp);
        }
    }

    /**
     * Shows read-only text: the default value rendered as HTML, or a dash when there is no
     * default. No form mapping is set here.
     */
    public void addCommentsField(WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View commentsLayout = getLayoutInflater().inflate(R.layout.wkf_comments_layout, null);
            TextView title = commentsLayout.findViewById(R.id.wkf_comments_title);
            TextView textView = commentsLayout.findViewById(R.id.wkf_comments_text_view);
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            if (body.getDefaultValue() != null) {
                textView.setText(Html.fromHtml(body.getDefaultValue()));
            } else {
                textView.setText("-");
            }
            container.addView(commentsLayout);
        }
    }

    /**
     * Builds a popup list anchored on a card, with a placeholder option put first. Picking an
     * option shows it as the card title and stores it as the variable value of the body whose
     * variable equals the title's tag. The submitted value is always the title text, and the field
     * counts as empty while that text is the placeholder.
     */
    public void addDropDownField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View dropDown = getLayoutInflater().inflate(R.layout.wkf_drop_down_layout, null);
            TextView title = dropDown.findViewById(R.id.wkf_drop_down_title);
            CardView dropDownCover = dropDown.findViewById(R.id.wkf_drop_down_button);
            final TextView dropDownTitle = dropDown.findViewById(R.id.wkf_drop_down_button_title);


            String[] optionsPrior = body.getOptions();
            // The placeholder goes in at index 0, so the body's options start at index 1 and
            // options always has at least one entry. Because of this, the length test below always
            // passes and the form mapping is always set. The body must carry an options array for
            // Arrays.asList to work.
            List<String> optionList=new ArrayList<>(Arrays.asList(optionsPrior));
            optionList.add(0,"Select Option");
            String [] options= optionList.toArray(new String[0]);
            if (options != null && options.length > 0) {

                 // One popup per field, anchored to the card.
                 final ListPopupWindow dropDownList = new ListPopupWindow(activity);
                // The initial title is the stored value, or else the default, or else the
                // placeholder. Neither the value nor the default is checked against the options,
                // so a value outside the list is shown as it is.
                if (body.getValue() == null) {
                    dropDownTitle.setText(body.getDefaultValue() == null ? options[0] : body.getDefaultValue());
                } else {
                    dropDownTitle.setText(body.getValue());
                }


                dropDownTitle.setTag(body.getVariable());
                dropDownList.setAnchorView(dropDownCover);
                dropDownList.setAdapter(new PopupAdapter(activity,
                        R.layout.list_item_popup_normal, options));
                dropDownCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click while the popup is open does nothing; the popup closes after a
                        // pick through dismiss below.
                        if (!dropDownList.isShowing()) {

                            dropDownList.show();

                        }
                    }
                });

                // The position indexes the same array that was given to the adapter, so position 0
                // is the placeholder. Picking the placeholder writes its text as the variable
                // value and makes isEmpty true again.
                final String [] optionstr=options;
                dropDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {

                        dropDownTitle.setText(optionstr[position]);
                        // Finds the body through the title's tag rather than the captured body. If
                        // several bodies share a variable, only the first one is updated.
                        for (int i = 0; i <bodies.size() ; i++)
                        {
                            WorkflowRequestBody requestBody=bodies.get(i);
                            if (requestBody.getVariable().equals(dropDownTitle.getTag()))
                            {
                                requestBody.setVariableValue(optionstr[position]);
                                break;
                            }
                        }


                        dropDownList.dismiss();
                    }
                });
                body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                    @Override
                    public FormFieldItem getFormField() {
                        return new FormFieldItem.Builder(body)
                                .withVariableValue(dropDownTitle.getText().toString())
                                .build();
                    }

                    @Override
                    public boolean isEmpty() {
                        // The placeholder in the title means nothing is chosen.
                        boolean isEmpty = dropDownTitle.getText().toString().equals(optionstr[0]);
                        if (body.isRequired() && isEmpty) {
                            Toast.makeText(activity.getApplicationContext(),
                                    activity.getString(R.string.field_required),
                                    Toast.LENGTH_SHORT).show();
                        }
                        return isEmpty;
                    }

                    @Override
                    public boolean isValidEntry() {
                        return true;
                    }
                });
            }
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            // Disabling the card blocks the popup, and the title is greyed out to show this.
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                dropDownCover.setEnabled(false);
                dropDownTitle.setTextColor(ContextCompat.getColor(activity, R.color.tertiaryTextColor));
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = dropDown.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }

            container.addView(dropDown);
        }
    }

    /**
     * Adds a heading with optional instructions; it sets no form mapping and takes no input.
     */
    public void addSectionField(WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View section = getLayoutInflater().inflate(R.layout.wkf_section_layout, null);

            TextView title = section.findViewById(R.id.wkf_section_title);

            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = section.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }

            container.addView(section);
        }
    }

    /**
     * Creates one check box per option. When no value is stored, a box is ticked only if its label
     * equals the default exactly; otherwise the body's checked items decide. The submitted value
     * joins the ticked labels with commas, in option order. With no options, no form mapping is
     * set and only the title shows.
     */
    public void addCheckboxField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View checkBox = getLayoutInflater().inflate(R.layout.wkf_checkbox_layout, null);
            TextView title = checkBox.findViewById(R.id.wkf_checkbox_title);
            final LinearLayout checkboxLayout = checkBox.findViewById(R.id.wkf_checkbox_container);
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            String[] checkBoxes = body.getOptions();
            // The options are read without a null check, so a checkbox body must carry an options
            // array.
            if (checkBoxes.length > 0) {
                final List<CheckBox> boxes = new ArrayList<>();
                for (String aCheckBox : checkBoxes) {
                    CheckBox box = new CheckBox(activity);
                    box.setText(aCheckBox);
                    box.setTextSize(12f);
                    boxes.add(box);
                    // A stored value, even an empty one, takes precedence over the default.
                    if (body.getValue() == null) {
                        if (body.getDefaultValue() != null && body.getDefaultValue().equals(aCheckBox)) {
                            box.setChecked(true);
                        }
                    } else {
                        // With a stored value, each box is ticked when its label appears among the
                        // body's checked items.
                        if (Arrays.asList(body.getCheckedItems()).contains(aCheckBox)) {
                            box.setChecked(true);
                        }
                    }
                    if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                        box.setEnabled(false);
                    }
                    checkboxLayout.addView(box);
                }
                body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                    @Override
                    public FormFieldItem getFormField() {
                        return new FormFieldItem.Builder(body)
                                .withVariableValue(getCheckedItems().toString())
                                .build();
                    }

                    @Override
                    public boolean isEmpty() {
                        boolean isEmpty = getCheckedItems().toString().isEmpty();
                        if (body.isRequired() && isEmpty) {
                            YoYo.with(Techniques.Shake).duration(250).playOn(checkboxLayout);
                            Toast.makeText(activity.getApplicationContext(),
                                    activity.getString(R.string.field_required),
                                    Toast.LENGTH_SHORT).show();
                        }
                        return isEmpty;
                    }

                    // Builds the comma list from the boxes on screen. For example, ticking A and C
                    // out of A, B and C gives A,C. Nothing ticked gives an empty string, which is
                    // what isEmpty tests.
                    private StringBuilder getCheckedItems() {
                        StringBuilder checkedItems = new StringBuilder();
                        for (CheckBox checkBox : boxes) {
                            if (checkBox.isChecked()) {
                                if (!checkedItems.toString().isEmpty()) {
                                    checkedItems.append(",");
                                }
                                checkedItems.append(checkBox.getText());
                            }
                        }
                        return checkedItems;
                    }

                    @Override
                    public boolean isValidEntry() {
                        return true;
                    }
                });
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = checkBox.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }
            container.addView(checkBox);
        }
    }

    /**
     * Shows the stored value if there is one, otherwise the default. isValidEntry accepts an empty
     * field, leaving required checks to isEmpty. Any other text must match the platform's email
     * address pattern.
     */
    public void addEmailField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View email = getLayoutInflater().inflate(R.layout.wkf_email_layout, null);
            TextView title = email.findViewById(R.id.wkf_email_title);
            final TextInputEditText emailEt = email.findViewById(R.id.wkf_email_input_et);
            // The default is set first so that a stored value, set next, replaces it.
            if (body.getDefaultValue() != null) {
                emailEt.setText(body.getDefaultValue());
            }
            if (body.getValue() != null) {
                emailEt.setText(body.getValue());
            }
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                @Override
                public FormFieldItem getFormField() {
                    return new FormFieldItem.Builder(body)
                            .withVariableValue(emailEt.getText().toString())
                            .build();
                }

                @Override
                public boolean isValidEntry() {
                    // Only non-empty text is checked; for example, text with no @ fails and gets
                    // the invalid-email error.
                    if (!emailEt.getText().toString().isEmpty() &&
                            !Patterns.EMAIL_ADDRESS.matcher(emailEt.getText().toString()).matches()) {
                        emailEt.setError(activity.getString(R.string.invalid_email));
                        return false;
                    }
                    return true;
                }

                @Override
                public boolean isEmpty() {
                    if (body.isRequired() && emailEt.getText().toString().isEmpty()) {
                        emailEt.setError(activity.getString(R.string.field_required));
                    }
                    return emailEt.getText().toString().isEmpty();
                }
            });
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                emailEt.setEnabled(false);
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = email.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }
            container.addView(email);
        }
    }

    /**
     * Uses three formats: numeric day/month/year to parse the picker's result, dd MMM yyyy for
     * display, and dd-MM-yyyy-HH-mm-ss for stored and submitted values. The text field cannot be
     * typed into. Both the field and the picker button open the same dialog, which starts at today
     * and may be bounded by min and max values.
     */
    public void addDateField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View date = getLayoutInflater().inflate(R.layout.wkf_date_layout, null);
            TextView title = date.findViewById(R.id.wkf_date_title);
            final TextInputEditText dateEditText = date.findViewById(R.id.wkf_date_et);
            CardView pickerButton = date.findViewById(R.id.wkf_date_picker_button);
            // The picker's date is first written as d/M/yyyy and parsed with this format. For day
            // 5, month index 2 and year 2024 that text is 5/3/2024, which is displayed as 05 Mar
            // 2024.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            final SimpleDateFormat showingDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            final SimpleDateFormat returningFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss", Locale.ENGLISH);
            String dateString = "";
            Calendar calendar = Calendar.getInstance();
            final DatePickerDialog pickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    String date;
                    // monthOfYear is zero-based, hence the +1. If parsing failed, the raw text
                    // would be displayed, and the submit-time parse with the display format would
                    // then reject it.
                    String dateUnformatted = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                    try {
                        Date dateObject = dateFormat.parse(dateUnformatted);
                        date = showingDateFormat.format(dateObject);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = dateUnformatted;
                    }
                    dateEditText.setText(date);
                }
            },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Min and max are read as year-month-day split on dashes: 2024-03-05 gives year 2024,
            // month index 2 and day 5. The time of day stays at the current time. Text with fewer
            // than three parts or non-numeric parts throws here.
            if (body.getMinValue() != null) {
                String[] minValue = body.getMinValue().split("-");
                Calendar minCalendar = Calendar.getInstance();
                minCalendar.set(Integer.parseInt(minValue[0]),
                        Integer.parseInt(minValue[1]) - 1,
                        Integer.parseInt(minValue[2]));
                pickerDialog.setMinDate(minCalendar);
            }
            if (body.getMaxValue() != null) {
                String[] maxValue = body.getMaxValue().split("-");
                Calendar maxCalendar = Calendar.getInstance();
                maxCalendar.set(Integer.parseInt(maxValue[0]),
                        Integer.parseInt(maxValue[1]) - 1,
                        Integer.parseInt(maxValue[2]));
                pickerDialog.setMaxDate(maxCalendar);
            }
            pickerDialog.setAccentColor(ContextCompat.getColor(activity, R.color.primaryColor));
            pickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickerDialog.show(activity.getFragmentManager(), "Datepickerdialog");
                }
            });
            // TYPE_NULL keeps the soft keyboard from appearing, so the date can be set only
            // through the picker.
            dateEditText.setInputType(InputType.TYPE_NULL);
            dateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickerDialog.show(activity.getFragmentManager(), "Datepickerdialog");
                }
            });
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            // A stored value such as 05-03-2024-14-30-00 is displayed as 05 Mar 2024, and its time
            // part is dropped. A value that fails to parse leaves the field empty.
            if (body.getValue() != null) {
                try {
                    Date docDate = returningFormat.parse(body.getValue());
                    dateString = showingDateFormat.format(docDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            dateEditText.setText(dateString);
            body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                @Override
                public FormFieldItem getFormField() {
                    // The submitted date is the one shown (the stored value or the picked day),
                    // written in returningFormat at midnight.
                    try {
                        return new FormFieldItem.Builder(body)
                                .withVariableValue(returningFormat.format(showingDateFormat.parse(dateEditText.getText().toString())))
                                .build();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A null form field is returned only when the shown date fails to parse.
                    return null;
                }

                @Override
                public boolean isEmpty() {
                    boolean isEmpty = dateEditText.getText().toString().isEmpty();
                    if (body.isRequired() && isEmpty) {
                        dateEditText.setError(activity.getString(R.string.field_required));
                    }
                    return isEmpty;
                }

                @Override
                public boolean isValidEntry() {
                    return true;
                }
            });
            // Besides being disabled, the text and the picker icon are greyed out.
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                dateEditText.setEnabled(false);
                dateEditText.setTextColor(ContextCompat.getColor(activity, R.color.tertiaryTextColor));
                pickerButton.setEnabled(false);
                IconicsImageView pickerButtonIcon = date.findViewById(R.id.wkf_date_picker_button_icon);
                pickerButtonIcon.setIcon(pickerButtonIcon.getIcon().color(IconicsColor.colorInt(ContextCompat.getColor(activity, R.color.md_grey_600))));
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = date.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }
            container.addView(date);
        }
    }

    /**
     * Builds a radio group from the options and checks the stored value, or the default when no
     * value is stored. Every change of choice is copied onto the body whose variable equals the
     * group's tag. On submission, the checked button's position is mapped back to the option text.
     */
    public void addRadioField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View radio = getLayoutInflater().inflate(R.layout.wkf_radio_layout, null);
            TextView title = radio.findViewById(R.id.wkf_radio_title);
            final RadioGroup radioGroup = radio.findViewById(R.id.wkf_radio_group);

            radioGroup.setTag(body.getVariable());

           // The listener is set before the buttons are added, so the check() calls below also
           // fire it and copy the initial choice into bodies.
           radioGroup.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // checkedId is the id of the button just checked; its label becomes
                            // the variable value of the body found through the group's tag.
                            RadioButton rb = group.findViewById(checkedId);
                            String checkedOption = (String) rb.getText();
                            for (int i = 0; i <bodies.size() ; i++)
                            {
                                WorkflowRequestBody requestBody=bodies.get(i);
                                if (requestBody.getVariable().equals(radioGroup.getTag()))
                                {
                                    requestBody.setVariableValue(checkedOption);
                                    break;
                                }
                            }

                        }
                    }
            );

            // With no options, no buttons and no form mapping are created, and only the title
            // shows. A null options array is not handled.
            final String[] radios = body.getOptions();
            if (radios.length > 0) {
                for (String radioStr : radios) {
                    RadioButton radioButton = new RadioButton(activity);
                    radioButton.setText(radioStr);
                    radioButton.setTextSize(12f);
                    // The button is added before check() because the group gives a button a
                    // generated id only when it is added, and check() needs that id.
                    radioGroup.addView(radioButton);


                    // The default is used only when no value is stored. Either one must equal an
                    // option exactly to check a button.
                    if (body.getValue() == null) {
                        if (body.getDefaultValue() != null && body.getDefaultValue().equals(radioStr)) {
                            radioGroup.check(radioButton.getId());
                        }
                    } else {
                        if (body.getValue().equals(radioStr)) {
                            radioGroup.check(radioButton.getId());
                        }
                    }
                    if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                        radioButton.setEnabled(false);
                    }
                }
                body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                    @Override
                    public FormFieldItem getFormField() {
                        // The index of the checked button is used to index radios. This works
                        // because the buttons are added in the same order as radios, and the group
                        // gets no other children. With none checked the index is -1 and no value
                        // is sent.
                        int checked = radioGroup.indexOfChild(
                                radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
                        return new FormFieldItem.Builder(body)
                                .withVariableValue(checked == -1 ? null : radios[checked])
                                .build();
                    }

                    @Override
                    public boolean isEmpty() {
                        // Empty means no button is checked. A required field then shakes the group
                        // and shows a toast.
                        boolean isEmpty = radioGroup.getCheckedRadioButtonId() == -1;
                        if (body.isRequired() && isEmpty) {
                            YoYo.with(Techniques.Shake).duration(250).playOn(radioGroup);
                            Toast.makeText(activity.getApplicationContext(),
                                    activity.getString(R.string.field_required),
                                    Toast.LENGTH_SHORT).show();
                        }
                        return isEmpty;
                    }

                    @Override
                    public boolean isValidEntry() {
                        return true;
                    }
                });
            }
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }

            if (body.getInstructions() != null) {
                TextView instructionsLabel = radio.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }

            container.addView(radio);
        }
    }

    /**
     * Builds a numeric field that accepts digits, a sign and a decimal point, and refuses any edit
     * that would leave more digits after the point than the body's decimal scale. isValidEntry
     * parses the text as a double and compares it with min and max, which are read as integers.
     * The view is tagged and kept in controls so auto-fill can set it.
     */
    public void addDecimalNumberField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View number = getLayoutInflater().inflate(R.layout.wkf_decimal_layout, null);
            TextView title = number.findViewById(R.id.wkf_decimal_title);
            final TextInputEditText decimalEt = number.findViewById(R.id.wkf_decimal_input_et);

            decimalEt.setTag(body.getVariable());

            controls.add(decimalEt);

            if (body.getDefaultValue() != null) {
                decimalEt.setText(body.getDefaultValue());
            }
            if (body.getValue() != null) {
                decimalEt.setText(body.getValue());
            }
            // The two TRUE arguments allow a sign and a decimal point. setFilters below makes this
            // the view's only input filter.
            DigitsKeyListener numLis = new DigitsKeyListener(Boolean.TRUE, Boolean.TRUE) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
                    // Builds the text as it would read after this edit, with the new input
                    // replacing dstart to dend, so the decimal-scale check sees the final string
                    // rather than only the typed characters.
                    StringBuilder sb = new StringBuilder(dest);
                    sb.replace(dstart, dend, source.subSequence(start, end).toString());
                    String text = sb.toString();
                    // With a scale of 2, typing 5 after 12.34 would give 12.345, with three digits
                    // after the point, so the edit is dropped by returning an empty string. Text
                    // without a point skips this check.
                    if (text.contains(".")) {
                        if (text.substring(text.indexOf(".") + 1).length() > body.getDecimalScale()) {
                            return "";
                        }
                    }
                    // An edit within the scale still goes through the digit listener, which
                    // refuses characters other than digits, the sign and the point.
                    return super.filter(source, start, end, dest, dstart, dend);
                }
            };
            decimalEt.setFilters(new InputFilter[]{numLis});

            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                @Override
                public FormFieldItem getFormField() {
                    return new FormFieldItem.Builder(body)
                            .withVariableValue(decimalEt.getText().toString())
                            .build();
                }

                @Override
                public boolean isValidEntry() {
                    if (!decimalEt.getText().toString().isEmpty()) {
                        Double input;
                        try {
                            input = Double.valueOf(decimalEt.getText().toString());
                        } catch (NumberFormatException e) {
                            // A lone sign or point, which the filter lets through, is no number;
                            // the error says what the field takes.
                            decimalEt.setError(activity.getResources()
                                    .getQuantityString(R.plurals.upto_n_decimal_points, body.getDecimalScale(),
                                            body.getDecimalScale()));
                            return false;
                        }
                        // Both bounds are inclusive and must be whole numbers, since
                        // Integer.parseInt throws on anything else. With min 1 and max 10, an
                        // entry of 10.5 fails with the between message and 10 passes.
                        if (body.getMaxValue() != null && body.getMinValue() != null) {
                            int min = Integer.parseInt(body.getMinValue());
                            int max = Integer.parseInt(body.getMaxValue());
                            if (input < min || input > max) {
                                decimalEt.setError(activity.getString(R.string.value_must_be_between, min, max));
                                return false;
                            }
                        } else if (body.getMaxValue() != null) {
                            int max = Integer.parseInt(body.getMaxValue());
                            if (input > max) {
                                decimalEt.setError(activity.getString(R.string.value_must_be_below, max));
                                return false;
                            }
                        } else if (body.getMinValue() != null) {
                            int min = Integer.parseInt(body.getMinValue());
                            if (input < min) {
                                decimalEt.setError(activity.getString(R.string.value_must_be_above, min));
                                return false;
                            }
                        }
                    }
                    return true;
                }

                @Override
                public boolean isEmpty() {
                    if (body.isRequired() && decimalEt.getText().toString().isEmpty()) {
                        decimalEt.setError(activity.getText(R.string.field_required));
                    }
                    return decimalEt.getText().toString().isEmpty();
                }
            });
            // Editable fields show the allowed number of decimal places as the hint; disabled
            // fields show no hint.
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                decimalEt.setEnabled(false);
                decimalEt.setHint(null);
            } else {
                decimalEt.setHint(activity.getResources()
                        .getQuantityString(R.plurals.upto_n_decimal_points, body.getDecimalScale(),
                                body.getDecimalScale()));
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = number.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }
            container.addView(number);
        }
    }

    /**
     * Integer field: the text is parsed as an int and checked against optional min and max. An
     * empty field passes validation and is left to isEmpty. The view is tagged and kept in
     * controls for auto-fill.
     */
    public void addNumberField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View number = getLayoutInflater().inflate(R.layout.wkf_number_layout, null);
            TextView title = number.findViewById(R.id.wkf_number_title);
            final TextInputEditText numberEt = number.findViewById(R.id.wkf_number_input_et);

            numberEt.setTag(body.getVariable());
            controls.add(numberEt);

            if (body.getDefaultValue() != null) {

                numberEt.setText(body.getDefaultValue());
            }
            if (body.getValue() != null) {
                numberEt.setText(body.getValue());
            }
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                @Override
                public FormFieldItem getFormField() {
                    return new FormFieldItem.Builder(body)
                            .withVariableValue(numberEt.getText().toString())
                            .build();
                }

                @Override
                public boolean isValidEntry() {
                    if (!numberEt.getText().toString().isEmpty()) {
                        int input;
                        // Text that does not parse as an int, such as 3000000000, which overflows,
                        // is treated as Integer.MAX_VALUE. It then fails any max check, but passes
                        // a min-only check or a field with no bounds.
                        try {
                            input = Integer.parseInt(numberEt.getText().toString());
                        } catch (Exception e) {
                            input = Integer.MAX_VALUE;
                            Log.e("Wkf - " + body.getTitle(), "Too Long Integer");
                        }
                        // Both bounds are inclusive. With min 1 and max 100, the values 0 and 101
                        // fail with the between message, while 1 and 100 pass.
                        if (body.getMaxValue() != null && body.getMinValue() != null) {
                            int min = Integer.parseInt(body.getMinValue());
                            int max = Integer.parseInt(body.getMaxValue());
                            if (input < min || input > max) {
                                numberEt.setError(activity.getString(R.string.value_must_be_between, min, max));
                                return false;
                            }
                        } else if (body.getMaxValue() != null) {
                            int max = Integer.parseInt(body.getMaxValue());
                            if (input > max) {
                                numberEt.setError(activity.getString(R.string.value_must_be_below, max));
                                return false;
                            }
                        } else if (body.getMinValue() != null) {
                            int min = Integer.parseInt(body.getMinValue());
                            if (input < min) {
                                numberEt.setError(activity.getString(R.string.value_must_be_above, min));
                                return false;
                            }
                        }
                    }
                    return true;
                }

                @Override
                public boolean isEmpty() {
                    if (body.isRequired() && numberEt.getText().toString().isEmpty()) {
                        numberEt.setError(activity.getText(R.string.field_required));
                    }
                    return numberEt.getText().toString().isEmpty();
                }
            });
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                numberEt.setEnabled(false);
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = number.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }
            container.addView(number);
        }
    }

    /**
     * The phone field is validated only when it is not empty. The text must match the platform
     * phone pattern and be 7 to 15 characters long, with spaces and symbols counted; for example,
     * 12345 fails on length.
     */
    public void addPhoneNumberField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View phone = getLayoutInflater().inflate(R.layout.wkf_phone_layout, null);
            TextView title = phone.findViewById(R.id.wkf_phone_title);
            final TextInputEditText phoneEt = phone.findViewById(R.id.wkf_phone_input_et);

            if (body.getDefaultValue() != null) {
                phoneEt.setText(body.getDefaultValue());
            }
            if (body.getValue() != null) {
                phoneEt.setText(body.getValue());
            }
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                @Override
                public FormFieldItem getFormField() {
                    return new FormFieldItem.Builder(body)
                            .withVariableValue(phoneEt.getText().toString())
                            .build();
                }

                @Override
                public boolean isValidEntry() {
                    // isEmpty is called here, so a required empty field also gets the required
                    // error during validation.
                    if (!isEmpty() && (
                            !Patterns.PHONE.matcher(phoneEt.getText().toString()).matches() ||
                                    phoneEt.getText().toString().length() < 7 ||
                                    phoneEt.getText().toString().length() > 15)) {
                        phoneEt.setError(activity.getString(R.string.invalid_phone_number));
                        return false;
                    }
                    return true;
                }

                @Override
                public boolean isEmpty() {
                    if (body.isRequired() && phoneEt.getText().toString().isEmpty()) {
                        phoneEt.setError(activity.getString(R.string.field_required));
                    }
                    return phoneEt.getText().toString().isEmpty();
                }
            });
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                phoneEt.setEnabled(false);
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = phone.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }

            container.addView(phone);
        }
    }

    /**
     * Min and max are character counts, and max also becomes a length filter, so typing stops at
     * max characters. Validation runs only on non-empty text; for example, with min 3 and max 10,
     * ab is rejected with the between message. The view is tagged and kept in controls for
     * auto-fill.
     */
    public void addMultiLineField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View multiLine = getLayoutInflater().inflate(R.layout.wkf_multi_line_layout, null);
            TextView title = multiLine.findViewById(R.id.wkf_multi_line_title);
            final TextInputEditText multiLineEt = multiLine.findViewById(R.id.wkf_multi_line_input_et);

            multiLineEt.setTag(body.getVariable());
            controls.add(multiLineEt);

            // setFilters replaces the view's filters with this single length limit.
            if (body.getMaxValue() != null) {
                multiLineEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        Integer.parseInt(body.getMaxValue()))
                });
            }
            if (body.getDefaultValue() != null) {
                multiLineEt.setText(body.getDefaultValue());
            }
            if (body.getValue() != null) {
                multiLineEt.setText(body.getValue());
            }
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                @Override
                public FormFieldItem getFormField() {
                    return new FormFieldItem.Builder(body)
                            .withVariableValue(multiLineEt.getText().toString())
                            .build();
                }

                @Override
                public boolean isValidEntry() {
                    String input = multiLineEt.getText().toString();
                    if (!input.isEmpty()) {
                        if (body.getMaxValue() != null && body.getMinValue() != null) {
                            int min = Integer.parseInt(body.getMinValue());
                            int max = Integer.parseInt(body.getMaxValue());
                            if (input.length() < min || input.length() > max) {
                                multiLineEt.setError(activity.getString(R.string.character_count_between, min, max));
                                return false;
                            }
                        } else if (body.getMaxValue() != null) {
                            int max = Integer.parseInt(body.getMaxValue());
                            if (input.length() > max) {
                                multiLineEt.setError(activity.getString(R.string.character_count_below, max));
                                return false;
                            }
                        } else if (body.getMinValue() != null) {
                            int min = Integer.parseInt(body.getMinValue());
                            if (input.length() < min) {
                                multiLineEt.setError(activity.getString(R.string.character_count_above, min));
                                return false;
                            }
                        }
                    }
                    return true;
                }

                @Override
                public boolean isEmpty() {
                    String input = multiLineEt.getText().toString();
                    if (body.isRequired() && input.isEmpty()) {
                        multiLineEt.setError(activity.getText(R.string.field_required));
                    }
                    return input.isEmpty();
                }
            });
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                multiLineEt.setEnabled(false);
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = multiLine.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }
            container.addView(multiLine);
        }
    }

    /**
     * Same rules as the multi-line field but with a one-line layout, and also used for formula
     * fields. Min and max count characters, and max also caps typing through a length filter. The
     * view is tagged and kept in controls so auto-fill can write into it.
     */
    public void addSingleLineField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View singleLine = getLayoutInflater().inflate(R.layout.wkf_single_line_layout, null);
            TextView title = singleLine.findViewById(R.id.wkf_single_line_title);
            final TextInputEditText singleEt = singleLine.findViewById(R.id.wkf_single_line_input_et);


            singleEt.setTag(body.getVariable());
            controls.add(singleEt);


            if (body.getMaxValue() != null) {
                singleEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        Integer.parseInt(body.getMaxValue()))
                });
            }
            if (body.getDefaultValue() != null) {
                singleEt.setText(body.getDefaultValue());
            }
            if (body.getValue() != null) {
                singleEt.setText(body.getValue());
            }
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                @Override
                public FormFieldItem getFormField() {
                    return new FormFieldItem.Builder(body)
                            .withVariableValue(singleEt.getText().toString())
                            .build();
                }

                @Override
                public boolean isValidEntry() {
                    String input = singleEt.getText().toString();
                    // An empty entry skips the length checks, and required handling is left to
                    // isEmpty. With min 2 and max 5, a six-character text fails with the between
                    // message.
                    if (!input.isEmpty()) {
                        if (body.getMaxValue() != null && body.getMinValue() != null) {
                            int min = Integer.parseInt(body.getMinValue());
                            int max = Integer.parseInt(body.getMaxValue());
                            if (input.length() < min || input.length() > max) {
                                singleEt.setError(activity.getString(R.string.character_count_between, min, max));
                                return false;
                            }
                        } else if (body.getMaxValue() != null) {
                            int max = Integer.parseInt(body.getMaxValue());
                            if (input.length() > max) {
                                singleEt.setError(activity.getString(R.string.character_count_below, max));
                                return false;
                            }
                        } else if (body.getMinValue() != null) {
                            int min = Integer.parseInt(body.getMinValue());
                            if (input.length() < min) {
                                singleEt.setError(activity.getString(R.string.character_count_above, min));
                                return false;
                            }
                        }
                    }
                    return true;
                }

                @Override
                public boolean isEmpty() {
                    String input = singleEt.getText().toString();
                    if (body.isRequired() && input.isEmpty()) {
                        singleEt.setError(activity.getText(R.string.field_required));
                    }
                    return input.isEmpty();
                }
            });
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                singleEt.setEnabled(false);
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = singleLine.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }
            container.addView(singleLine);
        }
    }

    /**
     * Two text inputs for first and last name, with hints taken from the body's two labels. Both
     * parts are submitted separately rather than as one variable value.
     */
    public void addNameField(final WorkflowRequestBody body) {
        if (body.getFieldAccessType() != WorkflowRequestBody.FieldAccessType.HIDDEN) {
            View name = getLayoutInflater().inflate(R.layout.wkf_name_layout, null);
            TextView title = name.findViewById(R.id.wkf_name_title);
            final TextInputEditText firstNameEt = name.findViewById(R.id.wkf_name_first_et);
            final TextInputEditText lastNameEt = name.findViewById(R.id.wkf_name_last_et);
            firstNameEt.setHint(body.getLabelOne());
            lastNameEt.setHint(body.getLabelTwo());
            if (body.isRequired()) {
                title.setText(getRequiredSuffix(body.getTitle()));
            } else {
                title.setText(body.getTitle());
            }
            if (body.getFirstName() != null) {
                firstNameEt.setText(body.getFirstName());
            }
            if (body.getLastName() != null) {
                lastNameEt.setText(body.getLastName());
            }
            body.setFormMappingInterface(new WorkflowRequestBody.FormMappingInterface() {
                @Override
                public FormFieldItem getFormField() {
                    return new FormFieldItem.Builder(body)
                            .withFirstName(firstNameEt.getText().toString())
                            .withLastName(lastNameEt.getText().toString())
                            .build();
                }

                // For a required field, each empty part gets its own error, but the field counts
                // as empty only when both parts are empty, so one filled part is enough to pass.
                @Override
                public boolean isEmpty() {
                    if (body.isRequired()) {
                        if (firstNameEt.getText().toString().isEmpty()) {
                            firstNameEt.setError(activity.getString(R.string.field_required));
                        }
                        if (lastNameEt.getText().toString().isEmpty()) {
                            lastNameEt.setError(activity.getString(R.string.field_required));
                        }
                    }
                    return firstNameEt.getText().toString().isEmpty() &&
                            lastNameEt.getText().toString().isEmpty();
                }

                @Override
                public boolean isValidEntry() {
                    return true;
                }
            });
            // Hints are cleared on disabled fields so that only actual values show.
            if (body.getFieldAccessType() == WorkflowRequestBody.FieldAccessType.READABLE || bLockedWorkflow) {
                firstNameEt.setEnabled(false);
                lastNameEt.setEnabled(false);
                firstNameEt.setHint(null);
                lastNameEt.setHint(null);
            }
            if (body.getInstructions() != null) {
                TextView instructionsLabel = name.findViewById(R.id.wkf_instruction_label);
                instructionsLabel.setText(body.getInstructions());
                instructionsLabel.setVisibility(View.VISIBLE);
            }
            container.addView(name);
        }
    }

    /**
     * Returns the inflater taken once in the constructor; every field layout is inflated with it
     * and no parent.
     */
    private LayoutInflater getLayoutInflater() {
        return inflater;
    }

    /**
     * Appends " *" to the title and colours the final character red. For example, Name becomes
     * Name *, which has length 6, and the span covers index 5 to 6, the asterisk. A null title
     * gives null *.
     */
    private static SpannableString getRequiredSuffix(String title) {
        SpannableString returnString = new SpannableString(title + REQUIRED_SUFFIX);
        returnString.setSpan(new ForegroundColorSpan(Color.RED), returnString.length() - 1, returnString.length(), 0);
        return returnString;
    }
}
