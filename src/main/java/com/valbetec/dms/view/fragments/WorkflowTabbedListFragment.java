/*
 * Abstract fragment that shows workflow items under five category tabs, with pull-to-refresh,
 * paging on scrolling to the bottom, and a search bar that fades in and out. Subclasses supply the
 * presenter through initiatePresenter, the category load through populateList and the count label
 * through getCountString. onViewCreated builds the presenter, views, adapter and listeners, then
 * calls viewReady to ask for data. Results come back through WorkflowListView methods such as
 * loadList, loadMore, emptyList and onLoadingListFailed. currentCategory, the paginating flag and
 * the search bar's visibility and text decide whether a reload searches or fetches a tab.
 */
package com.valbetec.dms.view.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.WorkflowInstance;
import com.valbetec.dms.presenter.interfaces.WorkflowListPresenter;
import com.valbetec.dms.view.adapters.WorkflowListAdapter;
import com.valbetec.dms.view.interfaces.WorkflowListView;

import java.util.List;

public abstract class WorkflowTabbedListFragment<T extends WorkflowInstance> extends Fragment implements WorkflowListView<T> {

    /**
     * These are tab positions as onTabSelected maps them to categories, so the layout's tab order
     * must follow these values.
     */
    protected static final int IN_PROGRESS  = 0;
    protected static final int URGENT       = 1;
    protected static final int COMPLETED    = 2;
    protected static final int CANCELLED    = 3;
    protected static final int ALL          = 4;

    protected TabLayout tabLayout;
    protected RecyclerView tasksList;
    protected TextView noItemsAvailableLabel;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ProgressView progressView;
    protected TextInputEditText searchBar;
    protected TextView taskCountLabel;

    private LinearLayoutManager manager;

    private WorkflowListAdapter<T> adapter;
    private WorkflowListPresenter<T> presenter;

    /**
     * Decides which tab onCreateView selects, what populateList loads and which count wording is
     * shown. It starts at IN_PROGRESS and changes only when a tab is selected.
     */
    private WorkflowListPresenter.WorkflowCategory currentCategory = WorkflowListPresenter.WorkflowCategory.IN_PROGRESS;

    protected ImageView searchIcon;

