/*
 * Shows one kind of list item (devices, recycled backups, a device's backups, projects, partner
 * projects or departments) in a paged RecyclerView and acts as the view side of a
 * ListingPresenter. viewReady drives the presenter on first display, on swipe refresh and when
 * search closes. The scroll listener calls onScrolledBottom when the list end comes into view, and
 * submitting a query calls search. The presenter answers through clearList, loadList and loadMore,
 * which change items, and through refreshList, which hands items to the adapter. The items list,
 * the loading flag and hasMoreItems are shared between these callbacks, the scroll listener and
 * the adapter. Selecting a row opens the next screen in the host HomeScreenActivity.
 */
package com.valbetec.dms.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.Constants.FileFolderType;
import com.valbetec.dms.Constants.ItemType;
import com.valbetec.dms.R;
import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.pojos.Backup;
import com.valbetec.dms.pojos.BackupDevice;
import com.valbetec.dms.pojos.Department;
import com.valbetec.dms.pojos.ListItem;
import com.valbetec.dms.pojos.Project;
import com.valbetec.dms.presenter.ListingPresenterImpl;
import com.valbetec.dms.presenter.interfaces.ListingPresenter;
import com.valbetec.dms.view.HomeScreenActivity;
import com.valbetec.dms.view.adapters.ListAdapter;
import com.valbetec.dms.view.interfaces.ListingView;

import java.util.ArrayList;
import java.util.List;

import static com.valbetec.dms.Constants.FileFolderType.DEPARTMENT_FILE;
import static com.valbetec.dms.Constants.ItemType.DEVICES;
import static com.valbetec.dms.Constants.ItemType.DEVICES_BIN;

/**
 * T is the row type the adapter binds; the fragment is itself the adapter's SelectionListener, so
 * row taps come back through onItemSelected.
 */
public class GenericListFragment<T extends ListItem> extends Fragment implements ListingView<T>, ListingView.SelectionListener {

    /**
     * Argument keys read back in onCreate; DEVICE_ID is only written by the three-argument
     * newInstance and only read for BACKUPS.
     */
    private static final String TYPE = "TYPE";
    private static final String EXTERNAL_SHARE_MODE = "externalShareMode";
    private static final String DEVICE_ID = "DEVICE_ID";

    private Context context;

    private RecyclerView list;
    private SwipeRefreshLayout refreshLayout;
    private ProgressView progressView;
    private TextView noItemLabel;
    private ItemType type;
    /**
     * Current rows: loadList replaces the reference, loadMore appends to it, and the adapter
     * receives it when it is created and again in refreshList.
     */
    private List<T> items = new ArrayList<T>();
    private ListingPresenter presenter;
    /**
     * Row layout chosen in onCreate from type and passed to the adapter.
     */
    private int listItemLayout;
    private ListAdapter<T> mAdapter;
    /**
     * Set before each page request from the scroll listener and cleared in loadList, loadMore and
     * connectionFailed, so repeated scroll events at the bottom send one request at a time.
     */
    boolean loading = false;
    boolean externalShareMode = false;
    HomeScreenActivity homeScreenActivity;

    /**
     * Used only for types other than DEVICES and DEVICES_BIN, which show their retry bar through
     * the parent BackupFragment instead.
     */
    private Snackbar retrySnackbar;

    /**
     * Starts true and is set false by endOfList; copied to the adapter in onViewCreated and
     * endOfList.
     */
    private boolean hasMoreItems = true;

    /**
     * Builds a list for a type that needs no device; the settings go in the argument bundle so
     * onCreate can read them back, also when the system recreates the fragment.
     */
    public static GenericListFragment newInstance(final ItemType type, boolean externalShareMode) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(TYPE, type);
        bundle.putBoolean(EXTERNAL_SHARE_MODE, externalShareMode);

        final GenericListFragment fragment = new GenericListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Variant for BACKUPS that also carries the id of the device whose backups are listed;
     * onItemSelected uses it when a device row is tapped.
     */
    public static GenericListFragment newInstance(final ItemType type, int deviceId, boolean externalShareMode) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(TYPE, type);
        bundle.putInt(DEVICE_ID, deviceId);
        bundle.putBoolean(EXTERNAL_SHARE_MODE, externalShareMode);

