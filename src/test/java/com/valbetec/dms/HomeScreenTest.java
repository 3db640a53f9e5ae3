/*
 * Signs in against a local DmsServer that setUp starts for each test, then drives the home screen
 * only through its views: the navigation drawer, the dashboard tiles, the paged project list, the
 * department list and the toolbar search. Each test enters through home(), which wipes the app's
 * preferences and the container stack before signing in, so an earlier sign-in or shown container
 * cannot carry over. The helpers find rows by view id and shown text among a container's laid-out
 * children. Because lists and fragments load asynchronously, every check first polls with
 * Device.waitFor until the expected fragment type or row count appears.
 */
package com.valbetec.dms;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.dms.view.fragments.FileFolderFragment;
import com.valbetec.dms.view.fragments.GenericListFragment;
import com.valbetec.dms.view.fragments.HomeFragment;
import com.valbetec.dms.view.misc.ViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import dmsserver.DmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer and dashboard, the lists of projects and departments, search. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * A new server per test; created in setUp and stopped in tearDown, so no test sees another
     * test's changes on the server side.
     */
    private DmsServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        // The shown container is static state, so it is reset here as well as in home().
        ViewHelper.resetContainerStack();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in from a fresh device and returns the home screen. */
    private Activity home(String login, String password) throws Exception {
        // Clearing the "ValbeTec" preferences with a synchronous commit makes every sign-in start
        // like a fresh install. This matters when one test signs in twice, as the first test does
        // for its second user.
        RuntimeEnvironment.getApplication().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE)
                .edit().clear().commit();
        ViewHelper.resetContainerStack();
        // The returned Activity is what every helper below takes as its root.
        return Device.signIn(server, login, password);
    }

    /** The texts of the views with this id in the laid-out children of the container. */
    private static List<String> texts(ViewGroup container, int id) {
        List<String> out = new ArrayList<>();
        // Only children that are laid out are visited. For a RecyclerView that means the rows
        // bound on screen now, not every item in the adapter.
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView label = container.getChildAt(i).findViewById(id);
            // Hidden labels are skipped, so a drawer item or tile that exists but is not visible
            // to this user is left out of the list the tests compare.
            if (label != null && label.getVisibility() == View.VISIBLE)
                out.add(label.getText().toString());
        }
        return out;
    }

    /** Clicks the child of the container whose view with this id shows the text. */
    private static void tap(ViewGroup container, int id, String text) {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView label = container.getChildAt(i).findViewById(id);
            // contentEquals compares with the label's CharSequence directly, so styled text
            // matches on its characters alone. Only the first matching child is clicked.
            if (label != null && text.contentEquals(label.getText())) {
                container.getChildAt(i).performClick();
                return;
            }
        }
        // The error names the missing text. Rows that are not laid out cannot match, so the caller
        // must scroll them into view first.
        throw new AssertionError("nothing shows " + text);
    }

    private static ViewGroup drawer(Activity home) {
        return home.findViewById(R.id.material_drawer_recycler_view);
    }

    private static ViewGroup tiles(Activity home) throws Exception {
        // Waiting for HomeFragment first means the grid is looked up only once the dashboard is
        // the shown fragment. Tests also call tiles(home) after Back purely to wait for that
        // return.
        waitFor(home, HomeFragment.class);
        return home.findViewById(R.id.dashboard_grid);
    }

    private static String title(Activity home) {
        // String.valueOf turns a missing title into "null" instead of throwing, so the assertion
        // fails with a readable message.
        return String.valueOf(((Toolbar) home.findViewById(R.id.home_screen_toolbar)).getTitle());
    }

    /** Waits until the container shows a fragment of this type. */
    private static void waitFor(final Activity home, final Class<?> type) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: a fragment of the type sits in the base container, and that
                // container is on screen. A matching fragment inside a hidden container does not
                // count.
                return type.isInstance(((FragmentActivity) home).getSupportFragmentManager()
                        .findFragmentById(R.id.home_screen_base_lay)) && home.findViewById(R.id.home_screen_base_lay).isShown();
            }
        });
    }

    /** The list on screen once it holds this many rows (a loading row counts as one). */
    private static RecyclerView list(final Activity home, final int rows) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = home.findViewById(R.id.list_recycler_view);
                // The adapter count must equal rows exactly, and at least one child must be laid
                // out, so the list is both loaded and drawn. Example: a first page of 20 projects
                // plus the row that loads more gives 21.
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                        && list.getChildCount() > 0;
            }
        });
        // Looked up again because the callable can only answer true or false.
        return home.findViewById(R.id.list_recycler_view);
    }

    /**
     * The tall h1024dp screen gives every drawer item and tile room to be laid out, so texts()
     * sees all of them.
     */
    @Test
    @Config(qualifiers = "h1024dp")
    public void drawerAndTilesFollowTheUsersFlagsAndBackLeavesInSteps() throws Exception {
        final Activity home = home("alice", "alice-pass");
        assertEquals("Valbe Demo", title(home));
        assertEquals("Alice Admin", ((TextView) home.findViewById(R.id.material_drawer_account_header_name)).getText().toString());
        assertEquals("alice@example.com", ((TextView) home.findViewById(R.id.material_drawer_account_header_email)).getText().toString());
        // The header image arrives asynchronously; it counts as loaded only once a BitmapDrawable
        // is set.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) home.findViewById(R.id.material_drawer_account_header_current)).getDrawable() instanceof BitmapDrawable;
            }
        });
        // With all of this user's flags on, every section appears, in the drawer's own order and
        // ending with Log out.
        assertEquals(Arrays.asList("Home", "My Files", "Departments", "Projects", "Partner Space", "Share Center",
                "Workflow", "Uploads", "Offline", "Log out"), texts(drawer(home), R.id.material_drawer_name));
        assertEquals(Arrays.asList("My Files", "Departments", "Projects", "Partner Space", "Share Center", "Workflow"),
                texts(tiles(home), R.id.label_dashboard_grid));

        // A tile, then Back to the dashboard; a drawer item, then Back; then press again; then leave.
        tap(tiles(home), R.id.label_dashboard_grid, "Projects");
        // A tile and a drawer item both open the same GenericListFragment; only the toolbar title
        // tells them apart.
        waitFor(home, GenericListFragment.class);
        assertEquals("Projects", title(home));
        home.onBackPressed();
        tiles(home);
        assertEquals("Valbe Demo", title(home));
        tap(drawer(home), R.id.material_drawer_name, "Partner Space");
        waitFor(home, GenericListFragment.class);
        assertEquals("Partner Space", title(home));
        home.onBackPressed();
        tiles(home);
        // Earlier toasts are cleared so that the toast checked next can only come from this Back
        // press.
        ShadowToast.reset();
        // The first Back on the dashboard only warns and keeps the activity. The second Back
        // finishes it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // Signing in again on the same server. This user's flags remove four sections from both
        // the drawer and the tiles, and Home, Uploads, Offline and Log out stay in the drawer.
        Activity bobsHome = home("bob", "bob-pass");
        assertEquals(Arrays.asList("Home", "My Files", "Workflow", "Uploads", "Offline", "Log out"),
                texts(drawer(bobsHome), R.id.material_drawer_name));
        assertEquals(Arrays.asList("My Files", "Workflow"), texts(tiles(bobsHome), R.id.label_dashboard_grid));
    }

    /**
     * Runs at the default screen height, unlike the drawer test.
     */
    @Test
    public void projectsComeTwentyAPageAndOpenTheirFiles() throws Exception {
        final Activity home = home("alice", "alice-pass");
        tap(tiles(home), R.id.label_dashboard_grid, "Projects");
        // 20 rows and the row that loads more.
        RecyclerView list = list(home, 21);
        // The first laid-out child is the first row, because the list has not been scrolled yet.
        View first = list.getChildAt(0);
        assertEquals("Airport Terminal", ((TextView) first.findViewById(R.id.label_project_name)).getText().toString());
        assertEquals("Owner: Bob Builder", ((TextView) first.findViewById(R.id.label_project_owner)).getText().toString());
        assertEquals("Ends on 28-Jul-2025", ((TextView) first.findViewById(R.id.label_project_end_date)).getText().toString());
        assertEquals("Active", ((TextView) first.findViewById(R.id.label_project_status)).getText().toString());

        // Offline, the next page fails and offers Try again; tapped twice, it still comes once.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app sees itself offline, so the next page request fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Position 20 is the loading row. Scrolling it into view asks for the next page.
        list.scrollToPosition(20);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The snackbar action is the Try again button. Its presence shows that the failed
                // page was reported.
                return home.findViewById(com.google.android.material.R.id.snackbar_action) != null;
            }
        });
        // The connection is back before the retry, so the retry itself can succeed.
        shadowOf(cm).setActiveNetworkInfo(network);
        View retry = home.findViewById(com.google.android.material.R.id.snackbar_action);
        // Both clicks go to the same button. The next check demands exactly 25 items, so a page
        // fetched twice would not pass.
        retry.performClick();
        retry.performClick();
        list = list(home, 25);
        // Back at the top, the list is waited for again so that the laid-out children include the
        // rows that tap() searches.
        list.scrollToPosition(0);
        list = list(home, 25);
        tap(list, R.id.label_project_name, "City Library");
        // the list, still moving under the finger, lays out rows while the files open
        list.scrollBy(0, 300);
        // The second page is not checked again here; only the opened folder's two entries are.
        waitFor(home, FileFolderFragment.class);
        // The opened project shows one folder and one file, in that order.
        assertEquals(Arrays.asList("Plans", "budget.xlsx"), texts(list(home, 2), R.id.label_file_folder_name));

        // Back to the list, to the dashboard, then the partner projects.
        home.onBackPressed();
        waitFor(home, GenericListFragment.class);
        home.onBackPressed();
        tap(tiles(home), R.id.label_dashboard_grid, "Partner Space");
        waitFor(home, GenericListFragment.class);
        // Partner projects come in a separate list with only two rows, so there is no row that
        // loads more.
        assertEquals(Arrays.asList("Partner Portal", "Supplier Exchange"), texts(list(home, 2), R.id.label_project_name));
    }

    /**
     * The tall screen keeps Departments laid out in the drawer so that tap() can find it.
     */
    @Test
    @Config(qualifiers = "h1024dp")
    public void departmentsAreListedForAUserWithADepartment() throws Exception {
        Activity home = home("alice", "alice-pass");
        tap(drawer(home), R.id.material_drawer_name, "Departments");
        waitFor(home, GenericListFragment.class);
        assertEquals("Departments", title(home));
        // Department rows use their own label id, which texts() reads.
        assertEquals(Arrays.asList("Engineering", "Finance"), texts(list(home, 2), R.id.label_department_name));
    }

    /**
     * Search runs over the first page of projects, then must give back the full list.
     */
    @Test
    public void searchShowsTheMatchesAndClosingRestoresTheList() throws Exception {
        Activity home = home("alice", "alice-pass");
        tap(tiles(home), R.id.label_dashboard_grid, "Projects");
        list(home, 21);

        Toolbar toolbar = home.findViewById(R.id.home_screen_toolbar);
        // The search action exists only while a list is shown, which is why the project list is
        // opened first.
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).isVisible());
        // performIdentifierAction fires the menu item as if it were tapped, which expands the
        // search view.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        // The search view nests its EditText, so searchField() looks for it recursively.
        EditText field = searchField((ViewGroup) home.findViewById(R.id.search_view));
        assertTrue(field.isShown());
        field.setText("bridge");
        // Sending IME_ACTION_SEARCH submits the query the same way the keyboard's search key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Three matches fit in one page, so there is no loading row and the count is exactly 3.
        assertEquals(Arrays.asList("Harbour Bridge", "North Bridge Repair", "Old Town Bridge"),
                texts(list(home, 3), R.id.label_project_name));

        // Back closes the search, and the whole list comes back.
        home.onBackPressed();
        // The same field object is checked after Back. Once the search closes, it is no longer
        // shown.
        assertFalse(field.isShown());
        // 21 again means the first page plus the loading row is back, not the search results.
        assertEquals("Airport Terminal", texts(list(home, 21), R.id.label_project_name).get(0));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none. A nested match is searched for twice: once to test it and once to return it.
     */
    private static EditText searchField(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText)
                return (EditText) child;
            if (child instanceof ViewGroup && searchField((ViewGroup) child) != null)
                return searchField((ViewGroup) child);
        }
        return null;
    }
}
