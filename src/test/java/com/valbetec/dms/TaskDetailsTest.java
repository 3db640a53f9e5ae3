/*
 * Robolectric tests drive the workflow screens against an in-process server, one per test, seeded
 * with a leave request and a chairs order. Each test signs a user in, opens the Workflow area from
 * the dashboard and taps a row to start a details screen. It then acts through floating buttons
 * and MaterialDialogs and checks toasts, headers and lists. The helpers follow one pattern: poll
 * until a shown view with a given text or id exists, then click it, climbing to the nearest
 * clickable parent. Robolectric does not pass a finished screen's result back by itself, so tests
 * call returnTo before checking that the home list reloaded.
 */
package com.valbetec.dms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.valbetec.dms.view.AdvancedPreviewActivity;
import com.valbetec.dms.view.ObservingWorkflowDetailsActivity;
import com.valbetec.dms.view.QueryDetailsActivity;
import com.valbetec.dms.view.RequestDetailsActivity;
import com.valbetec.dms.view.TaskDetailsActivity;
import com.valbetec.dms.view.misc.ViewHelper;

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
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import dmsserver.DmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Work on a task (details, approve, reject, review, delegate), its documents,
 * history and queries, follow and cancel a request, and an observed workflow. Seed: alice's leave
 * request waits at bob's "Manager approval" (then alice's "HR approval"); alice's "Office chairs"
 * order waits at her "Purchasing review" with two files and a query thread; bob observes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest {
    /**
     * Row titles used to tap list rows and to check details headers; find compares whole trimmed
     * text, so these must match the seeded titles exactly.
     */
    private static final String LEAVE = "Leave request - Alice Admin", CHAIRS = "Office chairs";

    /**
     * Every sign-in within one test talks to this instance, so a change made by one user, such as
     * an approval or delegation, is what the next signed-in user sees.
     */
    private DmsServer server;

    @Before
    public void setUp() throws Exception {
        // a fresh process: the home screen starts on its dashboard
        ViewHelper.resetContainerStack();
        // The stack is reset before the server starts, so the first sign-in of the test lands on
        // the dashboard that openWorkflow expects.
        server = Device.startServer();
    }

    @After
    public void tearDown() {
        // Each test gets its own server from setUp, so this one must stop here or the next test's
        // server would run alongside it.
        server.stop();
    }

    @Test
    public void taskRowOpensItsDetailsWithTheFormInItsTaskState() throws Exception {
        Activity home = Device.signIn(server, "bob", "bob-pass");
        openWorkflow(home);
        Activity details = Device.next(tap(home, LEAVE));
        assertTrue(details instanceof TaskDetailsActivity);
        // The details load asynchronously; waiting for the step name first keeps the header and
        // form assertions below from reading views that are still empty.
        waitForText(details, "Manager approval");
        assertEquals(LEAVE, text(details, R.id.wkf_task_details_header_task_name));
        assertEquals("Leave request", ((Toolbar) details.findViewById(R.id.wkf_task_toolbar)).getTitle().toString());
        // seeded in 2024, so long overdue
        assertEquals(details.getString(R.string.Overdue), text(details, R.id.wkf_task_details_header_status));
        // the initiator's values read-only, the step's own field open
        View form = details.findViewById(R.id.wkf_task_form_container);
        View reason = find(form, "Family visit");
        assertNotNull(reason);
        // Read-only is accepted in either form: a disabled view, or a value shown in a view that
        // is not an EditText at all.
        assertTrue(!reason.isEnabled() || !(reason instanceof EditText));
        assertNotNull(find(form, "Manager note"));
        // isShown needs the view and all its ancestors visible, so these check that the task state
        // really exposes the complete menu and the attach card.
        assertTrue(details.findViewById(R.id.wkf_details_complete_task_menu).isShown());
        assertTrue(details.findViewById(R.id.wkf_task_details_reference_doc_attach_card).isShown());
    }

    @Test
    public void approveMovesTheTaskOnThenRejectAndReviewEndTheRequests() throws Exception {
        Activity home = Device.signIn(server, "bob", "bob-pass");
        openWorkflow(home);
        Activity details = Device.next(tap(home, LEAVE));
        waitForText(details, "Manager approval");
        // a photo from the camera goes along as a reference document
        attachPhoto(details, "handover.png");
        pickPicture(details, "desk.png");
        details.findViewById(R.id.wkf_details_approve_reject_fab).performClick();
        complete(details, "Enjoy the trip", DialogAction.POSITIVE);
        assertEquals(details.getString(R.string.taskApproveSuccessfully), ShadowToast.getTextOfLatestToast());
        // Without this the home screen never sees the result code and would not reload its task
        // list.
        returnTo(home, details);
        // bob's list reloads without it
        waitForView(home, R.id.label_no_wkf_tasks);
        // label_no_wkf_tasks only shows after the reload, so by then the missing row proves the
        // task left bob's list and is not merely still loading.
        assertNull(find(home.getWindow().getDecorView(), LEAVE));

        // the next step's assignee has it now, and rejects it
        home = signInAgain("alice", "alice-pass");
        openWorkflow(home);
        details = Device.next(tap(home, LEAVE));
        waitForText(details, "HR approval");
        // The documents sheet is tab 0 of the bottom sheet; within it, document tab 1 holds the
        // reference files, where bob's camera photo now appears for alice.
        sheetTab(details, 0);
        ((TabLayout) details.findViewById(R.id.wkf_details_documents_tab)).getTabAt(1).select();
        waitForText(details.findViewById(R.id.wkf_details_documents_list), "handover.png");
        details.findViewById(R.id.wkf_details_approve_reject_fab).performClick();
        complete(details, "No cover that week", DialogAction.NEGATIVE);
        assertEquals(details.getString(R.string.taskRejectedSuccessfully), ShadowToast.getTextOfLatestToast());
        returnTo(home, details);

        // the order's last step is a review
        details = Device.next(tap(home, CHAIRS));
        waitForText(details, "Purchasing review");
        details.findViewById(R.id.wkf_details_approve_reject_fab).performClick();
        // A review step opens the same end-task dialog but titled ReviewTask instead of
        // approve/reject, and its positive button completes the review.
        assertEquals(details.getString(R.string.ReviewTask), text(latestDialog().getCustomView(), R.id.end_task_title));
        complete(details, "Ordered", DialogAction.POSITIVE);
        assertEquals(details.getString(R.string.taskReviewedSuccessfully), ShadowToast.getTextOfLatestToast());
        returnTo(home, details);
        waitForView(home, R.id.label_no_wkf_tasks);

        // both requests are closed: neither is in progress any more
        bottomTab(home, 1);
        // After the leave request is rejected and the order reviewed, neither request is running,
        // so the count string is formatted with 0.
        waitForText(home, home.getString(R.string.wkf_requests_in_progress_count, 0));
    }

    @Test
    public void delegatePicksAUserAndHandsTheTaskOver() throws Exception {
        Activity home = Device.signIn(server, "bob", "bob-pass");
        openWorkflow(home);
        Activity details = Device.next(tap(home, LEAVE));
        waitForText(details, "Manager approval");
        details.findViewById(R.id.wkf_details_delegate_fab).performClick();
        // The delegate dialog lists users from the server; its custom view holds the search box,
        // the list and the empty-result label.
        MaterialDialog users = latestDialog();
        // bob himself is left out of the list; a search narrows it
        waitForText(users.getCustomView(), "Alice Admin");
        assertNull(find(users.getCustomView(), "Bob Builder"));
        ((EditText) users.getCustomView().findViewById(R.id.users_search_input)).setText("nobody");
        // A search matching no user shows no_users_tv; typing "ali" then brings Alice Admin back,
        // and tap keeps polling until her row shows.
        waitForView(users.getCustomView(), R.id.no_users_tv);
        ((EditText) users.getCustomView().findViewById(R.id.users_search_input)).setText("ali");
        tap(users.getCustomView(), "Alice Admin");

        MaterialDialog confirm = latestDialog();
        // The confirmation text is formatted with the task name and the chosen user's display
        // name, so a wrong pick would show up here.
        assertEquals(details.getString(R.string.delegation_confirmation_msg, LEAVE, "Alice Admin"),
                confirm.getContentView().getText().toString());
        confirm.getInputEditText().setText("I am away");
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The details screen finishes once the server accepts the delegation; the toast is only
        // read after that.
        waitForFinish(details);
        assertEquals(details.getString(R.string.DelegationSuccessMessage), ShadowToast.getTextOfLatestToast());
        returnTo(home, details);
        waitForView(home, R.id.label_no_wkf_tasks);

        // alice has the same step now; its history tells of the delegation
        home = signInAgain("alice", "alice-pass");
        openWorkflow(home);
        details = Device.next(tap(home, LEAVE));
        waitForText(details, "Manager approval");
        sheetTab(details, 1);
        View history = details.findViewById(R.id.wkf_details_history_list);
        waitForText(history, "I am away");
        // The reason typed in the confirmation dialog is stored with the history row, next to the
        // Delegated label.
        assertNotNull(find(history, details.getString(R.string.Delegated)));
    }

    @Test
    public void documentsTabsListMainAndReferenceFilesAndPreviewOne() throws Exception {
        // openTask returns only once the row title is shown on the details screen, so the sheet
        // can be used at once.
        Activity details = openTask("alice", "alice-pass", CHAIRS);
        sheetTab(details, 0);
        View docs = details.findViewById(R.id.wkf_details_documents_list);
        waitForText(docs, "chair-quote.pdf");
        // Document tab 0 lists only main files and tab 1 only reference files; find skips hidden
        // views, so a file in the other tab is not found.
        assertNull(find(docs, "budget-note.txt"));
        ((TabLayout) details.findViewById(R.id.wkf_details_documents_tab)).getTabAt(1).select();
        waitForText(docs, "budget-note.txt");
        assertNull(find(docs, "chair-quote.pdf"));
        // a refresh keeps the reference tab's files
        details.findViewById(R.id.wkf_details_refresh_doc_list).performClick();
        // The refresh gives no visible sign when its reply arrives, so twenty idle polls pass
        // before checking that the list kept the reference tab instead of going back to main
        // files.
        Device.waitFor(idle());
        waitForText(docs, "budget-note.txt");
        assertNull(find(docs, "chair-quote.pdf"));
        assertTrue(details.findViewById(R.id.wkf_details_refresh_doc_list).isShown());

        // the text file's preview shows its text
        Activity preview = Device.next(tap(details, "budget-note.txt"));
        assertTrue(preview instanceof AdvancedPreviewActivity);
        // The preview of a text file shows its content as text, compared exactly after trimming.
        waitForText(preview, "Budget 2024, Engineering: 1,500.00 left for furniture.");
    }

    @Test
    public void historyListsEachStepWithWhoAndTheOutcome() throws Exception {
        Activity details = openTask("alice", "alice-pass", CHAIRS);
        sheetTab(details, 1);
        View history = details.findViewById(R.id.wkf_details_history_list);
        // Waiting for the finished step's comment makes sure the history reply has been bound
        // before each row is checked.
        waitForText(history, "Within budget");
        assertNotNull(find(history, details.getString(R.string.Initiated)));
        assertNotNull(find(history, "Budget check"));
        assertNotNull(find(history, "Bob Builder"));
        assertNotNull(find(history, details.getString(R.string.Approved)));
        assertNotNull(find(history, "Purchasing review"));
        assertNotNull(find(history, details.getString(R.string.InProgress)));

        // the initiation row's holder, bound again to a task row, captions the date "Assigned on"
        RecyclerView list = (RecyclerView) history;
        // Position 0 is the initiation row; rebinding its holder to position 1, a task row, checks
        // that binding sets the date caption each time instead of keeping the initiation caption.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(first, 1);
        assertEquals("Assigned on", text(first.itemView, R.id.assigned_on));
    }

    @Test
    public void queryThreadShowsItsMessagesRefusesAnEmptyOneAndAddsAMessage() throws Exception {
        Activity details = openTask("alice", "alice-pass", CHAIRS);
        sheetTab(details, 2);
        // Tapping the reply text opens the thread, because tap climbs from the text view to its
        // clickable row.
        Activity thread = Device.next(tap(details, "Yes, the supplier confirmed delivery on the 24th."));
        assertTrue(thread instanceof QueryDetailsActivity);
        waitForText(thread, "Can the chairs arrive before the 31st?");
        waitForText(thread, "Purchasing review");
        // the query came from bob to alice
        assertEquals(thread.getString(R.string.wkf_initiated_by), text(thread, R.id.recipient));
        assertEquals("Bob Builder", text(thread, R.id.wkf_query_details_header_recipient_name));
        final TextView input = (TextView) thread.findViewById(R.id.wkf_query_details_send_query_input);
        final View send = thread.findViewById(R.id.wkf_query_details_send_query_fab);

        // an empty message is not sent
        input.setText("   ");
        send.performClick();
        Device.waitFor(idle());
        assertEquals(2, messages(thread));
        assertTrue(send.isEnabled());

        input.setText("Great, thanks!");
        send.performClick();
        waitForText(thread, "Great, thanks!");
        // Question and answer were seeded, so the new message makes three; messages counts only
        // items of the first item's view type.
        assertEquals(3, messages(thread));
    }

    @Test
    public void requestDetailsThenCancelWithAReason() throws Exception {
        Activity home = Device.signIn(server, "alice", "alice-pass");
        openWorkflow(home);
        // The requests tab lists alice's own requests; opening one as initiator gives
        // RequestDetailsActivity with the cancel button, not the task screen.
        bottomTab(home, 1);
        Activity details = Device.next(tap(home, LEAVE));
        assertTrue(details instanceof RequestDetailsActivity);
        waitForText(details, "Manager approval");
        assertEquals(LEAVE, text(details, R.id.wkf_task_details_header_task_name));
        assertEquals("Leave request", ((Toolbar) details.findViewById(R.id.wkf_task_toolbar)).getTitle().toString());
        assertEquals(details.getString(R.string.InProgress), text(details, R.id.wkf_task_details_header_status));
        assertNotNull(find(details.findViewById(R.id.wkf_task_form_container), "Family visit"));

        details.findViewById(R.id.wkf_details_cancel_fab).performClick();
        MaterialDialog confirm = latestDialog();
        assertEquals(details.getString(R.string.cancel_request_confirmation_msg, LEAVE), confirm.getContentView().getText().toString());
        confirm.getInputEditText().setText("Plans changed");
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitForFinish(details);
        assertEquals(details.getString(R.string.Cancelled), ShadowToast.getTextOfLatestToast());
        returnTo(home, details);
        // the requests in progress reload without it
        final View requests = home.getWindow().getDecorView();
        // The in-progress list reloads from the server after the returned result; polling waits
        // until the cancelled row has left it.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(requests, LEAVE) == null;
            }
        });

        // it shows under the cancelled requests, and opens as cancelled
        ((TabLayout) home.findViewById(R.id.wkf_tasks_tab_layout)).getTabAt(3).select();
        details = Device.next(tap(home, LEAVE));
        waitForText(details, details.getString(R.string.Cancelled));
        // A cancelled request can't be cancelled again, so its cancel button is not shown.
        assertTrue(!details.findViewById(R.id.wkf_details_cancel_fab).isShown());
    }

    @Test
    public void observedWorkflowShowsItsDetailsReadOnly() throws Exception {
        Activity home = Device.signIn(server, "bob", "bob-pass");
        openWorkflow(home);
        bottomTab(home, 2);
        Activity details = Device.next(tap(home, CHAIRS));
        assertTrue(details instanceof ObservingWorkflowDetailsActivity);
        waitForText(details, "Alice Admin");
        assertEquals(CHAIRS, text(details, R.id.wkf_task_details_header_task_name));
        assertEquals("Purchase order", ((Toolbar) details.findViewById(R.id.wkf_task_toolbar)).getTitle().toString());
        assertEquals(details.getString(R.string.InProgress), text(details, R.id.wkf_task_details_header_status));
        assertNotNull(find(details.findViewById(R.id.wkf_task_form_container), "Six ergonomic chairs for the design team"));
        // An observer gets two bottom-sheet tabs, without the third, queries tab that the task
        // screen has at index 2; history stays at index 1.
        assertEquals(2, ((TabLayout) details.findViewById(R.id.wkf_task_details_bottom_sheet_tab)).getTabCount());
        sheetTab(details, 1);
        waitForText(details.findViewById(R.id.wkf_details_history_list), "Within budget");
    }

    // ---- helpers ----

    /** Signs in, opens Workflow and the task row with the given text. */
    private Activity openTask(String login, String password, String row) throws Exception {
        // The login and password go through Device.signIn against this test's server.
        Activity home = Device.signIn(server, login, password);
        openWorkflow(home);
        Activity details = Device.next(tap(home, row));
        waitForText(details, row);
        return details;
    }

    /** The app on another device: nobody signed in yet. */
    private Activity signInAgain(String login, String password) throws Exception {
        // Clearing the "ValbeTec" preferences with commit, which writes before returning, makes
        // sure the next sign-in starts with nothing stored from the previous user.
        ViewHelper.resetContainerStack();
        RuntimeEnvironment.getApplication().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).edit().clear().commit();
        return Device.signIn(server, login, password);
    }

    /** Taps the Workflow tile of the home screen's dashboard. */
    private static void openWorkflow(Activity home) throws Exception {
        // The grid is waited for first, because the dashboard is built after sign-in.
        GridView grid = (GridView) waitForView(home.getWindow().getDecorView(), R.id.dashboard_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Tiles are built through the adapter with no recycled view, so the test does not
            // depend on which tiles are on screen; each tile whose label matches the Workflow
            // string is clicked.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (home.getString(R.string.app_workflow).equals(text(tile, R.id.label_dashboard_grid)))
                tile.performClick();
        }
    }

    /** Taps an entry of the Workflow area's bottom navigation: 0 tasks, 1 requests, 2 observing. */
    private static void bottomTab(Activity home, int position) throws Exception {
        final List<View> items = new ArrayList<>();
        final View nav = waitForView(home.getWindow().getDecorView(), R.id.bottom_navigation_wkf);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                items.clear();
                collectItems(nav, items);
                // The navigation inflates its items after the view shows; polling until all four
                // are collected keeps position from indexing a half-built list.
                return items.size() == 4;
            }
        });
        items.get(position).performClick();
    }

    /**
     * Depth-first, so items are collected in screen order, which is what bottomTab's positions
     * rely on; a matching item view is not searched further.
     */
    private static void collectItems(View v, List<View> items) {
        // the library's item views (BottomNavigation*ItemView) are package-private
        if (v.getClass().getSimpleName().matches("BottomNavigation.*ItemView"))
            items.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectItems(((ViewGroup) v).getChildAt(i), items);
    }

    /** Opens a page of the details screen's bottom sheet. */
    private static void sheetTab(Activity details, int position) throws Exception {
        ((TabLayout) details.findViewById(R.id.wkf_task_details_bottom_sheet_tab)).getTabAt(position).select();
        // The selected page loads its content afterwards; the idle polls give it time before
        // callers look inside.
        Device.waitFor(idle());
    }

    /** Takes a picture with the camera (a stand-in camera app) and uploads it under the name. */
    private static void attachPhoto(Activity details, String name) throws Exception {
        // The permission is granted and a camera activity registered for ACTION_IMAGE_CAPTURE, so
        // the app finds a camera to start instead of refusing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // the button ignores taps within a second of the clock's start, as of its last tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.findViewById(R.id.wkf_details_attach_file_with_camera_button).performClick();
        // The capture request is read back as the next started activity, and its action is checked
        // before answering it.
        Intent capture = shadowOf(details).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes its picture where the app asked
        File[] shots = new File(details.getCacheDir(), "captures").listFiles();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", shots[0]);
        // The photo is already in the file, so the result carries no data Intent.
        shadowOf(details).receiveResult(capture, Activity.RESULT_OK, null);
        MaterialDialog naming = latestDialog();
        ((EditText) naming.getCustomView().findViewById(R.id.picture_name_tiet)).setText(name);
        naming.getActionButton(DialogAction.POSITIVE).performClick();
        waitForText(details.findViewById(R.id.wkf_details_attached_file_container), name);
        // The toast's upload message is formatted with the chosen name, so it also checks the name
        // typed in the naming dialog.
        assertEquals(details.getString(R.string.uploading_file_complete, name), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks a picture in a gallery whose provider gives no file path (the app's own file provider
     * stands in for it, its bytes handed over as a stream); it is uploaded under its name.
     */
    private static void pickPicture(Activity details, String name) throws Exception {
        // The picture goes in the captures folder so the app's file provider can give a content
        // URI for it; the resolver is then told to return the file's bytes as a stream for that
        // URI.
        File picture = new File(new File(details.getCacheDir(), "captures"), name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        Uri uri = FileProvider.getUriForFile(details, "com.valbetec.dms.fileprovider", picture);
        shadowOf(details.getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
        // The same one-second idle as in attachPhoto, so the gallery button accepts this tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.findViewById(R.id.wkf_details_attach_file_from_gallery_button).performClick();
        // The result Intent carries only the content URI as its data, with no path, so the app
        // must read the picture through the stream.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(uri));
        waitForText(details.findViewById(R.id.wkf_details_attached_file_container), name);
    }

    /** Types the comment in the open approve/reject or review dialog and presses the button. */
    private static void complete(Activity details, String comment, DialogAction button) throws Exception {
        MaterialDialog dialog = latestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.end_task_comment)).setText(comment);
        dialog.getActionButton(button).performClick();
        waitForFinish(details);
        // The details screen sets this result code as it finishes; home's reload in the tests
        // relies on it being returned.
        assertEquals(TaskDetailsActivity.WKF_COMPLETE_RESULT_CODE, shadowOf(details).getResultCode());
    }

    /** Hands the finished screen's result back to the home screen that started it. */
    private static void returnTo(Activity home, Activity finished) {
        // The finished screen's own Intent is passed as the request, with its result code and
        // result Intent, so home gets the result of the screen it started.
        shadowOf(home).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static MaterialDialog latestDialog() throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The shown check skips an earlier dialog that was already dismissed but is still
                // the latest one recorded.
                return d instanceof MaterialDialog && d.isShowing();
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void waitForFinish(final Activity activity) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** A few rounds of the main looper, for replies the screen shows no sign of. */
    private static Callable<Boolean> idle() {
        // A one-element array gives the anonymous class a counter it can change; each idle() call
        // starts a new count.
        final int[] rounds = {0};
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first call counts 1 and the twentieth counts 20, so the condition is met on
                // the twentieth poll.
                return ++rounds[0] >= 20;
            }
        };
    }

    private static int messages(Activity thread) {
        androidx.recyclerview.widget.RecyclerView list = thread.findViewById(R.id.query_list);
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            n += list.getAdapter().getItemViewType(i) == list.getAdapter().getItemViewType(0) ? 1 : 0;
        return n;
    }

    /** Waits for a shown text in the activity and taps its row (the nearest clickable parent). */
    private static Activity tap(Activity activity, String text) throws Exception {
        tap(activity.getWindow().getDecorView(), text);
        return activity;
    }

    private static void tap(View root, String text) throws Exception {
        View v = waitForText(root, text);
        // The matched TextView is usually not clickable itself, so the click goes to the first
        // clickable ancestor, normally the list row.
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
    }

    private static View waitForView(final View root, final int id) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A view that is present but not shown keeps the wait going, so callers get a
                // visible view.
                return root.findViewById(id) != null && root.findViewById(id).isShown();
            }
        });
        return root.findViewById(id);
    }

    private static void waitForView(Activity activity, int id) throws Exception {
        waitForView(activity.getWindow().getDecorView(), id);
    }

    private static View waitForText(Activity activity, String text) throws Exception {
        return waitForText(activity.getWindow().getDecorView(), text);
    }

    private static View waitForText(final View root, final String text) throws Exception {
        final View[] found = new View[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The match found by the last poll is kept and returned, so no second search is
                // needed.
                found[0] = find(root, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The shown TextView (or EditText) whose trimmed text is the given one, or null. */
    private static View find(View v, String text) {
        // A hidden subtree is skipped as a whole, which is how the tests tell an inactive tab's
        // views from the shown page.
        if (v == null || !v.isShown())
            return null;
        // The whole text must equal the given one after trimming; a partial match does not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The id must belong to a TextView, else the cast fails; a missing id fails on null.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
