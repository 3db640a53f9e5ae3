/*
 * Robolectric tests that drive the app's screens against a local DmsServer to check keeping files
 * offline, listing, opening, removing and expiring them, and starting offline from the splash
 * screen with no network. Most tests sign alice in, walk into a folder, and keep files through
 * each file's option sheet. They then read the Offline screen's RecyclerView row by row. The
 * helpers search the live view tree for visible text, climb to a clickable parent, and poll
 * conditions through Device.waitFor, since loading, toasts and downloads finish asynchronously.
 * Other tests call OfflineManager and OfflineTask directly to pause, resume, cancel or fail an
 * add. tearDown clears the app's static state so that each test starts fresh.
 */
package com.valbetec.dms;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.listeners.ProgressCallback;
import com.valbetec.dms.model.PreviewModelImpl;
import com.valbetec.dms.model.offline.DatabaseHelper;
import com.valbetec.dms.model.offline.OfflineHelper;
import com.valbetec.dms.model.offline.OfflineManager;
import com.valbetec.dms.model.offline.OfflineTask;
import com.valbetec.dms.model.upload.UploadManager;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.view.AdvancedPreviewActivity;
import com.valbetec.dms.view.OfflineActivity;
import com.valbetec.dms.view.misc.SmartReceiver;
import com.valbetec.dms.view.misc.ViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import dmsserver.DmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keep files offline, list, refresh, open and remove them, go offline at start. */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of a folder is laid out
@Config(qualifiers = "h2000dp")
public class OfflineTest {
    /**
     * The test's server, started before each test and stopped after it; one test also stops it
     * part way through to show that kept files need no server.
     */
    private DmsServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server from Device.startServer, so files kept or deleted by one
        // test do not carry over to the next.
        server = Device.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // the app's singletons and static state outlive a test in Robolectric's class loader
        UploadManager.getInstance().destroy();
        // The private static field is cleared by reflection, so the next test does not reuse this
        // test's OfflineManager and the tasks it holds.
        ReflectionHelpers.setStaticField(OfflineManager.class, "instance", null);
        SmartReceiver.callbacks.clear();
        ViewHelper.resetContainerStack();
    }

    /** The TextView under root showing the text, or null. */
    private static TextView find(View root, String text) {
        // The isShown check skips matching text in views that are hidden, such as a closed drawer
        // or an off-screen page. The search is depth-first, so the first match in child order
        // wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static View waitForText(final View root, final String text) throws Exception {
        // A one-slot array, because the anonymous Callable can only capture final locals. It holds
        // the last lookup, which is the non-null match once the wait ends.
        final View[] found = new View[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(root, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits until the view tree shows the text, then taps it (its nearest clickable parent). */
    private static void tap(View root, String text) throws Exception {
        View view = waitForText(root, text);
        // Labels inside a row or menu item are usually not clickable themselves; the click handler
        // sits on a parent, so the loop climbs until it reaches one.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
    }

    private static void tap(Activity screen, String text) throws Exception {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** Opens the home screen's drawer and taps the item. */
    private static void drawer(Activity home, String item) throws Exception {
        // Opening without animation (false) shows the drawer's items at once, so find, which needs
        // isShown, can see them.
        drawerLayout(home.getWindow().getDecorView()).openDrawer(GravityCompat.START, false);
        tap(home, item);
    }

    private static DrawerLayout drawerLayout(View root) {
        // Returns the first DrawerLayout in depth-first order, or null if the tree has none.
        if (root instanceof DrawerLayout)
            return (DrawerLayout) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                DrawerLayout found = drawerLayout(((ViewGroup) root).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void waitForToast(final String text) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showedToast checks every toast shown so far in the test, not only the latest, so
                // a later toast does not hide the one awaited.
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The list row that shows the text. */
    private static View row(View root, String text) throws Exception {
        View row = waitForText(root, text);
        // Climbs until the parent is the RecyclerView, so the result is the whole row item, which
        // holds both the name label and the row's buttons.
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        return row;
    }

    /** Taps the option of a file in the open folder's option sheet. */
    private static void option(Activity home, String file, String option) throws Exception {
        View item = optionSheet(home, file, option);
        while (!item.isClickable())
            item = (View) item.getParent();
        item.performClick();
    }

    /** Opens the option sheet of a file in the open folder; returns the option it offers. */
    private static View optionSheet(Activity home, String file, final String option) throws Exception {
        // Taps the row's options button; the sheet then opens as a dialog, which Robolectric
        // tracks as the latest dialog.
        row(home.getWindow().getDecorView(), file).findViewById(R.id.file_folder_options).performClick();
        final View[] found = new View[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog sheet = ShadowDialog.getLatestDialog();
                // The sheet may not exist yet or may still be opening, so only a showing dialog is
                // searched for the option's text.
                found[0] = sheet != null && sheet.isShowing() ? find(sheet.getWindow().getDecorView(), option) : null;
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Signs alice in and opens Projects > Harbour Bridge > Reports. */
    private Activity reports() throws Exception {
        // Device.signIn returns the home activity after signing in; the folder names come from the
        // test server's data.
        Activity home = Device.signIn(server, "alice", "alice-pass");
        tap(home, home.getString(R.string.app_projects));
        tap(home, "Harbour Bridge");
        tap(home, "Reports");
        // Waiting for inspection.pdf shows the Reports listing has loaded before callers look up
        // its rows.
        waitForText(home.getWindow().getDecorView(), "inspection.pdf");
        return home;
    }

    /** Keeps a file of the open folder offline, through its options. */
    private static void keep(Activity home, String file) throws Exception {
        option(home, file, home.getString(R.string.AddToOffline));
        // The completion toast names the file, so waiting for it confirms this add finished before
        // the test goes on.
        waitForToast(home.getString(R.string.adding_file_to_offline_complete, file));
    }

    /** The Offline screen from the drawer, once it lists the given number of rows. */
    private static Activity offlineScreen(Activity home, int rows) throws Exception {
        drawer(home, home.getString(R.string.offline));
        // Device.next returns the activity started from home, which must be the Offline screen.
        Activity offline = Device.next(home);
        assertTrue(offline instanceof OfflineActivity);
        waitForRows(offline, rows);
        return offline;
    }

    private static void waitForRows(Activity offline, final int rows) throws Exception {
        final RecyclerView list = offline.findViewById(R.id.offline_list);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts must match, because the adapter can know about rows before layout
                // attaches them, while name and status read laid-out children. The tall screen in
                // @Config lets every row be laid out.
                return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
            }
        });
    }

    private static String name(Activity offline, int position) {
        RecyclerView list = offline.findViewById(R.id.offline_list);
        // findViewByPosition only returns laid-out rows, so this relies on waitForRows having seen
        // every row attached.
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.label_offline_file_name)).getText().toString();
    }

    @Test
    public void fileKeptOfflineFromItsOptionsIsAnnouncedAndOfferedForRemoval() throws Exception {
        Activity home = reports();
        keep(home, "inspection.pdf");
        // optionSheet only returns once the option's text is found, so a non-null result means the
        // sheet now offers removal instead of adding.
        assertNotNull(optionSheet(home, "inspection.pdf", home.getString(R.string.RemoveFromOffline)));
    }

    @Test
    public void offlineListShowsTheKeptFilesNewestFirstAndDropsOnesGoneFromTheServer() throws Exception {
        Activity home = reports();
        // Kept in this order, so notes.txt is the newest; after it is deleted, the expected
        // listing is the other two in reverse order of keeping.
        keep(home, "inspection.pdf");
        keep(home, "summary.docx");
        keep(home, "notes.txt");
        // notes.txt goes to the recycle bin on the server
        option(home, "notes.txt", home.getString(R.string.delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waiting for the deletion toast makes the server's deletion finish before the Offline
        // screen refreshes its list against it.
        waitForToast(home.getString(R.string.deleted_filefolder, "notes.txt"));

        Activity offline = offlineScreen(home, 2);
        assertEquals("summary.docx", name(offline, 0));
        assertEquals("inspection.pdf", name(offline, 1));
    }

    @Test
    public void keptFilesOpenWithTheServerStopped() throws Exception {
        Activity home = reports();
        keep(home, "inspection.pdf");
        keep(home, "summary.docx");
        Activity offline = offlineScreen(home, 2);
        // Stopped only after the Offline screen has listed both rows, so everything that follows
        // must come from the device.
        server.stop();

        // Tapping the row's body, not its buttons, opens the preview of that file.
        row(offline.getWindow().getDecorView(), "summary.docx").performClick();
        final Activity preview = Device.next(offline);
        assertTrue(preview instanceof AdvancedPreviewActivity);
        assertEquals("summary.docx", ((AppCompatActivity) preview).getSupportActionBar().getTitle().toString());
        // the first page, read from the device
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView page = preview.findViewById(R.id.iv_preview_page);
                return page != null && page.getDrawable() instanceof BitmapDrawable;
            }
        });
        ((ViewPager) preview.findViewById(R.id.preview_pager)).setCurrentItem(1);
        // The preview pages through the kept files in list order, so page 1 after summary.docx is
        // inspection.pdf, and the title follows the page.
        assertEquals("inspection.pdf", ((AppCompatActivity) preview).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void fileIsRemovedFromTheOfflineListAndFromItsOptions() throws Exception {
        Activity home = reports();
        keep(home, "inspection.pdf");
        keep(home, "summary.docx");
        Activity offline = offlineScreen(home, 2);
        // The utility button of a kept file's row removes it from offline.
        row(offline.getWindow().getDecorView(), "summary.docx").findViewById(R.id.offline_utility_button).performClick();
        // The latest toast is read at once, without waiting, so the removal message must appear
        // during the click itself.
        assertEquals(offline.getString(R.string.removed_from_offline, "summary.docx"), ShadowToast.getTextOfLatestToast());
        waitForRows(offline, 1);
        // Leaves the Offline screen before the test works in the home screen's folder again.
        offline.finish();

        option(home, "inspection.pdf", home.getString(R.string.RemoveFromOffline));
        waitForToast(home.getString(R.string.removed_from_offline, "inspection.pdf"));
        assertNotNull(optionSheet(home, "inspection.pdf", home.getString(R.string.AddToOffline)));
        // No add tasks remain once both adds have finished and both files are removed.
        assertEquals(0, OfflineManager.getInstance().getLiveTaskCount());
    }

    private static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static View goOfflineButton(final Activity splash) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The splash screen shows its snackbar once it has decided there is no network;
                // only then is the go-offline button's visibility settled.
                return splash.findViewById(com.google.android.material.R.id.snackbar_text) != null;
            }
        });
        return splash.findViewById(R.id.fab_go_offline);
    }

    @Test
    public void withNoNetworkTheStartOffersTheOfflineFilesOfTheStoredUser() throws Exception {
        Activity home = reports();
        keep(home, "summary.docx");
        networkOff();

        // Launching with ACTION_MAIN starts the app as from the launcher, so the splash screen
        // runs its start checks.
        Activity splash = Device.launch(new Intent(Intent.ACTION_MAIN));
        View goOffline = goOfflineButton(splash);
        // alice is still the stored user from signing in, so her offline files are offered.
        assertTrue(goOffline.isShown());
        goOffline.performClick();
        Activity offline = Device.next(splash);
        assertTrue(offline instanceof OfflineActivity);
        waitForRows(offline, 1);
        assertEquals("summary.docx", name(offline, 0));
    }

    @Test
    public void withNoNetworkAndNobodySignedInNoOfflineFilesAreOffered() throws Exception {
        // Stores only the server's BASE_URL and no user. commit writes synchronously, so the
        // splash screen reads it at launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE)
                .edit().putString("BASE_URL", Device.url(server)).commit();
        networkOff();
        Activity splash = Device.launch(new Intent(Intent.ACTION_MAIN));
        assertFalse(goOfflineButton(splash).isShown());
    }

    @Test
    public void fileKeptLongerThanTheCacheLifeLeavesTheOfflineList() throws Exception {
        Activity home = reports();
        keep(home, "summary.docx");
        keep(home, "readme.txt");
        // readme.txt was kept long ago; alice's files expire after 30 hours
        ContentValues added = new ContentValues();
        // A date_added of 0 puts the keep far beyond the cache life, so refreshing the Offline
        // screen drops readme.txt and leaves one row.
        added.put("date_added", 0L);
        new DatabaseHelper(home, 1, Device.url(server)).getWritableDatabase()
                .update("offline_files", added, "file_name = ?", new String[]{"readme.txt"});
        Activity offline = offlineScreen(home, 1);
        assertEquals("summary.docx", name(offline, 0));
    }

    @Test
    public void pageAddWhosePagesCannotBeWrittenFails() throws Exception {
        Device.signIn(server, "alice", "alice-pass");
        // addToOffline builds the task without starting it, which leaves room to remove its folder
        // before any page is written.
        OfflineTask task = OfflineManager.getInstance().addToOffline(previewInfo("1007", "PROJECT"), "1");
        // the file's offline folder is gone, so no page can be written
        assertTrue(OfflineHelper.getOfflineFolderOfFile("1007", "1", "PROJECT_FILE").delete());
        task.start();
        ((Thread) ReflectionHelpers.getField(task, "workerThread")).join(10000);
        assertEquals(OfflineTask.State.FAILED, task.getState());
    }

    private static PreviewInfo previewInfo(String fileId, String fileType) throws Exception {
        final PreviewInfo[] info = new PreviewInfo[1];
        // Fetches asynchronously; onFailure leaves the slot null, so the wait below does not
        // succeed on a failed fetch.
        PreviewModelImpl.getInstance().fetchPreviewInfo(fileId, fileType, new PreviewListener() {
            @Override
            public void onSuccess(PreviewInfo previewInfo) {
                info[0] = previewInfo;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info[0] != null;
            }
        });
        return info[0];
    }

    /** A file being added to offline, paused after its first bytes or page. */
    private static OfflineTask pausedAdd(String fileId, String fileType, String containerId) throws Exception {
        final OfflineTask task = OfflineManager.getInstance().addToOffline(previewInfo(fileId, fileType), containerId);
        task.addProgressCallback(new ProgressCallback() {
            // Per-callback flag so only the first progress update pauses the task; any update that
            // still arrives afterwards does not pause it again.
            private boolean paused;

            @Override
            public void onProgressUpdate(int percent) {
                if (!paused) {
                    paused = true;
                    OfflineManager.getInstance().pauseTask(task);
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }
        });
        task.start();
        // The state becomes PAUSED once pauseTask is called, which can be before the download has
        // actually stopped.
        waitForState(task, OfflineTask.State.PAUSED);
        // the download stops and stores its state
        Thread.sleep(300);
        return task;
    }

    @Test
    public void pdfAddPausedAndResumedKeepsTheWholeFile() throws Exception {
        Device.signIn(server, "alice", "alice-pass");
        OfflineTask task = pausedAdd("1006", "PROJECT", "1");
        // Resumes the same task object that was paused, rather than starting a new add.
        OfflineManager.getInstance().resumeTask(task);
        waitForState(task, OfflineTask.State.COMPLETE);
        File kept = new File(OfflineHelper.getOfflineFolderOfFile("1006", "1", "PROJECT_FILE"), "inspection.pdf");
        // ISO-8859-1 maps each byte to one char, so the PDF's binary content survives and can be
        // checked as text.
        String pdf = new String(Files.readAllBytes(kept.toPath()), StandardCharsets.ISO_8859_1);
        // The header and end marker must both be present, showing the resumed add wrote the file
        // through to its end. The content is the message on failure.
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.endsWith("%%EOF\n"));
    }

    @Test
    public void addInProgressIsListedOnTopAndResumedOrCancelledThere() throws Exception {
        Activity home = reports();
        keep(home, "inspection.pdf");
        OfflineTask summary = pausedAdd("1007", "PROJECT", "1");
        pausedAdd("1134", "MYFILE", "1");
        // Adds in progress sit above kept files, newest add first, so the two paused adds come
        // before inspection.pdf.
        final Activity offline = offlineScreen(home, 3);
        assertEquals("slides.pptx", name(offline, 0));
        assertEquals("summary.docx", name(offline, 1));
        assertEquals("inspection.pdf", name(offline, 2));
        assertEquals(offline.getString(R.string.paused), status(offline, 1));

        row(offline.getWindow().getDecorView(), "slides.pptx").findViewById(R.id.offline_utility_button).performClick();
        // The utility button of an add in progress cancels it, and the cancellation toast appears
        // during the click.
        assertEquals(offline.getString(R.string.Cancelled), ShadowToast.getTextOfLatestToast());
        waitForRows(offline, 2);
        // On a paused row the pause/resume button resumes the add.
        row(offline.getWindow().getDecorView(), "summary.docx").findViewById(R.id.offline_pause_resume_button).performClick();
        waitForState(summary, OfflineTask.State.COMPLETE);
        // once complete it is listed among the kept files, newest first
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The status is compared with the expiry text's prefix, formatted with an empty
                // value; it marks a kept file rather than an add in progress.
                return OfflineManager.getInstance().getLiveTaskCount() == 0
                        && status(offline, 0).startsWith(offline.getString(R.string.expires_in, ""));
            }
        });
        assertEquals("summary.docx", name(offline, 0));
        assertEquals("inspection.pdf", name(offline, 1));
    }

    @Test
    public void pdfAddPausedAtSignOutIsResumedFromTheList() throws Exception {
        Activity home = reports();
        pausedAdd("1006", "PROJECT", "1");
        // signing out pauses the adds and drops the manager; the next one takes them up again
        OfflineManager.getInstance().destroy();
        final Activity offline = offlineScreen(home, 1);
        assertEquals(offline.getString(R.string.paused), status(offline, 0));
        View resume = row(offline.getWindow().getDecorView(), "inspection.pdf").findViewById(R.id.offline_pause_resume_button);
        // A paused add's row shows its resume button even though the task belongs to the destroyed
        // manager.
        assertTrue(resume.isShown());
        resume.performClick();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status(offline, 0).startsWith(offline.getString(R.string.expires_in, ""));
            }
        });
    }

    private static String status(Activity offline, int position) {
        RecyclerView list = offline.findViewById(R.id.offline_list);
        View row = list.getLayoutManager().findViewByPosition(position);
        // An empty string for a row not laid out lets polling callers keep waiting while the list
        // rebuilds, instead of failing on a null row.
        return row == null ? "" : ((TextView) row.findViewById(R.id.label_offline_status)).getText().toString();
    }

    private static void waitForState(final OfflineTask task, final OfflineTask.State state) throws Exception {
        // Polls the task's state; callers use it both for PAUSED after a pause request and for
        // COMPLETE after a resume.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.getState() == state;
            }
        });
    }
}