        final GenericListFragment fragment = new GenericListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its presenter and items, across configuration changes; only
        // the views are rebuilt in onCreateView.
        this.setRetainInstance(true);
        type = (ItemType) getArguments().getSerializable(TYPE);
        externalShareMode = getArguments().getBoolean(EXTERNAL_SHARE_MODE);
        // Default presenter with no device id; the BACKUPS case below replaces it with one scoped
        // to DEVICE_ID.
        presenter = new ListingPresenterImpl(this, type, null);
        switch (type) {
            case DEVICES:
                listItemLayout = R.layout.list_item_backup_devices;
                break;
            case DEVICES_BIN:
                listItemLayout = R.layout.list_item_recycled_backups;
                break;
            case BACKUPS:
                listItemLayout = R.layout.list_item_backups;
                presenter = new ListingPresenterImpl(this, type, getArguments().getInt(DEVICE_ID));

                break;
            case PARTNER_PROJECTS:
                listItemLayout = R.layout.list_item_projects;
                break;
            case PROJECTS:
                listItemLayout = R.layout.list_item_projects;
                break;
            case DEPARTMENTS:
                listItemLayout = R.layout.list_item_departments;
                break;
         }

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Cached for the search view calls made later; the cast requires the host to be a
        // HomeScreenActivity.
        homeScreenActivity = (HomeScreenActivity) getActivity();
        // Project and department lists hide the activity's tab bar; device and backup lists leave
        // it as it is.
        switch (type) {
            case PARTNER_PROJECTS:
                ((HomeScreenActivity)getActivity()).getTabLayout().setVisibility(View.GONE);
            break;
            case PROJECTS:
                ((HomeScreenActivity)getActivity()).getTabLayout().setVisibility(View.GONE);
            break;
            case DEPARTMENTS:
                ((HomeScreenActivity)getActivity()).getTabLayout().setVisibility(View.GONE);
            break;

        }
        // The adapter starts with the current items reference; a list swapped in later reaches it
        // only through refreshList.
        mAdapter = new ListAdapter<T>(this.getActivity(), items, listItemLayout, type, this);
        refreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_of_lists, container, false);
        noItemLabel = refreshLayout.findViewById(R.id.tv_no_item_available);
        progressView = refreshLayout.findViewById(R.id.listing_progress);
        list = refreshLayout.findViewById(R.id.list_recycler_view);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewReady();
            }
        });
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        refreshLayout.setNestedScrollingEnabled(false);
        ViewCompat.setNestedScrollingEnabled(list, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Pull-to-refresh is enabled only while the first row is fully visible, so a
                // downward swipe mid-list scrolls instead of reloading.
                refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Requests the next page once the last visible row reaches the end: 5 visible rows
                // starting at position 15 of 20 give 20 >= 20. On an empty list the first position
                // is RecyclerView.NO_POSITION (-1), so -1 + 0 >= 0 fails and nothing is requested.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                    if (!loading) {
                        loading = true;
                        presenter.onScrolledBottom();
                    }
                }
            }
        });

        // Starts a load every time the view is built, including when a retained instance gets new
        // views.
        viewReady();

        return refreshLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // hasMoreItems may already be false if endOfList ran before these views were built.
        mAdapter.setHasMoreItems(hasMoreItems);
        list.hasFixedSize();
        list.setAdapter(mAdapter);
        setSearchIconVisibility();

        // The search view belongs to the activity, so each list fragment registers its own
        // listeners on it whenever its view is created.
        homeScreenActivity.getSearchView().setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String term) {

                noItemLabel.setVisibility(View.INVISIBLE);

                // Runs the presenter search, then hides the soft keyboard from whichever view has
                // focus; returning true marks the submit as handled.
                presenter.search(term);
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false with no action means typing does not filter; only submitting a
                // query searches.
                return false;
            }
        });


        homeScreenActivity.getSearchView().setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                // Closing search ends search mode in the presenter and reloads the full list
                // through viewReady.
                noItemLabel.setVisibility(View.GONE);
                presenter.searchEnd();
                viewReady();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the retry bar and the activity's search view, so neither stays visible once this
        // list's views are gone.
        dismissSnackbar();
        homeScreenActivity.hideSearchView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("GLF - " + type, "Destroy");

    }

    @Override
    public void onItemSelected(ItemType type, FileFolderType fileFolderType, ListItem item) {

        // getActivity is null once the fragment is detached, and taps arriving then are ignored.
        if (getActivity() != null) {

            // An open search is ended and closed before navigating, so the next screen starts
            // without it.
            if (homeScreenActivity.getSearchView().isSearchOpen()) {
                presenter.searchEnd();
                homeScreenActivity.getSearchView().closeSearch();
            }

            // A device opens a BACKUPS list for that device; every other handled type opens a
            // FileFolderFragment. Project types pass on the fileFolderType supplied with the tap,
            // while backups and departments use fixed folder types.
            switch (type) {

                case DEVICES:
                    ((HomeScreenActivity) getActivity()).switchToContainer(GenericListFragment.newInstance(ItemType.BACKUPS, Integer.parseInt(((BackupDevice) item).getId()), externalShareMode), true);
                    break;
                case BACKUPS:
                    ((HomeScreenActivity) getActivity()).switchToContainer(FileFolderFragment.newInstance(FileFolderType.BACKUP_FILE, Integer.valueOf(((Backup) item).getBackupId()), ((Backup) item).getName(), externalShareMode), true);
                    break;
                case PARTNER_PROJECTS:
                    ((HomeScreenActivity) getActivity()).switchToContainer(FileFolderFragment.newInstance(fileFolderType, Integer.valueOf(((Project) item).getProjectId()), ((Project) item).getProjectName(), externalShareMode), true);
                    break;
                case PROJECTS:
                    ((HomeScreenActivity) getActivity()).switchToContainer(FileFolderFragment.newInstance(fileFolderType, Integer.valueOf(((Project) item).getProjectId()), ((Project) item).getProjectName(), externalShareMode), true);
                    break;
                case DEPARTMENTS:
                    ((HomeScreenActivity)getActivity()).switchToContainer(FileFolderFragment.newInstance(DEPARTMENT_FILE,Integer.valueOf(((Department)item).getId()),((Department)item).getName(),externalShareMode),true);
                    break;
            }
        }

    }

    @Override
    public void connectionFailed(final boolean noInternet) {

        // The work runs 50 ms later through a Handler on the calling thread's looper; the catch
        // logs any exception raised then, such as getString on a fragment that is no longer
        // attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    // Clearing loading lets the next scroll to the bottom ask for the page again.
                    loading = false;

                    if (type != DEVICES && type != DEVICES_BIN) {
                        retrySnackbar = Snackbar.make(refreshLayout,
                                noInternet ? getString(R.string.no_internet_connection) : getString(R.string.failed_to_load),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction("Try again", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Retry reloads from the start when no rows are held;
                                        // otherwise it asks for the next page.
                                        if (items.size() == 0) {
                                            viewReady();
                                        } else {
                                            presenter.onScrolledBottom();
                                        }
                                    }
                                }).setActionTextColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
                        retrySnackbar.show();
                    } else {
                        // Device and recycle-bin lists need a BackupFragment parent, which shows
                        // the retry bar itself; any other parent makes the cast fail, and the
                        // catch logs the exception.
                        BackupFragment fragment = (BackupFragment) getParentFragment();
                        fragment.showRetrySnackbar(true, true);
                    }
                } catch (Exception e) {
                    Log.e("Snackbar Exception CF", e.getMessage());
                }
            }
        }, 50);


    }

    @Override
    public void clearList() {
        // Empties the current list in place; the rows update on the next refreshList.
        items.clear();
    }

    @Override
    public void endOfList() {
        hasMoreItems = false;
        mAdapter.setHasMoreItems(hasMoreItems);
    }

    @Override
    public void viewReady() {
        noItemLabel.setVisibility(View.GONE);
        presenter.onViewReady();
    }

    @Override
    public void emptyList() {
        try {
            // The label appears only when no rows are held. The text is still set and
            // pull-to-refresh re-enabled, so the user can retry by swiping.
            if (items.isEmpty())
                noItemLabel.setVisibility(View.VISIBLE);
            noItemLabel.setText(getString(R.string.noitem_available));
            refreshLayout.setEnabled(true);
        } catch (Exception e) {
            Log.e("Empty list Exception", e.getMessage());
        }
    }

    @Override
    public void loadList(List<T> items) {
        dismissSnackbar();
        loading = false;
        noItemLabel.setVisibility(View.GONE);
        // Replaces the reference instead of copying it; the adapter keeps the old list until
        // refreshList calls setItems, and its more-items flag is set to true after each loadList.
        this.items = items;

        mAdapter.setHasMoreItems(true);
    }

    @Override
    public void refreshList() {

        // Hands the current items, which loadList may have replaced, to the adapter before
        // redrawing all rows.
        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadMore(List<T> newItems) {
        dismissSnackbar();
        loading = false;
        // Appends to the current list; the new rows appear after refreshList.
        items.addAll(newItems);
    }

    @Override
    public void onLoadingListFailed(final String message) {
        Toast.makeText(ValbeTec.getValbeTecContext(), message, Toast.LENGTH_LONG).show();

    }

    @Override
    public void showProgress() {

        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgress() {
        progressView.setVisibility(View.INVISIBLE);
        // Also stops the spinner that a pull-to-refresh started.
        refreshLayout.setRefreshing(false);
    }

    /**
     * For device types this tells the parent BackupFragment to hide its retry bar. For other types
     * it dismisses this fragment's own snackbar, if one was made.
     */
    private void dismissSnackbar() {
        if (type != DEVICES && type != DEVICES_BIN) {
            if (retrySnackbar != null) {
                retrySnackbar.dismiss();
            }
        } else {
            BackupFragment fragment = (BackupFragment) getParentFragment();
            fragment.showRetrySnackbar(false, false);
        }
    }

    /**
     * Project and department lists show the activity search view with a type-specific hint. Device
     * and backup lists hide it and get the hint "Search". Any other type leaves the view as it is
     * and also gets "Search".
     */
    public void setSearchIconVisibility() {
        String hint = "";

        switch (type) {

            case PARTNER_PROJECTS:
                hint = getString(R.string.SearchPartnerProjects);
                homeScreenActivity.showSearchView();

                break;
            case PROJECTS:
                hint = getString(R.string.SearchProjects);
                homeScreenActivity.showSearchView();

                break;
            case DEPARTMENTS:
                hint = getString(R.string.SearchDepartment);
                homeScreenActivity.showSearchView();

                break;

            case DEVICES:
            case DEVICES_BIN:
            case BACKUPS:
                homeScreenActivity.hideSearchView();
                // falls through to the default hint

            default:
                hint = "Search";
                break;
        }

        homeScreenActivity.getSearchView().setHint(hint);
    }

    public ItemType getType() {
        return type;
    }
}
