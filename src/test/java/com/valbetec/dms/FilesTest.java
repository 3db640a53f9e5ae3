/*
 * End-to-end Robolectric tests of the file screens, signed in as one user against a local server
 * seeded from its data file. Steps click views by their visible text: openTile, open, tap, option
 * and enter. Checks then wait on what the screen shows with waitForRows, waitToast and waitShown
 * while the main looper runs, since server replies arrive asynchronously. container, page and list
 * find the fragment, page and RecyclerView shown now. rows and row read only the rows the
 * RecyclerView has laid out, which the tall screen qualifier makes room for. Failed waits are
 * rethrown with the rows, screen and latest toast.
 */
package com.valbetec.dms;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.CheckBox;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.view.AdvancedPreviewActivity;
import com.valbetec.dms.view.HomeScreenActivity;
import com.valbetec.dms.view.fragments.FileFolderFragment;
import com.valbetec.dms.view.fragments.FileFolderListFragment;
import com.valbetec.dms.view.fragments.HomeFragment;
import com.valbetec.dms.view.misc.ViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import dmsserver.DmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Folders and files of a project and of My Files, from the home screen: browse,
 * search, create, rename, delete, the recycle bin, properties and favourites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FilesTest {
    /**
     * Tab positions of the home screen's tab layout, as used by tab().
     */
    private static final int FILES = 0, FAVOURITES = 1, BIN = 2;

    private DmsServer server;
    /**
     * The screen that sign-in opens, cast to the home screen.
     */
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        // A new process starts with no container shown.
        ViewHelper.resetContainerStack();
        // Started before sign-in, since startServer clears the statics that the screens signIn
        // builds will fill.
        server = Device.startServer();
        home = (HomeScreenActivity) Device.signIn(server, "alice", "alice-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void browseFoldersPageByPageAndBack() throws Exception {
        openProject("Harbour Bridge");
        // Read without waiting, since openProject already waited for the list. Folders come before
        // files, each sorted by name.
        assertEquals(Arrays.asList("Drawings", "Reports", "bundle.zip", "logo.png", "readme.txt", "survey.dwg"), rows());
        tap("Reports");
        waitForRows("inspection.pdf", "notes.txt", "summary.docx");
        // Back goes up one folder inside the same page, and the parent is listed again.
        home.onBackPressed();
        waitForRows("Drawings", "Reports", "bundle.zip", "logo.png", "readme.txt", "survey.dwg");

        // A department and the Share Center list their folders the same way.
        open(home.getString(R.string.app_department), "Engineering");
        waitForRows("Standards", "org-chart.png");
        tap("Standards");
        waitForRows("guide.txt", "safety.pdf");
        openTile(home.getString(R.string.app_sharecenter));
        waitForRows("Public", "events.csv");
        tap("Public");
        waitForRows("brochure.pdf", "company-logo.png", "welcome.txt");

        // My Files: 25 photos come 20 a page; Back returns to the parent with its list.
        openTile(home.getString(R.string.app_myfiles));
        waitForRows("Gallery", "Personal", "avatar.jpg", "welcome.txt");
        tap("Gallery");
        waitForRow("photo-01.png");
        // The first page holds 20 of the 25 photos.
        assertEquals(20, page().getList().size());
        // Scrolling to the last row loads the next page; the wait ends once the list holds all 25.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page().getList().size() == 25;
            }
        });
        // Index 24 is the last photo; scrolling there lays its row out so row() can find it.
        list().scrollToPosition(24);
        waitForRow("photo-25.png");
        home.onBackPressed();
        waitForRows("Gallery", "Personal", "avatar.jpg", "welcome.txt");
        // A server that stops answering: the list tells so, with Try again.
        server.stop();
        // Refreshing with the server stopped makes the listing fail, which shows the snackbar.
        refresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(com.google.android.material.R.id.snackbar_text) != null;
            }
        });
        TextView text = home.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(home.getString(R.string.failed_to_connect), text.getText().toString());

        // Back at the root leaves the container.
        home.onBackPressed();
        idle();
        // After Back at the root, the home tiles are shown again.
        assertTrue(container() instanceof HomeFragment);
    }

    @Test
    public void searchFindsMatchesAndOpensOne() throws Exception {
        openProject("Harbour Bridge");
        search("txt");
        // Matches come from more than one folder: notes.txt from Reports and readme.txt from the
        // project root.
        waitForRows("notes.txt", "readme.txt");
        tap("notes.txt");
        Intent preview = startedPreview();
        // The preview receives the tapped file as the serializable extra "fileFolder".
        assertEquals("notes.txt", ((FileFolder) preview.getSerializableExtra("fileFolder")).getName());

        openTile(home.getString(R.string.app_myfiles));
        search("photo-2");
        // "photo-2" matches photo-20 to photo-25, six results.
        waitForRows("photo-20.png", "photo-21.png", "photo-22.png", "photo-23.png", "photo-24.png", "photo-25.png");
        // Closing the search lists the folder again.
        home.getSearchView().closeSearch();
        waitForRows("Gallery", "Personal", "avatar.jpg", "welcome.txt");

        // A folder opened from the results pages through its own files.
        search("Gall");
        waitForRows("Gallery");
        tap("Gallery");
        waitForRow("photo-01.png");
        // Scrolling to the end of a folder opened from search results still loads its second page.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page().getList().size() == 25;
            }
        });
    }

    @Test
    public void createFolderChecksTheNameAndAddsIt() throws Exception {
        openProject("Harbour Bridge");
        home.getCreateFolderFab().performClick();
        MaterialDialog dialog = dialog();
        // Kept before anything is entered, so it can be checked after the server answers.
        TextView error = dialog.getCustomView().findViewById(R.id.create_rename_error_label);

        // An empty name is refused on the screen, and the dialog stays open.
        enter(dialog, "   ");
        assertEquals(home.getString(R.string.file_folder_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The server refuses an illegal name; its reason shows in the dialog.
        enter(dialog, "Site/Visits");
        waitShown(error);
        assertTrue(error.getText().toString().contains("can't contain"));

        enter(dialog, "Minutes");
        waitToast(home.getString(R.string.created_folder, "Minutes"));
        assertTrue(!dialog.isShowing());
        // The new row shows at once, before any refresh.
        assertNotNull(row("Minutes"));
        // The folder is on the server: a fresh listing has it.
        refresh();
        waitForRows("Drawings", "Minutes", "Reports", "bundle.zip", "logo.png", "readme.txt", "survey.dwg");

        // In a folder of My Files, the new folder goes into that folder.
        openTile(home.getString(R.string.app_myfiles));
        tap("Personal");
        waitForRow("backup.zip");
        home.getCreateFolderFab().performClick();
        enter(dialog(), "Receipts");
        waitToast(home.getString(R.string.created_folder, "Receipts"));
        home.onBackPressed();
        waitForRows("Gallery", "Personal", "avatar.jpg", "welcome.txt");
        tap("Personal");
        waitForRow("Receipts");
        // The new folder is listed first, ahead of the other folder and the files.
        assertEquals("Receipts", rows().get(0));
    }

    @Test
    public void renameFileAndFolder() throws Exception {
        openProject("Harbour Bridge");
        // The same name is refused with no request; a file's name is offered without its extension.
        option("readme.txt", R.string.rename);
        MaterialDialog dialog = dialog();
        EditText name = dialog.getCustomView().findViewById(R.id.et_file_folder_name);
        // The field shows the name without ".txt".
        assertEquals("readme", name.getText().toString());
        // Confirming the unchanged name gives a toast and sends no request.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(home.getString(R.string.same_new_old_name), ShadowToast.getTextOfLatestToast());
        enter(dialog, "overview");
        // The extension is added back: "overview" becomes "overview.txt".
        waitToast(home.getString(R.string.renamed_filefolder, "overview.txt"));
        assertNotNull(row("overview.txt"));

        option("Drawings", R.string.rename);
        dialog = dialog();
        // Folders get the same unchanged-name check.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(home.getString(R.string.same_new_old_name), ShadowToast.getTextOfLatestToast());
        enter(dialog, "Sketches");
        waitToast(home.getString(R.string.renamed_filefolder, "Sketches"));
        // The server keeps the new names.
        refresh();
        waitForRows("Reports", "Sketches", "bundle.zip", "logo.png", "overview.txt", "survey.dwg");

        openTile(home.getString(R.string.app_myfiles));
        option("welcome.txt", R.string.rename);
        enter(dialog(), "hello");
        waitToast(home.getString(R.string.renamed_filefolder, "hello.txt"));
        refresh();
        waitForRows("Gallery", "Personal", "avatar.jpg", "hello.txt");

        // The Share Center renames a file through its own endpoint.
        openTile(home.getString(R.string.app_sharecenter));
        option("events.csv", R.string.rename);
        enter(dialog(), "calendar");
        // ".csv" is kept as the extension, just as ".txt" was above.
        waitToast(home.getString(R.string.renamed_filefolder, "calendar.csv"));
        refresh();
        waitForRows("Public", "calendar.csv");
    }

    @Test
    public void deleteToTheBinAndPermanently() throws Exception {
        openProject("Harbour Bridge");
        option("logo.png", R.string.delete);
        MaterialDialog dialog = dialog();
        // With the permanent box left unchecked, the file goes to the bin.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitToast(home.getString(R.string.deleted_filefolder, "logo.png"));
        // The row is gone as soon as the toast shows, without a refresh.
        assertNull(row("logo.png"));

        option("Drawings", R.string.delete);
        dialog = dialog();
        ((CheckBox) dialog.getCustomView().findViewById(R.id.checkbox_permanent_delete)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitToast(home.getString(R.string.deleted_filefolder, "Drawings"));
        waitForRows("Reports", "bundle.zip", "readme.txt", "survey.dwg");

        // Only the file moved to the bin is there.
        tab(BIN);
        waitForRows("logo.png");

        openTile(home.getString(R.string.app_myfiles));
        option("avatar.jpg", R.string.delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitToast(home.getString(R.string.deleted_filefolder, "avatar.jpg"));
        waitForRows("Gallery", "Personal", "welcome.txt");
        tab(BIN);
        waitForRows("avatar.jpg");
        // options tapped while the list is redrawn, before its rows have positions, do nothing
        list().getAdapter().notifyDataSetChanged();
        // No assertion follows: the test passes as long as this click throws nothing.
        row("avatar.jpg").findViewById(R.id.file_folder_options).performClick();
    }

    @Test
    public void recycleBinRestoresDeletesAndEmpties() throws Exception {
        openProject("Harbour Bridge");
        // Each deletion waits for its toast before the next one starts, so the requests do not
        // overlap.
        for (String item : new String[]{"readme.txt", "bundle.zip", "Drawings"}) {
            option(item, R.string.delete);
            dialog().getActionButton(DialogAction.POSITIVE).performClick();
            waitToast(home.getString(R.string.deleted_filefolder, item));
        }
        tab(BIN);
        waitForRows("Drawings", "bundle.zip", "readme.txt");
        TextView date = row("readme.txt").findViewById(R.id.label_file_folder_date);
        // Rows in the bin show when the item was deleted instead of their usual date.
        assertTrue(date.getText().toString().startsWith("Deleted on "));

        option("readme.txt", R.string.restore);
        waitToast(home.getString(R.string.restored_filefolder, "readme.txt"));
        waitForRows("Drawings", "bundle.zip");
        option("bundle.zip", R.string.DeletePermanently);
        MaterialDialog dialog = dialog();
        // In the bin the permanent-delete checkbox row is hidden.
        assertEquals(View.GONE, dialog.getCustomView().findViewById(R.id.checkbox_lay).getVisibility());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitToast(home.getString(R.string.deleted_filefolder, "bundle.zip"));
        waitForRows("Drawings");

        // Empty bin asks for confirmation first; only the positive button empties it.
        home.getEmptyBinFab().performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitToast(home.getString(R.string.emptied_bin));
        final TextView none = page().getView().findViewById(R.id.tv_no_item_available);
        // The empty-list label shows once the bin is empty.
        waitShown(none);
        assertEquals(0, rows().size());

        // The restored file is back in its folder; the rest is gone.
        tab(FILES);
        refresh();
        // Only the restored file has come back; Drawings and bundle.zip stay gone.
        waitForRows("Reports", "logo.png", "readme.txt", "survey.dwg");

        openTile(home.getString(R.string.app_myfiles));
        option("welcome.txt", R.string.delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitToast(home.getString(R.string.deleted_filefolder, "welcome.txt"));
        tab(BIN);
        waitForRows("welcome.txt");
        option("welcome.txt", R.string.restore);
        waitToast(home.getString(R.string.restored_filefolder, "welcome.txt"));
        tab(FILES);
        refresh();
        waitForRows("Gallery", "Personal", "avatar.jpg", "welcome.txt");
    }

    @Test
    public void propertiesAndMetaProperties() throws Exception {
        openProject("Harbour Bridge");
        tap("Reports");
        waitForRows("inspection.pdf", "notes.txt", "summary.docx");
        option("inspection.pdf", R.string.properties);
        // Waits until the properties dialog shows at least 6 rows; the checks below look at only
        // some of them.
        List<String> shown = properties(dialog(), 6);
        assertTrue(shown.toString(), shown.contains("Location: Projects/Harbour Bridge/Reports/inspection.pdf"));
        assertTrue(shown.toString(), shown.contains("Created by: Bob Builder"));
        assertTrue(shown.toString(), shown.contains("Contents: 3 pages"));
        assertTrue(shown.toString(), shown.contains("Version: 1"));
        pressOk();

        option("inspection.pdf", R.string.metaproperties);
        shown = properties(dialog(), 5);
        // Meta properties are compared in full and in order.
        assertEquals(Arrays.asList("Meta Group: Technical", "Meta Class: Engineering Document",
                "Document number: HB-INS-007", "Discipline: Structural", "Status: Approved"), shown);
        pressOk();

        home.onBackPressed();
        waitForRows("Drawings", "Reports", "bundle.zip", "logo.png", "readme.txt", "survey.dwg");
        option("Reports", R.string.properties);
        shown = properties(dialog(), 5);
        assertTrue(shown.toString(), shown.contains("Location: Projects/Harbour Bridge/Reports"));
        // A folder's contents are counted as files and folders.
        assertTrue(shown.toString(), shown.contains("Contents: 3 files, 0 folders"));
        pressOk();

        openTile(home.getString(R.string.app_myfiles));
        option("Personal", R.string.properties);
        shown = properties(dialog(), 5);
        assertTrue(shown.toString(), shown.contains("Location: My Files/Personal"));
        assertTrue(shown.toString(), shown.contains("Contents: 6 files, 0 folders"));
    }

    @Test
    public void favouritesAddRemoveAndBrowse() throws Exception {
        openProject("Harbour Bridge");
        option("Reports", R.string.AddToFavorites);
        waitToast(home.getString(R.string.fav_add_message, "Reports"));

        tab(FAVOURITES);
        // readme.txt shows without being added in this test, so it is starred in the server's
        // data.
        waitForRows("Reports", "readme.txt");
        // Into a starred folder and Back to the starred items.
        tap("Reports");
        waitForRows("inspection.pdf", "notes.txt", "summary.docx");
        home.onBackPressed();
        waitForRows("Reports", "readme.txt");
        // A fresh listing keeps the same starred items.
        refresh();
        waitForRows("Reports", "readme.txt");

        option("readme.txt", R.string.RemoveFromFavorites);
        waitToast(home.getString(R.string.fav_remove_message, "readme.txt"));
        waitForRows("Reports");
        // The files tab shows the stars as they now are.
        tab(FILES);
        // Refreshed, so the list shows readme.txt's star removed and it can be added again.
        refresh();
        waitForRows("Drawings", "Reports", "bundle.zip", "logo.png", "readme.txt", "survey.dwg");
        option("readme.txt", R.string.AddToFavorites);
        waitToast(home.getString(R.string.fav_add_message, "readme.txt"));

        openTile(home.getString(R.string.app_myfiles));
        option("welcome.txt", R.string.AddToFavorites);
        waitToast(home.getString(R.string.fav_add_message, "welcome.txt"));
        option("Gallery", R.string.AddToFavorites);
        waitToast(home.getString(R.string.fav_add_message, "Gallery"));
        tab(FAVOURITES);
        waitForRows("Gallery", "welcome.txt");
    }

    // ---- the user's steps ----

    /** Home tile Projects, then the project's row. */
    private void openProject(String project) throws Exception {
        open(home.getString(R.string.app_projects), project);
    }

    /** A home tile with a list (projects, departments), then the list's row. */
    private void open(String tile, final String project) throws Exception {
        openTile(tile);
        // The tile's fragment view is kept and searched for the row while the list loads.
        final View projects = container().getView();
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return find(projects, project) != null;
                }
            });
        } catch (AssertionError e) {
            // On failure, the texts the fragment shows are listed instead of the bare timeout.
            throw new AssertionError(container() + " shows " + texts(projects, new ArrayList<String>()));
        }
        click(projects, project);
        waitForList();
    }

    /** Back to the home screen's tiles, then the tile. */
    private void openTile(String tile) throws Exception {
        // At most 6 Backs to reach the tiles; if they are still not shown, the click below fails.
        for (int i = 0; i < 6 && !(container() instanceof HomeFragment); i++) {
            home.onBackPressed();
            idle();
        }
        click(container().getView(), tile);
        idle();
        // Only file screens have a listing to wait for; tiles with a plain list do not.
        if (container() instanceof FileFolderFragment)
            waitForList();
    }

    private void search(String query) throws Exception {
        Toolbar toolbar = home.findViewById(R.id.home_screen_toolbar);
        // Opens the search through its menu action, as tapping the icon would.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        // The search view's first EditText is taken as its query field.
        EditText field = (EditText) find(home.getSearchView(), EditText.class);
        field.setText(query);
        // The keyboard's search action submits the query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private void tab(int index) throws Exception {
        home.getTabLayout().getTabAt(index).select();
        idle();
        // The newly selected tab loads its own list, so this waits for it.
        waitForList();
    }

    /** Pull to refresh: the list's swipe calls its refresh listener. */
    private void refresh() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page().getView())).onRefresh();
        waitForList();
    }

    private void tap(String name) {
        row(name).performClick();
        idle();
    }

    /** The row's options button, then the option. */
    private void option(String name, int option) {
        // The options button opens a dialog, and the option is then clicked by its text in that
        // latest dialog.
        row(name).findViewById(R.id.file_folder_options).performClick();
        idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(option));
        idle();
    }

    private void enter(MaterialDialog dialog, String text) {
        ((EditText) dialog.getCustomView().findViewById(R.id.et_file_folder_name)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private void pressOk() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    // ---- what the user reads ----

    private Fragment container() {
        // Whatever fragment fills the home screen's base layout: the tiles or a file screen.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_screen_base_lay);
    }

    private FileFolderListFragment page() {
        // Throws when the container is not a file screen; waitFor relies on that to describe the
        // screen instead.
        return ((FileFolderFragment) container()).getCurrentFragment();
    }

    private RecyclerView list() {
        return page().getView().findViewById(R.id.list_recycler_view);
    }

    /** Names of the rows on the screen, top to bottom. */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        RecyclerView l = list();
        // Only laid-out children count, not every item the adapter holds.
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView name = l.getChildAt(i).findViewById(R.id.label_file_folder_name);
            // Children without a name label are skipped.
            if (name != null)
                names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Returns the first laid-out row with this exact name, or null.
     */
    private View row(String name) {
        RecyclerView l = list();
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView label = l.getChildAt(i).findViewById(R.id.label_file_folder_name);
            if (label != null && label.getText().toString().equals(name))
                return l.getChildAt(i);
        }
        return null;
    }

    private static MaterialDialog dialog() {
        // Running the looper first lets a dialog opened by a posted task become the latest one.
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** "Heading: value" of each row of a properties dialog, once it has this many. */
    private List<String> properties(final MaterialDialog dialog, final int count) throws Exception {
        // The custom view's direct children are the property rows.
        final ViewGroup rows = (ViewGroup) dialog.getCustomView();
        final List<String> shown = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Cleared on every poll, so the list holds only the latest reading.
                shown.clear();
                for (int i = 0; i < rows.getChildCount(); i++) {
                    TextView heading = rows.getChildAt(i).findViewById(R.id.property_heading_label);
                    TextView value = rows.getChildAt(i).findViewById(R.id.property_subheading_label);
                    if (heading != null && value != null)
                        shown.add(heading.getText() + ": " + value.getText());
                }
                return shown.size() >= count;
            }
        });
        return shown;
    }

    private Intent startedPreview() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(home).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // Only a preview activity is accepted as the started screen.
        assertEquals(AdvancedPreviewActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    // ---- waiting ----

    /** Device.waitFor, telling on failure what the screen shows. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        try {
            Device.waitFor(condition);
        } catch (AssertionError e) {
            String shown;
            try {
                // On a screen that is not a file list, page() throws, and the current container is
                // reported instead.
                shown = "rows " + rows() + " of " + page().getList().size();
            } catch (RuntimeException notAList) {
                shown = "screen " + container();
            }
            throw new AssertionError(shown + ", toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock as Device.waitFor does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Until the list has loaded (its progress put away). */
    private void waitForList() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before its fragment and view exist the page is not ready; once loaded, the
                // progress view is put away.
                return page() != null && page().getView() != null
                        && page().getView().findViewById(R.id.listing_progress).getVisibility() != View.VISIBLE;
            }
        });
    }

    /** Until the screen's rows are these. */
    private void waitForRows(final String... names) throws Exception {
        final List<String> expected = Arrays.asList(names);
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The rows must match exactly and in order; one row more or less keeps
                    // waiting.
                    return rows().equals(expected);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("rows " + rows() + ", expected " + expected);
        }
    }

    private void waitForRow(final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(name) != null;
            }
        });
    }

    private void waitToast(final String text) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Compares with the latest toast only, so an earlier toast with this text does
                    // not count.
                    return text.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast() + ", expected " + text);
        }
    }

    private void waitShown(final View view) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    // ---- views ----

    /** Clicks the nearest clickable view around the text. */
    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no " + text + " on the screen", v);
        // Goes up from the text to the first ancestor that has a click listener, as when a row's
        // label is tapped.
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        // Only shown views match, so hidden copies of the same text are passed over.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static List<String> texts(View v, List<String> out) {
        // Collects shown texts depth-first, for failure messages.
        if (v instanceof TextView && v.isShown())
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Returns the first view of the type, searching depth-first.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