    /**
     * Stops onScrolledToBottom firing again for every scroll event while a page is loading. In
     * this class loadList, loadMore and onLoadingListFailed clear it.
     */
    private boolean paginating = false;
    /**
     * Root of the inflated layout, used as the Snackbar anchor in connectionFailed; null until
     * onCreateView runs.
     */
    protected View base;
    /**
     * Created once in onCreate and attached to each newly inflated TabLayout in onViewCreated, so
     * a retained instance keeps one listener across views.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so currentCategory and this listener carry
        // over to the new view.
        setRetainInstance(true);

        setTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A position outside 0 to 4 leaves currentCategory as it was, but the code below
                // still reloads that category.
                switch (tab.getPosition()) {
                    case IN_PROGRESS:
                        currentCategory = WorkflowListPresenter.WorkflowCategory.IN_PROGRESS;
                        break;
                    case URGENT:
                        currentCategory = WorkflowListPresenter.WorkflowCategory.URGENT;
                        break;
                    case COMPLETED:
                        currentCategory = WorkflowListPresenter.WorkflowCategory.COMPLETED;
                        break;
                    case CANCELLED:
                        currentCategory = WorkflowListPresenter.WorkflowCategory.CANCELLED;
                        break;
                    case ALL:
                        currentCategory = WorkflowListPresenter.WorkflowCategory.ALL;
                        break;
                }

                // Any search is ended before the tab loads. An open bar is also closed, which
                // clears its text, so the new tab shows its category rather than search results.
                presenter.searchCancelled();

                if (searchBar.getVisibility() == View.VISIBLE) {
                    toggleSearchBar();
                }

                populateList(currentCategory);
                getAdapter().notifyDataSetChanged();
                // The label reads zero until a new count is set for this tab.
                setCount(0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each activity gets a view of its own, opened on the retained category's tab (selected
        // before onViewCreated adds the tab listener, so nothing loads twice).
        base = inflater.inflate(R.layout.fragment_workflow_list, container, false);
        ((TabLayout) base.findViewById(R.id.wkf_tasks_tab_layout)).getTabAt(currentCategory.ordinal()).select();
        return base;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first, because the adapter and every listener below use presenter, and
        // subclasses store their typed copy here.
        presenter = initiatePresenter();

        // Fills the view fields that every step below uses.
        initViews(view);

        adapter = new WorkflowListAdapter<>(getActivity(), presenter);
        manager = new LinearLayoutManager(getActivity());

        tasksList.setAdapter(adapter);
        tasksList.setLayoutManager(manager);

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        swipeRefreshLayout.setNestedScrollingEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull goes through viewReady, so with a query typed in the open search bar it
                // repeats the search rather than reloading the tab.
                viewReady();
            }
        });

        tasksList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();

                // True when the last item is on screen. With 10 children, the first visible at 40
                // and 50 items, 10 + 40 >= 50 asks for the next page. An empty list gives 0 + -1
                // >= 0, which is false, so no page is asked for.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                    if (!isPaginating()) {
                        setPaginating(true);
                        presenter.onScrolledToBottom();
                    }
                }
            }
        });

        // In landscape the tabs get fixed widths that fill the bar; in portrait the tab row
        // scrolls.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggleSearchBar returns false only when it starts closing the bar, so the search
                // ends on close, not on open.
                if (!toggleSearchBar()) {
                    presenter.searchEnd();
                }
            }
        });

        searchBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Back with the bar open ends the search and closes it, and returning true keeps
                // the key from going further. Otherwise false lets Back act normally.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (searchBar.getVisibility() == View.VISIBLE)) {
                    presenter.searchEnd();
                    toggleSearchBar();
                    return true;
                }
                return false;
            }
        });

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled. An empty query shows a toast but
                // still returns true, so the action counts as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchQuery = searchBar.getText().toString();
                    if (!searchQuery.isEmpty()) {
                        presenter.search(searchQuery);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // getSystemService may return null, and the keyboard is then left as it
                        // is.
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(searchBar.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        return true;
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.search_text_cannot_be_empty, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });

        // Removing first keeps the listener from being registered twice if the same TabLayout is
        // set up again.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Shows the zero-count wording for the current tab before any data arrives.
        setCount(0);
        viewReady();
    }

    @Override
    public void viewReady() {
        // There are three cases. An open bar with text re-runs that search, and an open bar with
        // no text ends the search. A hidden bar tells the presenter the view loaded and fetches
        // the current category. During the 500 ms fade-out the bar still counts as open.
        if ((searchBar.getVisibility() == View.VISIBLE) && !searchBar.getText().toString().isEmpty()) {
            presenter.search(searchBar.getText().toString());
        } else if ((searchBar.getVisibility() == View.VISIBLE) && searchBar.getText().toString().isEmpty()){
            presenter.searchEnd();
        } else  {
            presenter.onViewLoaded();
            populateList(currentCategory);
        }
    }

    /**
     * Clears any existing entries and loads the first page of results.
     * @param tasks The first page of list elements
     */
    @Override
    public void loadList(List<T> tasks) {
        // Cleared first so the next scroll to the bottom can ask for the following page.
        setPaginating(false);
        noItemsAvailableLabel.setVisibility(View.GONE);
        adapter.clearList();
        adapter.addItems(tasks);
        adapter.notifyDataSetChanged();
        // A new first page starts at the top even if the old list was scrolled down.
        manager.scrollToPosition(0);
    }

