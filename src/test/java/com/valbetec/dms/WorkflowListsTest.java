package com.valbetec.dms;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valbetec.dms.view.AvailableWorkflowsActivity;
import com.valbetec.dms.view.InitiateWorkflowActivity;
import com.valbetec.dms.view.misc.ViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import dmsserver.DmsServer;
import it.sephiroth.android.library.bottomnavigation.BottomNavigation;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The workflow lists, and the workflows that can be started. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowListsTest {
    private DmsServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        // a fresh process: the home screen's container state starts afresh
        ViewHelper.CURRENT_CONTAINER = ViewHelper.GARBAGE;
        ViewHelper.STACK = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachListShowsItsTabsPagesSearchAndRefresh() throws Exception {
        // alice asks bob for leave 24 times: with the seeded one bob has 25 tasks in progress
        String alice = signInOverHttp("alice", "alice-pass");
        for (int n = 1; n <= 24; n++)
            startLeave(alice, String.format("Leave %02d", n));

        Activity home = Device.signIn(server, "bob", "bob-pass");
        View workflow = openWorkflow(home);

        // my tasks: 20 a page, the next page on scrolling to the end
        RecyclerView list = showing(home, R.string.wkf_tasks_in_progress_count, 25);
        assertEquals(20, rows(list).size());
        assertEquals("Leave 24", rows(list).get(0));
        scrollToEnd(list);
        waitForRows(list, 25);
        assertTrue(rows(list).contains("Leave request - Alice Admin"));

        search(home, "leave 2");
        assertEquals(Arrays.asList("Leave 24", "Leave 23", "Leave 22", "Leave 21", "Leave 20"), waitForRows(list, 5));

        tab(home, 2);
        showing(home, R.string.wkf_tasks_completed_count, 1);
        assertEquals(Arrays.asList("Office chairs"), rows(list));

        // pull to refresh shows a task started since
        tab(home, 0);
        showing(home, R.string.wkf_tasks_in_progress_count, 25);
        startLeave(alice, "Leave 25");
        refresh(home);
        showing(home, R.string.wkf_tasks_in_progress_count, 26);

        // my requests: none in progress, the completed and the cancelled one under All
        bottom(workflow, 1);
        list = showing(home, R.string.wkf_requests_in_progress_count, 0);
        assertTrue(home.findViewById(R.id.label_no_wkf_tasks).isShown());
        tab(home, 4);
        showing(home, R.string.wkf_requests_all_count, 2);
        assertEquals(Arrays.asList("Conference ticket", "Taxi to client site"), rows(list));

        // observed workflows: bob observes purchase orders and expense claims
        bottom(workflow, 2);
        list = showing(home, R.string.wkf_observing_in_progress_count, 1);
        assertEquals(Arrays.asList("Office chairs"), rows(list));
        tab(home, 3);
        showing(home, R.string.wkf_observing_cancelled_count, 1);
        assertEquals(Arrays.asList("Conference ticket"), rows(list));

        // queries: alice's question went to bob, bob's answer is his own
        bottom(workflow, 3);
        list = showing(home, R.string.wkf_queries_assigned_to_me_count, 1);
        assertEquals(Arrays.asList("Office chairs"), rows(list));
        assertEquals("Can the chairs arrive before the 31st?", text(list, 0, R.id.wkf_query_msg_label));
        tab(home, 1);
        showing(home, R.string.wkf_queries_initiated_by_me_count, 1);
        assertEquals("Yes, the supplier confirmed delivery on the 24th.", text(list, 0, R.id.wkf_query_msg_label));
    }

    @Test
    public void requestsAddButtonListsTheWorkflowsToStart() throws Exception {
        Activity home = Device.signIn(server, "alice", "alice-pass");
        View workflow = openWorkflow(home);
        // alice's side: her review of the urgent purchase order, her two requests
        RecyclerView list = showing(home, R.string.wkf_tasks_in_progress_count, 1);
        tab(home, 1);
        showing(home, R.string.wkf_tasks_urgent_count, 1);
        assertEquals(Arrays.asList("Office chairs"), rows(list));
        bottom(workflow, 1);
        list = showing(home, R.string.wkf_requests_in_progress_count, 2);
        assertEquals(Arrays.asList("Office chairs", "Leave request - Alice Admin"), rows(list));

        workflow.findViewById(R.id.add_request_fab).performClick();
        final Activity available = Device.next(home);
        assertTrue(available instanceof AvailableWorkflowsActivity);
        final RecyclerView definitions = available.findViewById(R.id.wkf_available_list);
        waitForRows(definitions, 3);
        assertEquals(available.getString(R.string.wkf_available_count, 3),
                ((Toolbar) available.findViewById(R.id.available_wkfs_toolbar)).getTitle().toString());
        assertEquals("Purchasing", text(definitions, 1, R.id.wkf_definition_category_label));

        // the search opens from the menu and keeps the matching workflow
        ((Toolbar) available.findViewById(R.id.available_wkfs_toolbar)).getMenu()
                .performIdentifierAction(R.id.action_search, 0);
        ViewGroup bar = (ViewGroup) ((ViewGroup) available.findViewById(R.id.search_view)).getChildAt(0);
        EditText query = (EditText) bar.getChildAt(0);
        query.setText("purchas");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Purchase order"), waitForRows(definitions, 1));

        row(definitions, 0).performClick();
        Activity initiate = Device.next(available);
        assertTrue(initiate instanceof InitiateWorkflowActivity);
        assertEquals("Purchase order", ((EditText) initiate.findViewById(R.id.wkf_initiate_title_et)).getText().toString());
    }

    // ---- the app's screens ----

    /** Taps the home screen's Workflow tile; the workflow home's view. */
    private static View openWorkflow(final Activity home) throws Exception {
        final GridView grid = home.findViewById(R.id.dashboard_grid);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.label_dashboard_grid);
            if (label.getText().toString().equals(home.getString(R.string.app_workflow)))
                grid.getChildAt(i).performClick();
        }
        final View[] base = new View[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                base[0] = home.findViewById(R.id.bottom_navigation_wkf);
                return base[0] != null && base[0].isShown();
            }
        });
        return (View) base[0].getParent();
    }

    private static void bottom(View workflow, int index) {
        ((BottomNavigation) workflow.findViewById(R.id.bottom_navigation_wkf)).setSelectedIndex(index, false);
    }

    private static void tab(Activity home, int position) throws Exception {
        TabLayout tabs = home.findViewById(R.id.wkf_tasks_tab_layout);
        tabs.getTabAt(position).select();
    }

    /** Waits for the count label to read the string with count; the list below it. */
    private static RecyclerView showing(final Activity home, final int countString, final int count) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView label = home.findViewById(R.id.wkf_tasks_count_label);
                return label != null && label.getText().toString().equals(home.getString(countString, count))
                        && !home.findViewById(R.id.listing_progress).isShown();
            }
        });
        return home.findViewById(R.id.wkf_task_list);
    }

    private static void search(Activity home, String text) throws Exception {
        home.findViewById(R.id.wkf_tasks_search_icon).performClick();
        final EditText bar = home.findViewById(R.id.wkf_task_search_bar);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.isShown();
            }
        });
        bar.setText(text);
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Pulls the list down: the refresh layout's listener, as its gesture calls it. */
    private static void refresh(Activity home) throws Exception {
        SwipeRefreshLayout layout = home.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /** The names the list's rows show, each row bound by the list's own adapter. */
    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        int[] ids = {R.id.wkf_task_name_label, R.id.wkf_request_name_label, R.id.wkf_query_name_label,
                R.id.wkf_definition_name_label};
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            for (int id : ids) {
                TextView name = row(list, i).findViewById(id);
                if (name != null)
                    names.add(name.getText().toString());
            }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> waitForRows(final RecyclerView list, final int count) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).size() == count;
            }
        });
        return rows(list);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    // ---- the stand-in, driven as another user's device would ----

    private String signInOverHttp(String login, String password) throws Exception {
        Response r = call("auth/login.json", null, "loginName", login, "password", password);
        String cookie = r.header("Set-Cookie").split(";")[0];
        r.close();
        return cookie;
    }

    /** alice starts a leave request, which goes to bob. */
    private void startLeave(String cookie, String name) throws Exception {
        String form = "{\"fields\":[{\"variable\":\"leaveType\",\"variableValue\":\"Annual\"},"
                + "{\"variable\":\"firstDay\",\"variableValue\":\"01-07-2024-00-00-00\"},{\"variable\":\"days\",\"variableValue\":\"2\"}]}";
        Response r = call("wkf/instance/start.json", cookie, "name", name, "definitionId", "1", "priority", "1", "formData", form);
        JsonObject o = JsonParser.parseString(r.body().string()).getAsJsonObject();
        assertEquals("SD200", o.getAsJsonObject("Header").get("code").getAsString());
    }

    private Response call(String path, String cookie, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2)
            body.add(form[i], form[i + 1]);
        Request.Builder rq = new Request.Builder().url(Device.url(server) + "server/user/api/v7/" + path).post(body.build());
        if (cookie != null)
            rq.header("Cookie", cookie);
        return new OkHttpClient().newCall(rq.build()).execute();
    }
}
