/*
 * Shows the workflows a user may start, loaded page by page from a presenter into a RecyclerView
 * through a WorkflowListAdapter that also receives the presenter. onCreate sets up the views,
 * presenter, adapter, scroll, refresh and search listeners, then calls viewReady, which asks the
 * presenter for the list with a null category. The presenter answers through the view callbacks:
 * loadList replaces the items, loadMore appends the next page, endOfList stops further paging and
 * onLoadingListFailed reports errors. The loading flag is shared between the scroll listener and
 * these callbacks so a bottom-of-list request is not repeated while one is pending. When a
 * workflow started from here is submitted successfully, the activity returns WKF_STARTED_WORKFLOW
 * to its caller and closes.
 */
package com.valbetec.dms.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;
import com.valbetec.dms.presenter.WorkflowAvailableWorkflowsListPresenterImpl;
import com.valbetec.dms.presenter.interfaces.WorkflowAvailableWorkflowsListPresenter;
import com.valbetec.dms.presenter.interfaces.WorkflowListPresenter;
import com.valbetec.dms.view.adapters.WorkflowListAdapter;
import com.valbetec.dms.view.interfaces.WorkflowAvailableWorkflowsListView;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.List;

public class AvailableWorkflowsActivity extends BaseActivity implements WorkflowAvailableWorkflowsListView {

    /**
     * Request code for starting this screen; the next constant is the result code this screen sets
     * in onActivityResult after a successful submission.
     */
    public final static int WKF_START_WORKFLOW_REQUEST = 327;
    public final static int WKF_STARTED_WORKFLOW = 621;
    /**
     * The view root of this activity
     */
    private View viewRoot;
    /**
     * The toolbar of this Activity
     */
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    /**
     * A SwipeRefresh layout for the Recycler View items
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * The adapter for this Recycler view =which instantiates the Workflow Instance List
     */
    private WorkflowListAdapter<WorkflowAvailableWorkflowInstance> adapter;

    /**
     * Presenter for this activity
     */
    private WorkflowAvailableWorkflowsListPresenter presenter;

    /**
     * A Text view to show a message stating "No Items Available"
     */
    private TextView noItemsAvailable;

    /**
     * A boolean flag used for infinite scrolling to check if response from server is waited
     */
    private boolean loading=false;
    /**
     * The layout manager to manage the layout of the Recycler View list item
     */
    private LinearLayoutManager manager;

    /**
     * A Progress view to indicate the progress of the current background task
     */
    private ProgressView progressView;