    /**
     * Appends a further page of elements when paginating
     * @param tasks List of Tasks to append
     */
    @Override
    public void loadMore(List<T> tasks) {
        setPaginating(false);
        // Appends without clearing, so earlier pages stay in place.
        adapter.addItems(tasks);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets/updates the count label according to the current tab
     * @param count Number of items currently in list
     */
    @Override
    public void setCount(int count) {
        // The subclass supplies the wording, and it is empty while the fragment is detached.
        taskCountLabel.setText(getCountString(getCurrentCategory(), count));
    }

    @Override
    public void emptyList() {
        // Existing items stay in the adapter. It is only marked as having no further items, and
        // the empty label is shown.
        adapter.setHasMoreItems(false);
        adapter.notifyDataSetChanged();
        noItemsAvailableLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearList() {
        adapter.clearList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshList() {

    }

    @Override
    public void endOfList() {
        // Unlike emptyList, this method asks for no redraw.
        adapter.setHasMoreItems(false);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        noItemsAvailableLabel.setVisibility(View.GONE);
    }

    @Override
    public void dismissProgress() {
        // Stops the pull-to-refresh spinner as well as the progress view, so loads started either
        // way end the same.
        swipeRefreshLayout.setRefreshing(false);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingListFailed(String message) {
        // The failed page may be asked for again by the next scroll to the bottom.
        setPaginating(false);
        // Matched by exact text. These two messages become a Snackbar with a retry action, and
        // noInternet chooses its wording. Any other message is shown as a long toast.
        switch (message) {
            case "No Internet!":
                connectionFailed(true);
                break;
            case "Failed To Connect":
                connectionFailed(false);
                break;
            default:
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void connectionFailed(boolean noInternet) {
        try {
            // base is null before onCreateView, so no Snackbar appears then. Exceptions thrown
            // while building it, such as getString on a detached fragment, are logged instead of
            // rethrown.
            if (base != null) {
                Snackbar.make(base, (noInternet ? getString(R.string.no_internet_connection) : getString(R.string.failed_to_connect)), Snackbar.LENGTH_INDEFINITE)
                        .setAction("Try again", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry loads the category of the tab current at the time of the
                                // tap, without going through the search state.
                                populateList(currentCategory);
                            }
                        })
                        .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.primaryColor))
                        .show();
            }
        } catch (Exception e) {
            Log.e("Snackbar Exception", e.getMessage());
        }

    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.wkf_tasks_tab_layout);
        tasksList = view.findViewById(R.id.wkf_task_list);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        progressView = view.findViewById(R.id.listing_progress);
        noItemsAvailableLabel = view.findViewById(R.id.label_no_wkf_tasks);
        searchBar = view.findViewById(R.id.wkf_task_search_bar);
        searchIcon = view.findViewById(R.id.wkf_tasks_search_icon);
        taskCountLabel = view.findViewById(R.id.wkf_tasks_count_label);
    }

    protected boolean isPaginating() {
        return paginating;
    }

    protected void setPaginating(boolean paginating) {
        this.paginating = paginating;
    }

    /**
     * Null until onViewCreated creates the adapter.
     */
    protected WorkflowListAdapter getAdapter() {
        return adapter;
    }

    protected WorkflowListPresenter getPresenter() {
        return presenter;
    }

    protected WorkflowListPresenter.WorkflowCategory getCurrentCategory() {
        return currentCategory;
    }

    /**
     * Only the listener stored before onViewCreated is attached to that view's TabLayout. A later
     * change reaches a TabLayout at the next onViewCreated.
     */
    public void setTabSelectedListener(TabLayout.OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    /**
     * Subclasses give this to the adapter so items open screens through the fragment's
     * startActivityForResult, which routes the result to onActivityResult.
     */
    public interface ActivityStarter {
        void startActivity(Intent intent);
    }

    /**
     * Replaces only this class's reference; a subclass's own typed field keeps the object from
     * initiatePresenter.
     */
    protected void setPresenter(WorkflowListPresenter<T> presenter) {
        this.presenter = presenter;
    }

    /**
     * Returns true when it starts opening the bar and false when it starts closing it. Opening
     * makes the bar visible as the 500 ms fade starts. Closing clears the text at once but hides
     * the bar only when the fade ends, so visibility checks in between still see VISIBLE.
     */
    protected boolean toggleSearchBar() {
        searchBar.clearAnimation();
        if (searchBar.getVisibility() != View.VISIBLE) {
            searchIcon.setImageResource(R.drawable.ic_clear);
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            searchBar.setVisibility(View.VISIBLE);
                            taskCountLabel.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Focus and the soft keyboard come after the fade, once the bar is
                            // fully shown.
                            searchBar.requestFocus();

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    })
                    .playOn(searchBar);
            return true;
        } else {
            searchBar.getText().clear();
            searchIcon.setImageResource(R.drawable.ic_search);
            YoYo.with(Techniques.FadeOut)
                    .duration(500)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchBar.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                            // Keyboard and focus go at the start of the fade, and the count label
                            // returns only once the bar is hidden.
                            searchBar.clearFocus();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            searchBar.setVisibility(View.INVISIBLE);
                            taskCountLabel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    })
                    .playOn(searchBar);
            return false;
        }
    }

}
