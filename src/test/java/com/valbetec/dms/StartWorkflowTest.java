/*
 * Drives workflow start forms against a local DmsServer. It signs in, opens the dashboard's
 * workflow section, its requests tab and add button, picks a workflow from the available list and
 * works the InitiateWorkflowActivity form. Fields are found by their title text in the form
 * container, then typed into, picked or photographed. A submission is judged by the form finishing
 * and by reading the server's state back over its HTTP API with OkHttp under a separate sign-in.
 * startForm sets home, available and workflow, which later steps use to pass results back along
 * the chain of screens.
 */
package com.valbetec.dms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valbetec.dms.pojos.LookUpItem;
import com.valbetec.dms.view.AvailableWorkflowsActivity;
import com.valbetec.dms.view.CustomViews.LookUpTextView;
import com.valbetec.dms.view.InitiateWorkflowActivity;
import com.valbetec.dms.view.misc.ViewHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import dmsserver.DmsServer;
import it.sephiroth.android.library.bottomnavigation.BottomNavigation;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start a workflow from its start form, each field type, files, look-ups. */
@RunWith(RobolectricTestRunner.class)
public class StartWorkflowTest {
    /**
     * Started in setUp and stopped in tearDown for every test.
     */
    private DmsServer server;
    /**
     * Set by startForm. The submit test passes results back into these screens by hand.
     */
    private Activity home, available;
    /**
     * The parent of the workflow bottom navigation, searched for the add-request button.
     */
    private View workflow;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        // a fresh process: the home screen's container state starts afresh
        ViewHelper.CURRENT_CONTAINER = ViewHelper.GARBAGE;
        // Both static fields are set, as either one would otherwise keep an earlier test's value.
        ViewHelper.STACK = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void filledStartFormIsSubmittedAndTheRequestsListShowsIt() throws Exception {
        InitiateWorkflowActivity form = openStartForm("Purchase order");
        // A required title ends in " *", which title strips before matching the name.
        assertEquals("Requester name *", title(form, "Requester name").getText().toString());
        assertEquals("Phone", title(form, "Phone").getText().toString());
        // the hidden field is not built; the comments field shows its text
        assertNull(title(form, "Approved budget"));
        assertEquals("Orders above 5,000 need a second approval.",
                ((TextView) field(form, "Note").findViewById(R.id.wkf_comments_text_view)).getText().toString());

        ((EditText) form.findViewById(R.id.wkf_initiate_title_et)).setText("Standing desks");
        ((CheckBox) form.findViewById(R.id.wkf_initiate_urgent_checkbox)).setChecked(true);
        // The fields that take typed values are filled with values that pass validation.
        fillGoodValues(form);
        // Months count from 0, so 5 is June. The field then shows the formatted day.
        pickDate(form, "Needed by", 2024, 5, 28);
        assertEquals("28 Jun 2024", input(form, "Needed by").getText().toString());
        // The tap goes to the radio button whose text is the option.
        radio(form, "Delivery", "Express").performClick();
        pickDropDown(form, "Cost centre", "Operations");
        ((CheckBox) option(form, "Extras", "Insurance")).setChecked(true);
        ((CheckBox) option(form, "Extras", "Installation")).setChecked(true);

        // A submission that passes validation and reaches the server ends with the form finishing.
        form.findViewById(R.id.wkf_initiate_submit_button).performClick();
        Device.waitFor(finished(form));
        // The form's result code tells the screens before it that the submission succeeded.
        assertEquals(InitiateWorkflowActivity.WKF_SUBMISSION_SUCCESS_CODE, shadowOf(form).getResultCode());

        // values reads the request back from the server, found by its title.
        Map<String, String> v = values("Standing desks");
        // The checked urgent box is sent as priority HIGH.
        assertEquals("HIGH", v.get("priority"));
        // The name field's first and last parts come back joined by a space.
        assertEquals("Carol Clerk", v.get("requester"));
        assertEquals("carol@example.com", v.get("email"));
        assertEquals("02079460958", v.get("phone"));
        // The date is sent as day-month-year with a zero time.
        assertEquals("28-06-2024-00-00-00", v.get("neededBy"));
        assertEquals("Standing desk", v.get("item"));
        // The newline typed into the details field is kept.
        assertEquals("Two electric desks\nwith cable trays", v.get("details"));
        assertEquals("2", v.get("quantity"));
        assertEquals("399.50", v.get("unitPrice"));
        assertEquals("799.00", v.get("total"));
        assertEquals("Express", v.get("delivery"));
        assertEquals("Operations", v.get("costCentre"));
        // The two checked options are joined by a comma.
        assertEquals("Insurance,Installation", v.get("extras"));

        // the available workflows close with the result, and the requests list reloads
        shadowOf(available).receiveResult(new Intent(available, InitiateWorkflowActivity.class),
                shadowOf(form).getResultCode(), null);
        assertTrue(available.isFinishing());
        shadowOf(home).receiveResult(new Intent(home, AvailableWorkflowsActivity.class),
                shadowOf(available).getResultCode(), null);
        final TextView count = home.findViewById(R.id.wkf_tasks_count_label);
        // The requests list reloads after the result, and the count label reaches the text for 3.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.getText().toString().equals(home.getString(R.string.wkf_requests_in_progress_count, 3));
            }
        });
        RecyclerView list = home.findViewById(R.id.wkf_task_list);
        // row binds a fresh holder, so position 0 is read whether or not it is laid out; the new
        // request comes first.
        assertEquals("Standing desks", ((TextView) row(list, 0).findViewById(R.id.wkf_request_name_label)).getText().toString());
    }

    @Test
    public void faultyFieldsStopTheRequestAndTheServersRefusalIsShown() throws Exception {
        final InitiateWorkflowActivity form = openStartForm("Purchase order");
        // Starting from good values, each check below breaks one field and restores it, so the
        // refusal can only come from that field.
        fillGoodValues(form);

        // a required field left empty, a bad e-mail, a number out of bounds: each is marked and nothing is sent
        input(form, "Item").setText("");
        // submitRefused checks that the form stays open and that the server's count of requests is
        // unchanged.
        submitRefused(form);
        assertEquals(form.getString(R.string.field_required), input(form, "Item").getError().toString());
        input(form, "Item").setText("Standing desk");
        input(form, "E-mail").setText("carol@example");
        submitRefused(form);
        assertEquals(form.getString(R.string.invalid_email), input(form, "E-mail").getError().toString());
        input(form, "E-mail").setText("carol@example.com");
        input(form, "Quantity").setText("250");
        submitRefused(form);
        // The quantity bounds are 1 to 100, so 250 is refused.
        assertEquals(form.getString(R.string.value_must_be_between, 1, 100), input(form, "Quantity").getError().toString());
        input(form, "Quantity").setText("2");
        input(form, "Item").setText("ab");
        submitRefused(form);
        // Two characters is below the allowed length of 3 to 60.
        assertEquals(form.getString(R.string.character_count_between, 3, 60), input(form, "Item").getError().toString());
        input(form, "Item").setText("Standing desk");
        // a lone minus sign, which the price field lets through, is no number
        input(form, "Unit price").setText("-");
        submitRefused(form);
        // The price error reports the allowed number of decimals, 2.
        assertEquals(form.getResources().getQuantityString(R.plurals.upto_n_decimal_points, 2, 2),
                input(form, "Unit price").getError().toString());
        input(form, "Unit price").setText("399.50");

        // the session ended on the server: its refusal is shown and the form stays
        call("auth/logout.json", RuntimeEnvironment.getApplication()
                .getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getString("SESSION_ID", "")).close();
        form.findViewById(R.id.wkf_initiate_submit_button).performClick();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server's refusal reaches the user as a toast.
                return "Session expired".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The form stays open, so what was entered is kept.
        assertFalse(form.isFinishing());
    }

    @Test
    public void requiredDropDownLeftOnItsPlaceholderStopsTheRequest() throws Exception {
        InitiateWorkflowActivity form = openStartForm("Leave request");
        // A drop-down starts on its placeholder, which counts as empty for a required field.
        assertEquals("Select Option", ((TextView) field(form, "Leave type").findViewById(R.id.wkf_drop_down_button_title)).getText().toString());
        ((EditText) form.findViewById(R.id.wkf_initiate_title_et)).setText("Days off");
        submitRefused(form);
        // This error appears as a toast, not on a text field.
        assertEquals(form.getString(R.string.field_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachedFilesAreLimitedRemovableAndSent() throws Exception {
        InitiateWorkflowActivity form = openStartForm("Purchase order");
        fillGoodValues(form);
        View quotation = field(form, "Quotation");
        // The label states the field's limit of 2 files.
        assertEquals(form.getResources().getQuantityString(R.plurals.max_num_of_files, 2, 2),
                ((TextView) quotation.findViewById(R.id.wkf_attach_file_max_count_label)).getText().toString());
        ViewGroup attached = quotation.findViewById(R.id.wkf_attach_file_container);

        photograph(form, quotation, "quote-a.png");
        // Each upload ends with a toast naming the file.
        assertEquals(form.getString(R.string.uploading_file_complete, "quote-a.png"), ShadowToast.getTextOfLatestToast());
        photograph(form, quotation, "quote-b.png");
        assertEquals(2, attached.getChildCount());
        // The newest file is added at the top, so index 0 is the second photo.
        assertEquals("quote-b.png", ((TextView) attached.getChildAt(0).findViewById(R.id.wkf_attached_file_name)).getText().toString());

        // a third is over the limit
        photograph(form, quotation, "quote-c.png");
        // The limit's toast appears again, and no third row is added.
        assertEquals(form.getResources().getQuantityString(R.plurals.max_num_of_files, 2, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, attached.getChildCount());

        // Index 1 is now the first photo, so removing it leaves only the second.
        attached.getChildAt(1).findViewById(R.id.remove_file_icon).performClick();
        assertEquals(form.getString(R.string.removed_file, "quote-a.png"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, attached.getChildCount());

        ((EditText) form.findViewById(R.id.wkf_initiate_title_et)).setText("Quoted desks");
        form.findViewById(R.id.wkf_initiate_submit_button).performClick();
        Device.waitFor(finished(form));
        // The attachments are read back by the submitted request's id under a separate sign-in.
        JsonObject files = JsonParser.parseString(call("wkf/file/list.json", signInOverHttp(),
                "processInstanceId", values("Quoted desks").get("id")).body().string()).getAsJsonObject();
        // Only the file left after the removal reaches the server.
        assertEquals(1, files.getAsJsonArray("Items").size());
        JsonObject file = files.getAsJsonArray("Items").get(0).getAsJsonObject();
        assertEquals("quote-b.png", file.get("fileName").getAsString());
        // The file is tied to the Quotation field.
        assertEquals("Quotation", file.get("fieldName").getAsString());
    }

    @Test
    public void lookUpsOfferItemsByTheFormAndFillOtherFields() throws Exception {
        InitiateWorkflowActivity form = openStartForm("Purchase order");
        // The country look-up's items are compared in the order they were offered.
        assertEquals(Arrays.asList("Germany", "France", "United Kingdom"), pickLookUp(form, "Country", "Germany"));
        // the supplier's criteria takes the chosen country
        assertEquals(Arrays.asList("Sitwell GmbH", "Stuhlwerk AG"), pickLookUp(form, "Supplier", "Stuhlwerk AG"));
        final EditText city = input(form, "Supplier city"), phone = input(form, "Supplier phone");
        // Choosing a supplier fills the city and phone fields after the pick, so the test waits on
        // the city and then reads the phone.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return city.getText().toString().equals("Munich");
            }
        });
        assertEquals("+49 89 5550101", phone.getText().toString());

        fillGoodValues(form);
        form.findViewById(R.id.wkf_initiate_submit_button).performClick();
        Device.waitFor(finished(form));
        // No title was typed here, and the request is found by searching the workflow's name.
        Map<String, String> v = values("Purchase order");
        // Look-up fields send the chosen item's code, DE and S-101, rather than its shown name.
        assertEquals("DE", v.get("country"));
        assertEquals("S-101", v.get("supplier"));
        assertEquals("Munich", v.get("supplierCity"));
        // the date and the drop-down left alone send nothing
        assertNull(v.get("neededBy"));
        assertNull(v.get("costCentre"));
    }

    @Test
    public void startFormWhoseLookUpTheServerRefusesIsLeftWithItsMessage() throws Exception {
        // the Client look-up's placeholder lacks a "}" and its table is unknown to the server
        final InitiateWorkflowActivity form = startForm("Expense claim");
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // The form closes with a toast that begins with the server's look-up refusal.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid look-up criteria"));
    }

    // ---- the app's screens ----

    /** The named workflow's start form, once it shows its fields. */
    private InitiateWorkflowActivity openStartForm(String name) throws Exception {
        final InitiateWorkflowActivity form = startForm(name);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The body card shows only once the form's fields are built.
                return form.findViewById(R.id.wkf_initiate_body_card).isShown();
            }
        });
        return form;
    }

    /** Signs alice in, opens Workflow, Requests, its add button and the named workflow's start form. */
    private InitiateWorkflowActivity startForm(String name) throws Exception {
        // Every form is reached from a fresh sign-in.
        home = Device.signIn(server, "alice", "alice-pass");
        final GridView grid = home.findViewById(R.id.dashboard_grid);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });
        // Every dashboard tile whose label is the workflow text is clicked.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((TextView) grid.getChildAt(i).findViewById(R.id.label_dashboard_grid)).getText().toString()
                    .equals(home.getString(R.string.app_workflow)))
                grid.getChildAt(i).performClick();
        // The workflow section's bottom navigation appears only after the tile is tapped.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.bottom_navigation_wkf) != null;
            }
        });
        workflow = (View) home.findViewById(R.id.bottom_navigation_wkf).getParent();
        ((BottomNavigation) workflow.findViewById(R.id.bottom_navigation_wkf)).setSelectedIndex(1, false);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return workflow.findViewById(R.id.add_request_fab).isShown();
            }
        });
        // The add button opens the list of workflows that can be started.
        workflow.findViewById(R.id.add_request_fab).performClick();
        Activity available = Device.next(home);
        final RecyclerView definitions = available.findViewById(R.id.wkf_available_list);
        // The test waits for at least three definitions before searching them.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return definitions.getAdapter().getItemCount() >= 3;
            }
        });
        // Rows are built through row, so a definition below the visible ones is reached too. The
        // first row whose label matches is clicked, and the loop stops there.
        for (int i = 0; i < definitions.getAdapter().getItemCount(); i++) {
            View row = row(definitions, i);
            TextView label = row.findViewById(R.id.wkf_definition_name_label);
            if (label != null && label.getText().toString().equals(name)) {
                row.performClick();
                break;
            }
        }
        // Kept in the field so the submit test can pass the form's result back to this screen.
        this.available = available;
        // The activity started by the click is the start form.
        return (InitiateWorkflowActivity) Device.next(available);
    }


    /** Good values in the fields typed into. */
    private static void fillGoodValues(Activity form) {
        ((EditText) field(form, "Requester name").findViewById(R.id.wkf_name_first_et)).setText("Carol");
        ((EditText) field(form, "Requester name").findViewById(R.id.wkf_name_last_et)).setText("Clerk");
        // These values pass every field check in the tests. For example, the total 799.00 is
        // quantity 2 times unit price 399.50.
        input(form, "E-mail").setText("carol@example.com");
        input(form, "Phone").setText("02079460958");
        input(form, "Item").setText("Standing desk");
        input(form, "Details").setText("Two electric desks\nwith cable trays");
        input(form, "Quantity").setText("2");
        input(form, "Unit price").setText("399.50");
        input(form, "Total").setText("799.00");
    }

    private void submitRefused(Activity form) throws Exception {
        // The server's count of requests before the click.
        int before = instances();
        form.findViewById(R.id.wkf_initiate_submit_button).performClick();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        // A refused submission leaves the form open.
        assertFalse(form.isFinishing());
        assertEquals(before, instances());
    }

    /** The field view whose title starts with the name (a required title ends in " *"); null for none. */
    private static View field(Activity form, String name) {
        TextView title = title(form, name);
        // The title's parent is the field view, so each field is reached through its title.
        return title == null ? null : (View) title.getParent();
    }

    private static TextView title(Activity form, String name) {
        ViewGroup container = form.findViewById(R.id.wkf_initiate_form_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each child of the container is a field group whose first child is its title.
            // Removing " *" makes a required title match its plain name.
            View title = ((ViewGroup) container.getChildAt(i)).getChildAt(0);
            if (title instanceof TextView && ((TextView) title).getText().toString().replace(" *", "").equals(name))
                return (TextView) title;
        }
        return null;
    }

    /** The field's text input. */
    private static EditText input(Activity form, String name) {
        // Finds the first EditText in depth-first order within the field.
        return findFirst((ViewGroup) field(form, name), EditText.class);
    }

    private static View option(Activity form, String name, String text) {
        return withText((ViewGroup) field(form, name), text);
    }

    private static RadioButton radio(Activity form, String name, String text) {
        return (RadioButton) withText((ViewGroup) field(form, name), text);
    }

    /**
     * Searches depth first for a TextView (or subclass) whose whole text equals the given text. A
     * match inside a child group is found again by a second search of that group and returned.
     */
    private static View withText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
                return v;
            if (v instanceof ViewGroup && withText((ViewGroup) v, text) != null)
                return withText((ViewGroup) v, text);
        }
        return null;
    }

    /**
     * Returns the first view of the type in depth-first order, or null when there is none.
     */
    private static <V extends View> V findFirst(ViewGroup group, Class<V> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v))
                return type.cast(v);
            if (v instanceof ViewGroup && findFirst((ViewGroup) v, type) != null)
                return findFirst((ViewGroup) v, type);
        }
        return null;
    }

    /** Opens the date picker and confirms the day (month from 0). */
    private static void pickDate(final Activity form, String name, int year, int month, int day) throws Exception {
        // The picker button opens a date picker dialog.
        field(form, name).findViewById(R.id.wkf_date_picker_button).performClick();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picker is found by its Datepickerdialog tag in the framework fragment
                // manager once it is shown.
                return form.getFragmentManager().findFragmentByTag("Datepickerdialog") != null;
            }
        });
        DatePickerDialog picker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Setting the day on the picker as if tapped, then OK, confirms that date.
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /** Opens the drop-down and taps the option. */
    private static void pickDropDown(Activity form, String name, String option) throws Exception {
        field(form, name).findViewById(R.id.wkf_drop_down_button).performClick();
        // The drop-down opens a PopupWindow, and the latest one is read from the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The ListView may sit inside the content's root view, or be the content view itself.
        ListView list = findFirst((ViewGroup) popup.getContentView().getRootView(), ListView.class);
        if (list == null && popup.getContentView() instanceof ListView)
            list = (ListView) popup.getContentView();
        // Every item equal to the option is clicked by position.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (option.equals(list.getAdapter().getItem(i)))
                list.performItemClick(null, i, i);
        // The button's title then shows the chosen option.
        assertEquals(option, ((TextView) field(form, name).findViewById(R.id.wkf_drop_down_button_title)).getText().toString());
    }

    /** Taps the look-up, waits for its items and picks one; the items offered. */
    private static java.util.List<String> pickLookUp(Activity form, String name, String pick) throws Exception {
        final LookUpTextView lookUp = field(form, name).findViewById(R.id.wkf_look_up_input_et);
        // Holds the identity hash of an adapter that already has items, or -1 if it is empty. The
        // wait ends once a different adapter, filled after the click, is in place and the popup
        // shows.
        final int[] before = {lookUp.getAdapter().getCount() == 0 ? -1 : System.identityHashCode(lookUp.getAdapter())};
        lookUp.performClick();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.identityHashCode(lookUp.getAdapter()) != before[0] && lookUp.isPopupShowing();
            }
        });
        java.util.List<String> offered = new java.util.ArrayList<>();
        int at = -1;
        for (int i = 0; i < lookUp.getAdapter().getCount(); i++) {
            // The shown names are collected in order, and the position of the wanted one is noted.
            offered.add(((LookUpItem) lookUp.getAdapter().getItem(i)).getDisplayValue());
            if (offered.get(i).equals(pick))
                at = i;
        }
        // Selecting the row and then completing works like choosing it from the popup.
        lookUp.setListSelection(at);
        lookUp.performCompletion();
        // The look-up keeps the chosen item as its first object.
        assertEquals(pick, lookUp.getObjects().get(0).getDisplayValue());
        return offered;
    }

    /** The camera takes a picture, which is named and uploaded to the FILE field. */
    private static void photograph(final Activity form, View field, String name) throws Exception {
        // The camera permission and an activity that answers the capture intent let the button
        // start a capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // a second later than any tap before, which the button would take for a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        field.findViewById(R.id.wkf_attach_file_with_camera_button).performClick();
        // the app's started activities are one list: skip the screens opened before
        Intent capture;
        // getNextStartedActivityForResult takes entries off the list one by one, so each pass
        // drops one. The loop stops at the capture intent.
        do {
            capture = shadowOf(form).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        // the camera writes the picture where the app asked
        File shot = null;
        // Takes the newest file starting with IMG_ in the captures cache folder, the one the app
        // made for this shot. With >=, a later file with an equal timestamp wins.
        for (File f : new File(form.getCacheDir(), "captures").listFiles())
            if (f.getName().startsWith("IMG_") && (shot == null || f.lastModified() >= shot.lastModified()))
                shot = f;
        // A 64 by 48 PNG is written into that file as the picture.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", shot);
        // The latest dialog before the result, for telling the naming dialog apart.
        Dialog before = ShadowDialog.getLatestDialog();
        // The OK result goes back to the form, which then asks for a name.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        final MaterialDialog naming = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Compared by identity, so a dialog left over from an earlier photo does not count.
        assertTrue(naming != before);
        ((EditText) naming.getCustomView().findViewById(R.id.picture_name_tiet)).setText(name);
        // The number of toasts before confirming; a higher count means the confirm has been
        // handled.
        final int toasts = ShadowToast.shownToastCount();
        naming.getActionButton(DialogAction.POSITIVE).performClick();
        // the upload's toast, or at once the limit's
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
    }

    /**
     * A condition that holds once the form is finishing, for Device.waitFor.
     */
    private static Callable<Boolean> finished(final Activity form) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A holder is created and bound for the position without being attached to the list, so
        // any position can be read whatever the scroll.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    // ---- the stand-in's state, read as alice over its API ----

    /** The values of alice's newest request of that name, by variable; "priority" and "id" too. */
    private Map<String, String> values(String name) throws Exception {
        // A separate sign-in over HTTP leaves the app's own session untouched.
        String cookie = signInOverHttp();
        // Item 0 of the search by name is taken as the request to read.
        JsonObject list = JsonParser.parseString(call("wkf/myInstance/list.json", cookie, "searchText", name).body().string()).getAsJsonObject();
        JsonObject inst = list.getAsJsonObject("Body").getAsJsonArray("Items").get(0).getAsJsonObject();
        Map<String, String> out = new LinkedHashMap<>();
        out.put("id", inst.get("id").getAsString());
        out.put("priority", inst.get("priority").getAsString());
        JsonObject details = JsonParser.parseString(call("wkf/instance/getDetails.json", cookie,
                "processInstanceId", inst.get("id").getAsString()).body().string()).getAsJsonObject();
        for (JsonElement e : details.getAsJsonArray("Items")) {
            JsonObject f = e.getAsJsonObject();
            // Name fields carry firstName and lastName, joined by a space; other fields give
            // value.
            if (f.has("firstName") && !f.get("firstName").isJsonNull())
                out.put(f.get("variable").getAsString(), f.get("firstName").getAsString() + " " + f.get("lastName").getAsString());
            else if (f.has("value") && f.has("variable"))
                out.put(f.get("variable").getAsString(), f.get("value").getAsString());
        }
        return out;
    }

    private int instances() throws Exception {
        JsonObject list = JsonParser.parseString(call("wkf/myInstance/list.json", signInOverHttp()).body().string()).getAsJsonObject();
        // totalNumItems counts the user's requests, whichever page is returned.
        return list.getAsJsonObject("Body").get("totalNumItems").getAsInt();
    }

    private String signInOverHttp() throws Exception {
        Response r = call("auth/login.json", null, "loginName", "alice", "password", "alice-pass");
        // Keeps only the name=value part of the cookie, up to the first ';'.
        String cookie = r.header("Set-Cookie").split(";")[0];
        r.close();
        return cookie;
    }

    private Response call(String path, String cookie, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // The arguments come in name, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < form.length; i += 2)
            body.add(form[i], form[i + 1]);
        // Every API call is a form POST under server/user/api/v7/.
        Request.Builder rq = new Request.Builder().url(Device.url(server) + "server/user/api/v7/" + path).post(body.build());
        if (cookie != null)
            rq.header("Cookie", cookie);
        // The call runs synchronously, and the caller must close the Response or read its body to
        // the end.
        return new OkHttpClient().newCall(rq.build()).execute();
    }
}
