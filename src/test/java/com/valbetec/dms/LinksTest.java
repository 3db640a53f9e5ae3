/*
 * Covers public links end to end: making a link from a file's option sheet, changing its expiry,
 * copying it, and listing links shared with and by the user under the links tab of the My Files
 * container. It also opens file, folder and workflow links, first from that list and then from an
 * outside ACTION_VIEW intent, including protected, expired and unknown keys. The home field is set
 * by each test after sign-in, and the container, links and option-sheet helpers read it, so they
 * may only run after that. UI steps go through dialog shadows and view-tree searches, each behind
 * Device.waitFor because replies are asynchronous. sentLink logs in to the server's JSON API on
 * its own to check what the app actually sent.
 */
package com.valbetec.dms;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valbetec.dms.view.AdvancedPreviewActivity;
import com.valbetec.dms.view.HomeScreenActivity;
import com.valbetec.dms.view.InitiateWorkflowActivity;
import com.valbetec.dms.view.SharedFolderActivity;
import com.valbetec.dms.view.fragments.FileFolderFragment;
import com.valbetec.dms.view.fragments.PreviewContainerFragment;
import com.valbetec.dms.view.fragments.PreviewImageFragment;
import com.valbetec.dms.view.fragments.PreviewTextFragment;
import com.valbetec.dms.view.fragments.SharedFragment;
import com.valbetec.dms.view.misc.ViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import dmsserver.DmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Make and change a link, list links, open links, protected and dead links. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    /**
     * Started fresh per test in setUp and stopped in tearDown.
     */
    private DmsServer server;
    /**
     * Null until a test signs in; the helpers that read it must run after that.
     */
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        // The shown container is kept in a static field, which outlives an earlier test's app.
        ViewHelper.resetContainerStack();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void makeALinkToAFileChangeItsExpiryCopyItAndFindItSharedByMe() throws Exception {
        home = (HomeScreenActivity) Device.signIn(server, "alice", "alice-pass");
        // Makes the My Files container the shown one, which container() and links() then look for.
        home.switchToContainer(HomeScreenActivity.MY_FILES, false, true);
        // The option sheet is opened from the file's row button. optionSheet() waits until that
        // sheet actually lists the link action.
        options(filesList(), "welcome.txt");
        tapText(optionSheet(), home.getString(R.string.GeneratePublicLink));

        // The link dialog is the newest dialog, opened by the option just tapped.
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        final EditText linkText = dialog.getCustomView().findViewById(R.id.link_dialog_et);
        // The field counts as ready once it is enabled and holds an http URL, meaning the server
        // has answered.
        waitForLink(linkText);
        // Kept so the test can later check that changing the expiry and copying leave the same
        // URL.
        String link = linkText.getText().toString();
        // The new link's default settings are sent right after it arrives; let that reply come.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        waitForLink(linkText);

        // An expiry of one day is sent to the server and the link comes back.
        ((CheckBox) dialog.getCustomView().findViewById(R.id.link_dialog_expiry_checkbox)).setChecked(true);
        // Ticking the box sends a new setting, so the field may be disabled again until the reply
        // comes.
        waitForLink(linkText);
        // Calendar.add rolls over month and year, so a run on the last day of a month expects the
        // first of the next month.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        final String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tomorrow.getTime());
        // The server, not the screen, is polled, so this proves the expiry was really sent.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JsonElement e = sentLink("alice", "welcome.txt").get("expiryDate");
                return e != null && expiry.equals(e.getAsString());
            }
        });
        // Changing the expiry must not replace the link with a new URL.
        assertEquals(link, linkText.getText().toString());

        // Copying is confirmed twice: by the toast, and by the first item of the primary clip.
        dialog.getCustomView().findViewById(R.id.link_dialog_copy_button).performClick();
        PreviewTest.waitForToast(home.getString(R.string.copiedClipboard));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The dialog is dismissed before switching tabs, so it cannot cover the list.
        dialog.dismiss();

        // The new link now appears among the links shared by this user.
        RecyclerView byMe = links(1);
        rowNamed(byMe, "welcome.txt");
    }

    @Test
    public void linksSharedWithAndByMeAndARowsDetails() throws Exception {
        home = (HomeScreenActivity) Device.signIn(server, "alice", "alice-pass");
        home.switchToContainer(HomeScreenActivity.MY_FILES, false, true);
        // Tab 0 holds links shared with this user.
        RecyclerView withMe = links(0);
        rowNamed(withMe, "Bob notes.txt");
        rowNamed(withMe, "Sites");
        // rows() counts only laid-out rows, so this exact count relies on both rows fitting on
        // screen.
        assertEquals(2, rows(withMe));

        // Tapping a row opens its details dialog. Its link field appears only after the details
        // load.
        rowNamed(withMe, "Bob notes.txt").performClick();
        final MaterialDialog details = (MaterialDialog) ShadowDialog.getLatestDialog();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.getCustomView().findViewById(R.id.link_details_link_value).isShown();
            }
        });
        assertEquals("Bob Builder", text(details.getCustomView(), R.id.link_details_shared_by));
        // Only the key at the end of the URL is checked, since the host part depends on the test
        // server.
        assertTrue(text(details.getCustomView(), R.id.link_details_link_value).endsWith("key=BobNotesKey2024"));
        // For a file link, the positive button opens a preview.
        assertEquals(home.getString(R.string.open_preview), details.getActionButton(DialogAction.POSITIVE).getText().toString());
        details.dismiss();

        RecyclerView byMe = links(1);
        // rowNamed scrolls down as needed, so these names need not all be on screen at once.
        for (String name : new String[]{"Leave request", "todo.txt", "contract.pdf", "Gallery"})
            rowNamed(byMe, name);
    }

    @Test
    public void openAFileAProtectedFolderAndAWorkflowFromTheList() throws Exception {
        home = (HomeScreenActivity) Device.signIn(server, "alice", "alice-pass");
        home.switchToContainer(HomeScreenActivity.MY_FILES, false, true);

        // Opening a file link from the list starts the preview screen with the file's name as its
        // title.
        openFromList(links(0), "Bob notes.txt");
        AdvancedPreviewActivity file = (AdvancedPreviewActivity) Device.next(home);
        assertEquals("Bob notes.txt", String.valueOf(file.getSupportActionBar().getTitle()));
        // The text fragment inside the preview container is found once it has a view; its text may
        // still be loading.
        final PreviewTextFragment text = child(file, PreviewTextFragment.class);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(text.getView(), R.id.normalTextView).contains("Crane booked for Monday");
            }
        });

        // A password asked for another link and cancelled there (its details closed too) is not
        // sent with that link's key.
        openFromList(links(1), "contract.pdf");
        // Pressing the negative button cancels the password prompt. Every other shown dialog is
        // then cancelled as well, so the next link starts with nothing left open.
        passwordDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        for (Dialog shown : ShadowDialog.getShownDialogs())
            shown.cancel();
        // The folder link asks for its password, which the folder's list and previews then use.
        openFromList(links(0), "Sites");
        // The folder link's password is typed into the newest password dialog.
        typePassword("open-sesame");
        SharedFolderActivity folder = (SharedFolderActivity) Device.next(home);
        RecyclerView list = folder.findViewById(R.id.list_recycler_view);
        // Rows in the shared folder are tapped through the helper in PreviewTest.
        PreviewTest.tap(list, "crane.jpg");
        AdvancedPreviewActivity preview = (AdvancedPreviewActivity) Device.next(folder);
        assertEquals("crane.jpg", String.valueOf(preview.getSupportActionBar().getTitle()));
        // The preview decodes the image inside the folder opened with the password, so the bitmap
        // exists only if that password went along with the request.
        assertEquals(90, PreviewTest.bitmap(child(preview, PreviewImageFragment.class).getView()
                .<android.widget.ImageView>findViewById(R.id.zoom_img_view)).getWidth());

        openFromList(links(1), "Leave request");
        // A one-element array lets the callable hand the intent it found back to the test.
        final Intent[] started = new Intent[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the queue, so the intent is
                // stored the moment it is seen.
                started[0] = shadowOf(home).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // A workflow link starts the workflow screen instead of a preview.
        assertEquals(InitiateWorkflowActivity.class.getName(), started[0].getComponent().getClassName());
        // The DeepLinkMode extra must be present and true; the default passed here is false.
        assertTrue(started[0].getBooleanExtra("DeepLinkMode", false));
    }

    @Test
    public void openAFolderAndAWorkflowLinkFromOutside() throws Exception {
        // Signed in as the second user before an outside link is opened.
        Device.signIn(server, "bob", "bob-pass");
        // The folder link is launched as a VIEW intent, and the test follows the activity it
        // starts next.
        Activity folder = Device.next(Device.launch(view("GalleryKey25Files")));
        assertTrue(folder instanceof SharedFolderActivity);
        // The 22nd of 25 files, on the second page of the folder.
        PreviewTest.tap((RecyclerView) folder.findViewById(R.id.list_recycler_view), "photo-22.png");
        AdvancedPreviewActivity preview = (AdvancedPreviewActivity) Device.next(folder);
        assertEquals("photo-22.png", String.valueOf(preview.getSupportActionBar().getTitle()));
        // The image preview again must decode an actual bitmap from the server's reply.
        assertEquals(54, PreviewTest.bitmap(child(preview, PreviewImageFragment.class).getView()
                .<android.widget.ImageView>findViewById(R.id.zoom_img_view)).getWidth());

        // A workflow key opens the workflow screen directly, with no details dialog in between.
        Activity workflow = Device.next(Device.launch(view("WorkflowKeyLeave")));
        assertTrue(workflow instanceof InitiateWorkflowActivity);
    }

    @Test
    public void protectedExpiredAndMissingLinksFromOutside() throws Exception {
        Device.signIn(server, "bob", "bob-pass");
        // The protected key makes the splash screen show the password dialog without opening
        // anything yet.
        final Activity splash = Device.launch(view("ContractKeyLocked"));
        final MaterialDialog password = passwordDialog();

        // An empty password is refused on the screen, a wrong one is said to be wrong.
        password.getActionButton(DialogAction.POSITIVE).performClick();
        PreviewTest.waitForToast(splash.getString(R.string.password_empty));
        // No activity may start after the empty password.
        assertNull(shadowOf(splash).getNextStartedActivity());
        typePassword("guess");
        PreviewTest.waitForToast(splash.getString(R.string.incorrect_password));
        // After a wrong password the dialog stays open for another try.
        assertTrue(password.isShowing());
        // typePassword reuses the same dialog, since it is still the newest one.
        typePassword("secret-pass");
        AdvancedPreviewActivity preview = (AdvancedPreviewActivity) Device.next(splash);
        assertEquals("contract.pdf", String.valueOf(preview.getSupportActionBar().getTitle()));

        // Each further link is launched on its own. Only the title of the newest dialog tells the
        // expired case from the missing one.
        Device.launch(view("TodoKeyExpired"));
        waitForDialogTitled(splash.getString(R.string.link_expired));
        Device.launch(view("NoSuchKey"));
        waitForDialogTitled(splash.getString(R.string.link_not_found));
    }

    // ---- helpers ----

    /** The link URL the stand-in hands out, opened from outside the app. */
    private Intent view(String key) {
        // The key is appended as is, without URL encoding, so keys must be plain characters.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(Device.url(server) + "server/share/link?key=" + key));
    }

    /**
     * Scans the activity's fragments and keeps the last FileFolderFragment that is resumed and has
     * a view, polling until one exists.
     */
    private FileFolderFragment container() throws Exception {
        final FileFolderFragment[] found = new FileFolderFragment[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : home.getSupportFragmentManager().getFragments())
                    if (f instanceof FileFolderFragment && f.isResumed() && f.getView() != null)
                        found[0] = (FileFolderFragment) f;
                return found[0] != null;
            }
        });
        return found[0];
    }

    private RecyclerView filesList() throws Exception {
        // The container's current fragment is created after the container itself, so the list is
        // waited for separately.
        final FileFolderFragment container = container();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return container.getCurrentFragment() != null && container.getCurrentFragment().getView() != null;
            }
        });
        return container.getCurrentFragment().getView().findViewById(R.id.list_recycler_view);
    }

    /** Selects the container's links tab, then its tab (0 shared with me, 1 shared by me). */
    private RecyclerView links(int tab) throws Exception {
        container();
        final TabLayout tabs = home.getTabLayout();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Index 3 is used only after all four tabs exist, so getTabAt cannot return null.
                return tabs.getTabCount() == 4;
            }
        });
        tabs.getTabAt(3).select();
        final SharedFragment[] found = new SharedFragment[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // container() is called again on each poll because it waits internally, and the
                // SharedFragment is a child of that container.
                for (Fragment f : container().getChildFragmentManager().getFragments())
                    if (f instanceof SharedFragment && f.getView() != null)
                        found[0] = (SharedFragment) f;
                return found[0] != null;
            }
        });
        View view = found[0].getView();
        ((TabLayout) view.findViewById(R.id.shared_items_tab)).getTabAt(tab).select();
        final RecyclerView list = view.findViewById(R.id.shared_items_list);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least one row, so the caller sees loaded data and not an empty
                // list.
                return rows(list) > 0;
            }
        });
        return list;
    }

    /**
     * Counts only laid-out children that have a name label, so rows off screen and rows without
     * that label are left out.
     */
    private static int rows(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.shared_item_name) != null)
                n++;
        return n;
    }

    /**
     * Each poll where the name is not found scrolls down by half the height plus one. The extra
     * pixel makes sure a zero-height list still moves. It only ever scrolls down, so the row must
     * not lie above the current position.
     */
    private static View rowNamed(final RecyclerView list, final String name) throws Exception {
        final View[] row = new View[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView label = list.getChildAt(i).findViewById(R.id.shared_item_name);
                    if (label != null && name.equals(label.getText().toString()))
                        row[0] = list.getChildAt(i);
                }
                if (row[0] == null)
                    list.scrollBy(0, list.getHeight() / 2 + 1);
                return row[0] != null;
            }
        });
        return row[0];
    }

    /** Taps the row, waits for its details and presses the dialog's open button. */
    private static void openFromList(RecyclerView list, String name) throws Exception {
        rowNamed(list, name).performClick();
        final MaterialDialog details = (MaterialDialog) ShadowDialog.getLatestDialog();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.getCustomView().findViewById(R.id.link_details_link_value).isShown();
            }
        });
        details.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Accepts the newest dialog only while it is showing and its custom view holds the password
     * field. This tells it apart from the details dialog.
     */
    private static MaterialDialog passwordDialog() throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getCustomView() != null
                        && ((MaterialDialog) d).getCustomView().findViewById(R.id.tiet_link_password) != null;
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The positive button must be enabled before typing, so a click made while a previous check is
     * still running is not lost.
     */
    private static void typePassword(String password) throws Exception {
        final MaterialDialog dialog = passwordDialog();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.getActionButton(DialogAction.POSITIVE).isEnabled();
            }
        });
        ((EditText) dialog.getCustomView().findViewById(R.id.tiet_link_password)).setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Only the newest dialog is checked, and only while it is showing.
     */
    private static void waitForDialogTitled(final String title) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof MaterialDialog && d.isShowing()
                        && title.equals(((MaterialDialog) d).getTitleView().getText().toString());
            }
        });
    }

    /**
     * A disabled field or text without "http" means a request is still pending.
     */
    private static void waitForLink(final EditText linkText) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return linkText.isEnabled() && linkText.getText().toString().startsWith("http");
            }
        });
    }

    /** Opens the options of the row with the name. */
    private static void options(final RecyclerView list, final String name) throws Exception {
        final View[] button = new View[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView label = list.getChildAt(i).findViewById(R.id.label_file_folder_name);
                    if (label != null && name.equals(label.getText().toString()))
                        button[0] = list.getChildAt(i).findViewById(R.id.file_folder_options);
                }
                return button[0] != null;
            }
        });
        button[0].performClick();
    }

    /**
     * Takes the newest showing dialog's decor view. It is accepted only once the link option text
     * is inside it, so an earlier dialog is not mistaken for the sheet.
     */
    private View optionSheet() throws Exception {
        final View[] found = new View[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing())
                    found[0] = d.getWindow().getDecorView();
                return found[0] != null && find(found[0], home.getString(R.string.GeneratePublicLink)) != null;
            }
        });
        return found[0];
    }

    /** Clicks the clickable parent of the text. */
    private static void tapText(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first, matching the whole text exactly, and returning the first match in child order
     * or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /**
     * Throws if the id is absent or is not a TextView, which fails the calling test at that point.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The wanted fragment is a child of a resumed PreviewContainerFragment, held in
     * preview_frag_base. It counts only once it has a view.
     */
    private static <T extends Fragment> T child(final AdvancedPreviewActivity preview, final Class<T> type)
            throws Exception {
        final Fragment[] found = new Fragment[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : preview.getSupportFragmentManager().getFragments())
                    if (f instanceof PreviewContainerFragment && f.isResumed()) {
                        Fragment c = f.getChildFragmentManager().findFragmentById(R.id.preview_frag_base);
                        if (type.isInstance(c) && c.getView() != null)
                            found[0] = c;
                    }
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    /** The user's sent link to the named resource as the server holds it. */
    private JsonObject sentLink(String user, String name) throws Exception {
        String base = Device.url(server) + "server/user/api/v7/";
        HttpURLConnection login = (HttpURLConnection) new URL(base + "auth/login.json?loginName=" + user
                + "&password=" + user + "-pass").openConnection();
        login.setRequestMethod("POST");
        // Only the name=value part before the first ';' of Set-Cookie is passed on; its attributes
        // are dropped.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection list = (HttpURLConnection) new URL(base + "share/sentLinks/list.json").openConnection();
        list.setRequestProperty("Cookie", cookie);
        // The reply is read as UTF-8, and links are searched under Body.Items. The first link
        // whose resourceName matches is returned, and no match fails the test.
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(list.getInputStream(), "UTF-8")).getAsJsonObject();
        for (JsonElement e : reply.getAsJsonObject("Body").getAsJsonArray("Items"))
            if (name.equals(e.getAsJsonObject().get("resourceName").getAsString()))
                return e.getAsJsonObject();
        throw new AssertionError("no link to " + name);
    }
}