    /**
     * Search box in the toolbar; it is tied to the search menu item in onCreateOptionsMenu, and
     * submitting or closing it is forwarded to the presenter's search and searchEnd.
     */
    private MaterialSearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_workflows);
        ViewHelper.setTaskBarColored(this);
        initViews();

        // The presenter is created before the adapter because the adapter is given this same
        // object, cast to its concrete class.
        presenter=new WorkflowAvailableWorkflowsListPresenterImpl(this);

        adapter=new WorkflowListAdapter<>(this,(
                WorkflowAvailableWorkflowsListPresenterImpl)presenter);

        manager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                                 int visibleItemCount= manager.getChildCount();
                                 int itemCount=manager.getItemCount();
                                 int firstVisibleItem=manager.findFirstVisibleItemPosition();
                                 // Bottom-of-list test, e.g. with 20 items loaded, 6 rows on
                                 // screen and the first visible at position 14: 6 + 14 = 20 >= 20,
                                 // so the next page is requested.
                                 if ((visibleItemCount + firstVisibleItem) >= itemCount)
                                 {
                                     // The flag stops repeated scroll events from asking for the
                                     // same page more than once. It is cleared in loadList,
                                     // loadMore and onLoadingListFailed.
                                     if(!loading) {
                                         loading=true;
                                         presenter.onScrolledToBottom();
                                     }
                                 }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the list the same way as the first load; dismissProgress
                // later stops the refresh spinner.
                viewReady();
            }
        });

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit shows a message and returns false, leaving the search open and
                // sending nothing to the presenter.
                if(query.isEmpty()){
                    Toast.makeText(getApplicationContext(),R.string.search_text_cannot_be_empty,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                    presenter.search(query);
                // Hides the keyboard once a search is sent; the focused view supplies the window
                // token, and nothing is done if no view has focus.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {

                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                // Closing the search, whether by back, the close button or otherwise, tells the
                // presenter the search is over.
                presenter.searchEnd();
            }
        });

        viewReady();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.default_menu,menu);
        MenuItem item=menu.findItem(R.id.action_search);
        // The search view needs this menu item to open from the toolbar; searchView has already
        // been found by initViews in onCreate.
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search, which fires onSearchViewClosed, before it can leave
        // the screen.
        if(searchView.isSearchOpen())
            searchView.closeSearch();
        else
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful submission from InitiateWorkflowActivity is handled; any other request
        // or result leaves this list open.
        if(requestCode== InitiateWorkflowActivity.WKF_INITIATE_REQUEST_CODE){
            if(resultCode==InitiateWorkflowActivity.WKF_SUBMISSION_SUCCESS_CODE){
                setResult(WKF_STARTED_WORKFLOW);
                finish();
            }
        }
    }

    /**
     * This method is used to initalize all the layout views from the layout file of
     * this activity with the respective view instances
     */
    void initViews(){
        viewRoot=findViewById(R.id.available_wkfs_base);
        toolbar=findViewById(R.id.available_wkfs_toolbar);
        recyclerView=findViewById(R.id.wkf_available_list);
        noItemsAvailable=findViewById(R.id.wkf_no_available_wkfs);
        refreshLayout=findViewById(R.id.wkf_available_refresh_lay);
        progressView=findViewById(R.id.listing_progress);
        searchView=findViewById(R.id.search_view);
        setSupportActionBar(toolbar);
                    // The action bar is available only after setSupportActionBar, so the toolbar
                    // must be set first.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this,R.color.primaryColor));
        refreshLayout.setNestedScrollingEnabled(false);
    }

    @Override
    public String getCountString(WorkflowListPresenter.WorkflowCategory category, int count) {
        return null;
    }

    @Override
    public WorkflowListPresenter<WorkflowAvailableWorkflowInstance> initiatePresenter() {
        return null;
    }

    @Override
    public void populateList(WorkflowListPresenter.WorkflowCategory category) {

    }

    @Override
    public void clearList() {
        // The adapter must be notified after clearing, otherwise the RecyclerView keeps drawing
        // the old rows.
        adapter.clearList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setCount(int count) {
        // The total count goes into the toolbar title through a formatted string resource.
        toolbar.setTitle(getString(R.string.wkf_available_count,count));
    }

    @Override
    public void connectionFailed(boolean noInternet) {
        try{
            // The snackbar stays until dismissed and its retry action reloads the whole list
            // through viewReady; an exception while building or showing it is logged instead of
            // thrown.
            Snackbar snackbar = Snackbar.make(viewRoot, noInternet ? getString(R.string.no_internet_connection) : getString(R.string.failed_to_connect), Snackbar.LENGTH_INDEFINITE)
                    .setAction("Try Again", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewReady();
                        }
                    });

            snackbar.setActionTextColor(ContextCompat.getColor(this,R.color.primaryColor));
            snackbar.show();
        }
        catch (Exception e){
            Log.e("Snackbar Exception",e.getMessage());
        }

    }

    @Override
    public void viewReady() {
        // Both presenter calls run on every load, refresh and retry.
        presenter.onViewLoaded();
        presenter.getWorkflowsOfCategory(null);
    }

    @Override
    public void emptyList() {
        noItemsAvailable.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadList(List<WorkflowAvailableWorkflowInstance> itemList) {
        // Clearing the flag lets the next bottom-of-list scroll ask for another page; the adapter
        // is emptied first so this list replaces what was shown instead of extending it.
        loading=false;
        noItemsAvailable.setVisibility(View.GONE);
        adapter.clearList();
        adapter.addItems(itemList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadMore(List<WorkflowAvailableWorkflowInstance> itemList) {
        loading=false;
        noItemsAvailable.setVisibility(View.GONE);
        // Unlike loadList, the existing items are kept and the new page is appended after them.
        adapter.addItems(itemList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void endOfList() {
        // Tells the adapter no further pages exist.
        adapter.setHasMoreItems(false);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadingListFailed(String error) {
        // A failed page may be asked for again by scrolling.
        loading=false;
        noItemsAvailable.setVisibility(View.GONE);
        // The error text picks the reaction: the two exact connection messages get the retry
        // snackbar (no-internet or general), and any other text is shown as a long toast.
        if (error.equals("No Internet!")) {
            connectionFailed(true);
        } else if (error.equals("Failed To Connect")) {
            connectionFailed(false);
        } else
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        // The empty message is hidden while loading so it does not show alongside the progress
        // indicator.
        progressView.setVisibility(View.VISIBLE);
        noItemsAvailable.setVisibility(View.GONE);
    }

    @Override
    public void dismissProgress() {
        // Stops both the pull-to-refresh spinner and the progress view, since a load may have been
        // started by either.
        refreshLayout.setRefreshing(false);
        progressView.setVisibility(View.GONE);
    }
}
