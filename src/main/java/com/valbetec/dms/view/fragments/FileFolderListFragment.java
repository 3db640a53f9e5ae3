/*
 * Shows one folder's files and folders in a paged list with pull-to-refresh and search, and runs
 * the per-item actions chosen from that list. The fragment is the view for two presenters built in
 * onCreate. The listing presenter pushes data through loadList, loadMore, clearList and endOfList,
 * and the list is redrawn when refreshList hands the items to the adapter. The operations
 * presenter answers through operationSuccess and operationFailed, which edit the local list,
 * update open dialogs and notify the parent FileFolderFragment. The instance is retained, so its
 * list, flags and presenters outlive each view, and dialogs are kept in fields so
 * dismissAllDialogs can close them on pause or before a new action.
 */
package com.valbetec.dms.view.fragments;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.Constants;
import com.valbetec.dms.Constants.FileFolderCategory;
import com.valbetec.dms.Constants.FileFolderType;
import com.valbetec.dms.R;
import com.valbetec.dms.listeners.UploadCompleteCallback;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.FileFolderProperty;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.ShareLink;
import com.valbetec.dms.pojos.ShareLinkSettings;
import com.valbetec.dms.presenter.FileFolderListingPresenterImpl;
import com.valbetec.dms.presenter.FileFolderOperationsPresenterImpl;
import com.valbetec.dms.presenter.interfaces.FileFolderListingPresenter;
import com.valbetec.dms.presenter.interfaces.FileFolderOperationsPresenter;
import com.valbetec.dms.view.AdvancedPreviewActivity;
import com.valbetec.dms.view.CustomViews.FileChooserDialog;
import com.valbetec.dms.view.CustomViews.OptionSheet;
import com.valbetec.dms.view.HomeScreenActivity;
import com.valbetec.dms.view.OfflineActivity;
import com.valbetec.dms.view.adapters.FileFolderListAdapter;
import com.valbetec.dms.view.adapters.PopupAdapter;
import com.valbetec.dms.view.interfaces.FileFolderListingView;
import com.valbetec.dms.view.interfaces.FileFolderOperationsView;
import com.valbetec.dms.view.interfaces.PreviewContainerView;
import com.valbetec.dms.view.misc.SmartReceiver;
import com.valbetec.dms.view.misc.ViewHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * View for one listing. The listing presenter fills the list and reports paging, emptiness and
 * progress. The operations presenter runs per-item actions and reports back. Finished uploads
 * arrive from SmartReceiver through onUploadComplete, and shared listings also register this
 * instance as the presenter's share-space view.
 */
public class FileFolderListFragment extends Fragment implements FileFolderListingView<FileFolder>, FileFolderListingView.ShareSpaceView,
        FileFolderOperationsView, UploadCompleteCallback, Serializable {

    /**
     * Argument keys written by newInstance and read back in onCreate; the two methods must use the
     * same keys and types.
     */
    private static final String TYPE_KEY = "TYPE";
    private static final String CATEGORY_KEY = "CATEGORY";
    private static final String CONTAINER_ID_KEY = "CONTAINER_ID";
    private static final String CONTAINER_NAME_KEY = "CONTAINER";

    /**
     * Key for the flag that is passed unchanged to both presenters.
     */
    private static final String EXTERNAL_SHARE_MODE = "externalShareMode";

    /**
     * Also used as the camera permission request code, so both onRequestPermissionsResult and
     * onActivityResult branch on this value.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Gallery pick request code; its result also clears waitingForResult, whatever the result
     * code.
     */
    private static final int REQUEST_SELECT_IMAGE = 2;

    protected FileFolderType type;
    protected FileFolderCategory category;
    /**
     * Set in onCreate and never null after that, because Bundle.getInt returns 0 when no container
     * was passed.
     */
    private Integer containerId = null;
    /**
     * When no name was passed, onCreate sets it to the app_myfiles string for MYFILES_FILE or the
     * app_sharecenter string for SHARE_FILE; for other types it stays null.
     */
    private String containerName = null;
    private boolean externalShareMode = false;

    /**
     * Host activity, cast in onCreateView; it supplies the floating buttons, search view, tab
     * layout and menu wired up here, so the host must be a HomeScreenActivity.
     */
    private HomeScreenActivity homeScreenActivity;

    private FileFolderOperationsPresenter operationsPresenter;

    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView list;
    /**
     * List shared with the adapter. loadList swaps in the list object the presenter passes, and
     * the adapter sees that swap only once refreshList calls setItems.
     */
    private List<FileFolder> items = new ArrayList<>();
    private FileFolderListAdapter adapter;
    private FileFolderListingPresenter presenter;

    private TextView noItemLabel;
    private ProgressView progressView;

    private OptionSheet optionSheetView;
    private FileChooserDialog fileChooserDialog;

    /**
     * Each dialog is kept in a field so dismissAllDialogs can close it; each show method
     * overwrites its field with a new dialog.
     */
    private MaterialDialog createRenameDialog;
    private MaterialDialog enterPhotoNameDialog;
    private MaterialDialog emptyRecycleBinConfirmDialog;
    private MaterialDialog deleteConfirmationDialog;
    private MaterialDialog propertiesDialog;
    private MaterialDialog shareDialog;

    /**
     * Read by showLastRefreshedTime, so updateLastRefreshedTime or setLastRefreshedTime must run
     * before the first upward scroll at the top of the list, or getTime is called on null.
     */
    private Date lastRefreshedTime;

    /**
     * Set when a bottom-of-list fetch starts; loadList, loadMore and connectionFailed clear it so
     * the next scroll can fetch again.
     */
    private boolean loading = false;
    /**
     * Latest text typed or submitted in the search view; viewReady reruns it while searchMode is
     * on and it is not empty.
     */
    private String searchQuery;
    private boolean searchMode = false;
    /**
     * Kept here as well as in the adapter, so a view rebuilt on the retained instance starts with
     * the same footer state.
     */
    private boolean hasMoreItems = true;

    /**
     * True from the start of the slide-in until the slide-out ends, so repeated scroll events do
     * not restart the animation.
     */
    private boolean updatedLabelShowing = false;

    /**
     * Records whether showOnlyNewFolderButton hid the upload, camera and gallery buttons, so
     * visibility is changed only when the wanted state differs.
     */
    private boolean buttonsHidden = false;

    /**
     * Blocks a second gallery chooser until onActivityResult receives REQUEST_SELECT_IMAGE.
     */
    private boolean waitingForResult = false;

    /**
     * Absolute path of the file the camera app writes into; createImageFile sets it and the
     * capture result reads it.
     */
    private String mCurrentPhotoPath;
    /**
     * Evaluated once per instance; it decides both the upload button's visibility and whether its
     * click handler is set.
     */
    private boolean fileUploadPossible = ViewHelper.isFileUploadPossible();

    /**
     * Packs the listing's identity into the arguments Bundle, which onCreate reads back, including
     * when the system recreates the fragment.
     */
    public static FileFolderListFragment newInstance(FileFolderType type, FileFolderCategory fileFolderCategory,
                                                     Integer containerId, String containerName, boolean externalShareMode) {
        FileFolderListFragment fragment = new FileFolderListFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE_KEY, type);
        args.putSerializable(CATEGORY_KEY, fileFolderCategory);
        args.putBoolean(EXTERNAL_SHARE_MODE, externalShareMode);
        // Container keys are written only when both the id and the name are given. Without them,
        // onCreate reads the Bundle defaults.
        if (containerId != null && containerName != null) {
            args.putInt(CONTAINER_ID_KEY, containerId);
            args.putString(CONTAINER_NAME_KEY, containerName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so items, presenters, flags and dialog
        // fields outlive a rotated view; only the views are rebuilt in onCreateView.
        setRetainInstance(true);
        // Casts back from Serializable; the stored values must be the enum types given to
        // newInstance.
        type = (FileFolderType) getArguments().getSerializable(TYPE_KEY);
        category = (FileFolderCategory) getArguments().getSerializable(CATEGORY_KEY);
        // Without container keys this reads 0 and the next line reads null. Example:
        // newInstance(MYFILES_FILE, category, null, null, false) ends with id 0 and the
        // app_myfiles label as name.
        containerId = getArguments().getInt(CONTAINER_ID_KEY);
        containerName = getArguments().getString(CONTAINER_NAME_KEY);
        externalShareMode = getArguments().getBoolean(EXTERNAL_SHARE_MODE);
        if (containerName == null && type == FileFolderType.MYFILES_FILE)
            containerName = getString(R.string.app_myfiles);
        else if (containerName == null && type == FileFolderType.SHARE_FILE)
            containerName = getString(R.string.app_sharecenter);

        // Both presenters get the same identity and this fragment as their view; they are made
        // once per instance, not once per view.
        presenter = new FileFolderListingPresenterImpl(this, type, category, containerId, containerName, externalShareMode);
        operationsPresenter = new FileFolderOperationsPresenterImpl(this, type, category, containerId, containerName, externalShareMode);
        // Paired with the removal in onDestroy under the same recycle-bin test, so recycle-bin
        // listings never reload on finished uploads.
        if (category != FileFolderCategory.RECYCLE_BIN)
            SmartReceiver.addUploadCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again for each view because the retained fragment can be attached to a new activity
        // instance.
        homeScreenActivity = (HomeScreenActivity) getActivity();
        mLayoutManager = new LinearLayoutManager(getActivity());
        // A new adapter per view, built over the same items list and presenters, and given the
        // layout manager that scrollToPos and createdFolder also use.
        adapter = new FileFolderListAdapter(getActivity(), items, type, category, presenter, operationsPresenter, mLayoutManager);
        // Inflate the layout for this fragment
        refreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_of_lists, container, false);
        noItemLabel = refreshLayout.findViewById(R.id.tv_no_item_available);
        progressView = refreshLayout.findViewById(R.id.listing_progress);
        list = refreshLayout.findViewById(R.id.list_recycler_view);
        // Pull-to-refresh goes through viewReady, so during a search it repeats the search instead
        // of reloading the folder.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewReady();
            }
        });
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        refreshLayout.setNestedScrollingEnabled(false);
        ViewCompat.setNestedScrollingEnabled(list, false);
        list.setLayoutManager(mLayoutManager);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Pull-to-refresh is allowed only when the first row is fully visible or the list
                // is empty, so a downward swipe mid-list scrolls instead of refreshing.
                refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0 || getList().isEmpty());
                // Scrolling upward while the top row is on screen flashes the last-refreshed
                // label.
                if (layoutManager.findFirstVisibleItemPosition() == 0 && dy < 0) {
                    showLastRefreshedTime();
                }
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // Fires once the last visible row reaches the end of the list. Example: first
                // visible row 12, 8 rows visible, 20 items gives 20 >= 20 and asks for the next
                // page; the loading flag stops repeat calls until a page or a failure arrives.
                if ((pastVisibleItems + visibleItemCount) >= totalItemCount) {
                    if (!loading) {
                        loading = true;
                        presenter.onScrolledBottom();
                    }
                }
            }
        });
        return refreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The retained instance may still hold true from an earlier view while the buttons are
        // made visible again below, so the flag is reset to match them.
        buttonsHidden = false;
        // Restores the adapter's footer from the retained flag, since the adapter is new for this
        // view.
        adapter.setHasMoreItems(hasMoreItems);
        list.hasFixedSize();
        list.setAdapter(adapter);
        progressView.setVisibility(View.INVISIBLE);

        // Only the FILES category wires the floating buttons and search; RECYCLE_BIN wires only
        // the empty-bin button, and other categories wire neither.
        if (category == FileFolderCategory.FILES) {
            // Shared listings register this fragment as share-space view and leave the upload,
            // camera and gallery buttons' visibility unchanged here; their click handlers below
            // are still set.
            if (type == FileFolderType.SHARE_FILE)
                presenter.setShareSpaceView(this);
            else {

                if (fileUploadPossible)
                    homeScreenActivity.getUploadFileFab().setVisibility(View.VISIBLE);
                else
                    homeScreenActivity.getUploadFileFab().setVisibility(View.GONE);

                homeScreenActivity.getCapturePhotoFab().setVisibility(View.VISIBLE);
                homeScreenActivity.getGalleryUploadFab().setVisibility(View.VISIBLE);

            }

            // Each button handler first closes the menu without animation and closes any open
            // dialog, so only one dialog is up at a time.
            homeScreenActivity.getCreateFolderFab().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    homeScreenActivity.getFabMenu().close(false);
                    dismissAllDialogs();
                    showCreateFolderDialog(null, false);
                }
            });

            if (fileUploadPossible)
                homeScreenActivity.getUploadFileFab().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        homeScreenActivity.getFabMenu().close(false);
                        dismissAllDialogs();
                        // Browsing starts at the external storage root; a picked file is uploaded
                        // into the current folder, and dismissing the chooser closes the menu with
                        // animation.
                        fileChooserDialog = new FileChooserDialog.Builder(homeScreenActivity)
                                .initialPath(Environment.getExternalStorageDirectory().getPath())
                                .fileCallback(new FileChooserDialog.FileCallback() {
                                    @Override
                                    public void onFileSelection(File file) {
                                        uploadFile(file);
                                    }

                                    @Override
                                    public void onDismiss() {
                                        homeScreenActivity.getFabMenu().close(true);
                                    }
                                })
                                .build();
                        fileChooserDialog.show(homeScreenActivity);
                    }
                });

            // Goes through the camera permission check first; the photo comes back in
            // onActivityResult under REQUEST_IMAGE_CAPTURE.
            homeScreenActivity.getCapturePhotoFab().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    homeScreenActivity.getFabMenu().close(false);
                    dismissAllDialogs();
                    dispatchTakePictureIntent();
                }
            });

            homeScreenActivity.getGalleryUploadFab().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismissAllDialogs();
                    homeScreenActivity.getFabMenu().close(false);
                    // The chooser opens 50 ms later on the main looper; the flag keeps a second
                    // tap from queuing another chooser before the first result arrives.
                    if (!waitingForResult) {
                        waitingForResult = true;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_PICK);
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECT_IMAGE);
                            }
                        }, 50);

                    }
                }
            });

            homeScreenActivity.getSearchView().setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting stores the query, hides the empty label, runs the search and then
                    // hides the keyboard of whichever view holds focus.
                    searchQuery = s;
                    noItemLabel.setVisibility(View.INVISIBLE);
                    presenter.search(s);
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Typing only records the text and returns false; the search itself runs on
                    // submit or when viewReady is called in search mode.
                    searchQuery = s;
                    return false;
                }
            });

            homeScreenActivity.getSearchView().setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
                @Override
                public void onSearchViewShown() {
                    // Entering search mode moves the parent's pager to its first page and locks
                    // swiping; the parent fragment must be a FileFolderFragment or the cast fails.
                    searchMode = true;
                    ((FileFolderFragment) getParentFragment()).getViewPager().setCurrentItem(0);
                    ((FileFolderFragment) getParentFragment()).getViewPager().setSwipeable(false);
                    // BACKUP_FILE listings leave the floating menu as it is, both when search
                    // opens and when it closes.
                    if (type != FileFolderType.BACKUP_FILE)
                        ((HomeScreenActivity) getActivity()).getFabMenu().hideMenu(true);

                    // The tab bar slides up by its own height while fading out over 250 ms, and is
                    // set GONE only when the animation ends, so it keeps its space while moving.
                    homeScreenActivity.getTabLayout().animate()
                            .translationY(-homeScreenActivity.getTabLayout().getHeight())
                            .alpha(0)
                            .setDuration(250)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    homeScreenActivity.getTabLayout().setVisibility(View.GONE);
                                }
                            });

                    // The hint names the folder being searched; refreshList updates it while
                    // search mode is on, as the presenter's current folder changes.
                    homeScreenActivity.getSearchView().setHint(getString(R.string.search_in, presenter.getCurrentFolderName()));
                }

                @Override
                public void onSearchViewClosed() {
                    searchMode = false;
                    if (type != FileFolderType.BACKUP_FILE)
                        ((HomeScreenActivity) getActivity()).getFabMenu().showMenu(true);

                    // Reverse of the show animation; the tab bar becomes VISIBLE when the
                    // animation starts so the slide back is seen.
                    homeScreenActivity.getTabLayout().animate()
                            .translationY(0)
                            .alpha(1)
                            .setDuration(250)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    homeScreenActivity.getTabLayout().setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }
                            });

                    noItemLabel.setVisibility(View.INVISIBLE);
                    // The presenter leaves search mode before the parent's pager becomes swipeable
                    // again.
                    presenter.searchEnd();
                    ((FileFolderFragment) getParentFragment()).getViewPager().setSwipeable(true);
                }
            });
        } else if (category == FileFolderCategory.RECYCLE_BIN) {
            // The empty-bin button only asks for confirmation; the bin is emptied from the
            // dialog's positive action.
            homeScreenActivity.getEmptyBinFab().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEmptyRecycleBinConfirmDialog();
                }
            });
        }
        // First load for each new view; the same entry point serves pull-to-refresh and finished
        // uploads.
        viewReady();
    }

    @Override
    public void onPause() {
        // Dialogs are closed before the fragment pauses, so none stays on screen tied to a paused
        // view.
        dismissAllDialogs();
        super.onPause();
    }

    /**
     * Hides or shows the upload, camera and gallery buttons together, leaving the create-folder
     * button alone; a call that repeats the current state changes nothing.
     */
    @Override
    public void showOnlyNewFolderButton(boolean showOnlyNewFolder) {
        if (showOnlyNewFolder) {
            if (!buttonsHidden) {
                buttonsHidden = true;
                // The upload button is touched only when uploads are possible, matching how
                // onViewCreated set it up.
                if (fileUploadPossible)
                    homeScreenActivity.getUploadFileFab().setVisibility(View.GONE);
                homeScreenActivity.getCapturePhotoFab().setVisibility(View.GONE);
                homeScreenActivity.getGalleryUploadFab().setVisibility(View.GONE);
            }
        } else {
            if (buttonsHidden) {
                buttonsHidden = false;
                if (fileUploadPossible)
                    homeScreenActivity.getUploadFileFab().setVisibility(View.VISIBLE);
                homeScreenActivity.getCapturePhotoFab().setVisibility(View.VISIBLE);
                homeScreenActivity.getGalleryUploadFab().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void connectionFailed(final boolean noInternet) {
        // Clears the paging guard so a later scroll to the bottom can retry after the failure.
        loading = false;
        // The retry snackbar is shown 50 ms later; any exception in that call, such as a missing
        // parent fragment, is logged instead of thrown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ((FileFolderFragment) getParentFragment()).showRetrySnackbar(true, noInternet);
                } catch (Exception e) {
                    Log.e("SB Exptn FFF Runnable", e.getMessage());
                }
            }
        }, 50);
    }

    @Override
    public void viewReady() {
        noItemLabel.setVisibility(View.INVISIBLE);
        // A non-empty query in search mode reruns the search; a null or empty query, or search
        // mode off, reloads the folder through the presenter.
        if (searchMode && searchQuery != null && !searchQuery.equals(""))
            presenter.search(searchQuery);
        else
            presenter.onViewReady();
    }

    @Override
    public void emptyList() {
        // Refresh is enabled again because the scroll listener may have turned it off, and an
        // empty list cannot be scrolled back to its top.
        refreshLayout.setEnabled(true);
        try {
            // The label and the disabled empty-bin button appear only when the list really is
            // empty; any exception here is logged.
            if (items.size() == 0) {
                noItemLabel.setVisibility(View.VISIBLE);
                if (category == FileFolderCategory.RECYCLE_BIN)
                    homeScreenActivity.getEmptyBinFab().setEnabled(false);
            }
        } catch (Exception e) {
            Log.e("Empty list Exception", e.getMessage());
        }
    }

    /**
     * Replaces the list reference with the one given and assumes more pages until endOfList says
     * otherwise; the adapter receives the new list on the next refreshList.
     */
    @Override
    public void loadList(List<FileFolder> list) {
        loading = false;
        noItemLabel.setVisibility(View.INVISIBLE);
        items = list;
        hasMoreItems = true;
        adapter.setHasMoreItems(true);
        // A non-empty recycle bin turns back on the button that emptyList turned off.
        if (category == FileFolderCategory.RECYCLE_BIN && list.size() > 0)
            homeScreenActivity.getEmptyBinFab().setEnabled(true);
    }

    /**
     * Appends a page in place and hides the retry snackbar; the new rows are drawn only after
     * refreshList.
     */
    @Override
    public void loadMore(List<FileFolder> moreList) {
        noItemLabel.setVisibility(View.INVISIBLE);
        dismissSnackbar();
        loading = false;
        items.addAll(moreList);
    }

    /**
     * Turns off the adapter's more-items state; the next loadList turns it back on.
     */
    @Override
    public void endOfList() {
        hasMoreItems = false;
        adapter.setHasMoreItems(false);
    }

    @Override
    public void clearList() {
        items.clear();
    }

    @Override
    public void refreshList() {
        // Hides the empty label when items exist, then hands the adapter the current list, which
        // matters after loadList replaced the reference.
        if (items.size() != 0)
            noItemLabel.setVisibility(View.GONE);
        adapter.setItems(items);
        if (searchMode)
            homeScreenActivity.getSearchView().setHint(getString(R.string.search_in, presenter.getCurrentFolderName()));
    }

    @Override
    public void onLoadingListFailed(String error) {
        // Shows the presenter's error text unchanged, using the application context.
        Toast.makeText(getActivity().getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        noItemLabel.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.start();
    }

    /**
     * Also stops the pull-to-refresh spinner, so a load started either by showProgress or by a
     * swipe ends here.
     */
    @Override
    public void dismissProgress() {
        progressView.setVisibility(View.INVISIBLE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onBackPress() {
        // The answer comes entirely from the listing presenter.
        return presenter.onBackButtonPress();
    }

    @Override
    public void scrollToPos(int position) {
        // Offset 0 puts the row at the top edge instead of only scrolling it into view.
        mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void showOptions(final FileFolder fileFolder, FileFolderOption[] options) {
        // The sheet shows the options the presenter chose for this item; each choice calls the
        // operations presenter directly or opens a dialog that does.
        optionSheetView = OptionSheet.newInstance(fileFolder.getName(), options, new OptionSheet.OptionClickListener() {
            @Override
            public void onOptionClick(FileFolderOption option) {
                switch (option) {
                    case ADD_TO_FAVORITES:
                        operationsPresenter.addToFavorites(fileFolder);
                        break;
                    case REMOVE_FROM_FAVORITES:
                        operationsPresenter.removeFromFavorites(fileFolder);
                        break;
                    case DELETE:
                        showDeleteConfirmationDialog(fileFolder, false);
                        break;
                    case RENAME:
                        showCreateFolderDialog(fileFolder, true);
                        break;
                    case PUBLIC_LINK:
                        showShareDialog(fileFolder);
                        break;
                    // The dialog opens first with its spinner; showProperties fills it when the
                    // data arrives, and only if it is still showing then.
                    case PROPERTIES:
                        showPropertiesDialog(fileFolder.getName());
                        operationsPresenter.getProperties(fileFolder);
                        break;
                    case META_PROPERTIES:
                        showMetaPropertiesDialog(fileFolder.getName());
                        operationsPresenter.getMetaProperties(fileFolder);
                        break;
                    case ADD_TO_OFFLINE:
                        operationsPresenter.addToOffline(fileFolder);
                        break;
                    case REMOVE_FROM_OFFLINE:
                        operationsPresenter.removeFromOffline(fileFolder);
                        break;
                    // An item already being added to offline storage opens the offline screen
                    // instead of starting another add.
                    case BEING_ADDED_TO_OFFLINE:
                        startActivity(new Intent(getActivity(), OfflineActivity.class));
                        break;
                    case RESTORE:
                        operationsPresenter.restore(fileFolder);
                        break;
                    case DELETE_PERMANENTLY:
                        showDeleteConfirmationDialog(fileFolder, true);
                        break;
                }
            }
        });
        optionSheetView.show(getFragmentManager(), optionSheetView.getTag());
    }

    /**
     * Flashes a label with the time since the last refresh.
     */
    @Override
    public void showLastRefreshedTime() {
        CardView lastRefreshedTimeLay = refreshLayout.findViewById(R.id.last_refreshed_time_lay);
        TextView tvLastRefreshedTime = refreshLayout.findViewById(R.id.tv_last_refreshed_time);
        // The text is relative to the current time at a resolution of seconds. Example: a refresh
        // 90 seconds ago gives a span such as 1 minute ago inside the refreshed_ago string.
        tvLastRefreshedTime.setText(getString(R.string.refreshed_ago,
                DateUtils.getRelativeTimeSpanString(lastRefreshedTime.getTime(), Calendar.getInstance().getTime().getTime(), DateUtils.SECOND_IN_MILLIS, 0)));
        // The text is updated on every call, but the slide animation plays only when the label is
        // not already showing.
        if (!updatedLabelShowing) {
            updatedLabelShowing = true;
            lastRefreshedTimeLay.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInDown)
                    .duration(200)
                    .playOn(lastRefreshedTimeLay);
            // After 2 seconds the label slides out, and the flag clears only when that slide-out
            // ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YoYo.with(Techniques.SlideOutUp)
                            .duration(200)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    updatedLabelShowing = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).playOn(lastRefreshedTimeLay);
                }
            }, 2000);
        }
    }

    @Override
    public void updateLastRefreshedTime() {
        // Stamped from the device clock.
        lastRefreshedTime = Calendar.getInstance().getTime();
    }

    @Override
    public Date getLastRefreshedTime() {
        return lastRefreshedTime;
    }

    /**
     * Each case edits the local list and picks the toast text; after the switch the parent is told
     * of the change, an open create or rename dialog is closed, and the toast shows.
     */
    @Override
    public void operationSuccess(Action action, FileFolder fileFolder) {
        String message;
        switch (action) {
            // Link generation notifies the parent and returns before the toast, since the share
            // dialog shows the link itself.
            case PUBLIC_LINK_GENERATED:
                ((FileFolderFragment) getParentFragment()).fileFolderListChanged(category, action);
                return;
            case ADD_TO_FAVORITES:
                ((FileFolderFragment) getParentFragment()).fileFolderListChanged(category, Action.ADD_TO_FAVORITES);
                message = getString(R.string.fav_add_message, fileFolder.getName());
                refreshList();
                break;
            case REMOVE_FROM_FAVORITES:
                ((FileFolderFragment) getParentFragment()).fileFolderListChanged(category, Action.REMOVE_FROM_FAVORITES);
                message = getString(R.string.fav_remove_message, fileFolder.getName());
                // In the Favorites listing an unfavorited item leaves the list; in other listings
                // its row is only redrawn.
                if (category == FileFolderCategory.FAVORITES) {
                    items.remove(fileFolder);
                    if (items.isEmpty())
                        emptyList();
                }
                refreshList();
                break;
            case CREATE_FOLDER:
                message = getString(R.string.created_folder, fileFolder.getName());
                // createdFolder inserts and draws the new row itself, so this case does not call
                // refreshList.
                createdFolder(fileFolder);
                break;
            // Delete, permanent delete and restore each drop the item from this listing, redraw,
            // and show the empty label once the last item is gone.
            case DELETE:
                getList().remove(fileFolder);
                refreshList();
                if (getList().isEmpty())
                    emptyList();
                message = getString(R.string.deleted_filefolder, fileFolder.getName());
                break;
            case RENAME:
                message = getString(R.string.renamed_filefolder, fileFolder.getName());
                refreshList();
                break;
            case DELETE_PERMANENT:
                getList().remove(fileFolder);
                refreshList();
                if (getList().isEmpty())
                    emptyList();
                message = getString(R.string.deleted_filefolder, fileFolder.getName());
                break;
            case RESTORE:
                getList().remove(fileFolder);
                refreshList();
                if (getList().isEmpty())
                    emptyList();
                message = getString(R.string.restored_filefolder, fileFolder.getName());
                break;
            case EMPTY_BIN:
                message = getString(R.string.emptied_bin);
                // Emptying the bin reloads from the presenter instead of clearing the list
                // locally.
                presenter.onViewReady();
                break;
            case ADD_TO_OFFLINE:
                message = getString(R.string.adding_file_to_offline, fileFolder.getName());
                break;
            case REMOVE_FROM_OFFLINE:
                message = getString(R.string.removed_from_offline, fileFolder.getName());
                break;
            default:
                // Any other action gets a generic message.
                message = "Done";
        }
        ((FileFolderFragment) getParentFragment()).fileFolderListChanged(category, action);
        // These dialogs use autoDismiss(false), so they close here on success and stay open after
        // a failure.
        if (action == Action.RENAME || action == Action.CREATE_FOLDER) {
            if (createRenameDialog != null && createRenameDialog.isShowing())
                createRenameDialog.dismiss();
        }
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void operationFailed(Action action, FileFolder fileFolder, String error) {
        // Expects a properties dialog to exist, which showOptions builds before asking for
        // properties.
        if (action == Action.PROPERTIES) {
            if (propertiesDialog.isShowing())
                propertiesDialog.dismiss();
        } else if (action == Action.DELETE || action == Action.DELETE_PERMANENT) {
            // A delete failure with no message gets a generic text.
            if (error == null)
                error = getString(R.string.failed_to_delete_some_items);
        } else if (action == Action.RENAME || action == Action.CREATE_FOLDER) {
            // While the create or rename dialog is open, the error shows inside it, its spinner
            // stops, and no toast appears, so the user can edit the name and retry.
            if (createRenameDialog != null && createRenameDialog.isShowing()) {
                createRenameDialog.getView().findViewById(R.id.create_rename_progress).setVisibility(View.GONE);
                createRenameDialog.getView().findViewById(R.id.create_rename_error_label).setVisibility(View.VISIBLE);
                ((TextView) createRenameDialog.getView().findViewById(R.id.create_rename_error_label)).setText(error);
                return;
            }
        } else if (action == Action.ADD_TO_FAVORITES) {
            // Favorite failures replace the presenter's text with a message naming the item, and
            // the row is redrawn.
            error = getString(R.string.fav_add_fail_message, fileFolder.getName());
            refreshList();
        } else if (action == Action.REMOVE_FROM_FAVORITES) {
            error = getString(R.string.fav_remove_fail_message, fileFolder.getName());
            refreshList();
        }
        // Every action that did not return above ends with a toast of the error text.
        Toast.makeText(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public List<FileFolder> getList() {
        return items;
    }

    @Override
    public void setLastRefreshedTime(Date lastRefreshedTime) {
        this.lastRefreshedTime = lastRefreshedTime;
    }

    /**
     * Fills the open properties dialog with rows from the fetched data.
     */
    @Override
    public void showProperties(FileFolderProperty fileFolderProperty) {
        // Rows are added only while the dialog is still open; if the user closed it, the data is
        // dropped.
        if (propertiesDialog != null && propertiesDialog.getCustomView() != null && propertiesDialog.isShowing()) {
            LinearLayout customView = (LinearLayout) propertiesDialog.getCustomView();
            customView.findViewById(R.id.property_progress).setVisibility(View.GONE);

            // Eight fixed slots in this order: size, location, created on, created by, modified
            // on, modified by, contents, version. Each slot adds a row only when its value is
            // present, so absent values leave no blank row.
            for (int i = 0; i < 8; i++) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = vi.inflate(R.layout.row_file_folder_property, null);
                TextView headingLabel = view.findViewById(R.id.property_heading_label);
                TextView valueLabel = view.findViewById(R.id.property_subheading_label);

                switch (i) {
                    case 0:
                        if (fileFolderProperty.getSize() != null) {
                            headingLabel.setText(getString(R.string.Size));
                            valueLabel.setText(fileFolderProperty.getSize());
                            customView.addView(view);
                        }
                        break;
                    case 1:
                        if (fileFolderProperty.getClientPath() != null) {
                            String value = fileFolderProperty.getClientPath();
                            String container = ViewHelper.getContainer(type, getContext());
                            if (type == FileFolderType.MYFILES_FILE || type == FileFolderType.SHARE_FILE) {
                                // For MYFILES_FILE and SHARE_FILE everything before the second
                                // slash is dropped. Example: /42/Docs/a.pdf gives /Docs/a.pdf,
                                // shown after the container label. The path must contain at least
                                // two slashes.
                                String folder = value.substring(value.indexOf("/", value.indexOf("/") + 1));
                                value = container + folder;
                            } else {
                                // Other types show the container label followed by the full client
                                // path.
                                value = container + value;
                            }
                            headingLabel.setText(getString(R.string.location));
                            valueLabel.setText(value);
                            customView.addView(view);
                        }
                        break;
                    case 2:
                        if (fileFolderProperty.getCreatedDate() != null) {
                            headingLabel.setText(getString(R.string.Createdon));
                            valueLabel.setText(ViewHelper.formatDate(fileFolderProperty.getCreatedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
                            customView.addView(view);
                        }
                        break;
                    case 3:
                        if (fileFolderProperty.getCreatedByFirstName() != null) {
                            headingLabel.setText(getString(R.string.CreatedBy));
                            // A setting read through ViewHelper picks last-first or first-last
                            // order for the creator's name; the modifier below uses the same rule.
                            if (ViewHelper.nameRevert(getActivity()))
                                valueLabel.setText(String.format("%s %s", fileFolderProperty.getCreatedByLastName(), fileFolderProperty.getCreatedByFirstName()));
                            else
                                valueLabel.setText(String.format("%s %s", fileFolderProperty.getCreatedByFirstName(), fileFolderProperty.getCreatedByLastName()));
                            customView.addView(view);
                        }
                        break;
                    case 4:
                        if (fileFolderProperty.getModifiedDate() != null) {
                            headingLabel.setText(getString(R.string.Modifiedon));
                            valueLabel.setText(ViewHelper.formatDate(fileFolderProperty.getModifiedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR_TIME));
                            customView.addView(view);
                        }
                        break;
                    case 5:
                        if (fileFolderProperty.getModifiedByFirstName() != null) {
                            headingLabel.setText(getString(R.string.ModifiedBy));
                            if (ViewHelper.nameRevert(getActivity()))
                                valueLabel.setText(String.format("%s %s", fileFolderProperty.getModifiedByLastName(), fileFolderProperty.getModifiedByFirstName()));
                            else
                                valueLabel.setText(String.format("%s %s", fileFolderProperty.getModifiedByFirstName(), fileFolderProperty.getModifiedByLastName()));
                            customView.addView(view);
                        }
                        break;
                    case 6:
                        // Folders show file and folder counts; files show a page count. The counts
                        // arrive as strings and are parsed to pick plural forms, so each must hold
                        // an integer; for folders the folder count is parsed whenever the file
                        // count is present.
                        if (fileFolderProperty.isFolder() && fileFolderProperty.getFileCount() != null) {
                            headingLabel.setText(getString(R.string.contents));
                            valueLabel.setText(String.format("%s, %s",
                                    getActivity().getResources().getQuantityString(R.plurals.files,
                                            Integer.parseInt(fileFolderProperty.getFileCount()), Integer.parseInt(fileFolderProperty.getFileCount())),
                                    getActivity().getResources().getQuantityString(R.plurals.folders,
                                            Integer.parseInt(fileFolderProperty.getFolderCount()), Integer.parseInt(fileFolderProperty.getFolderCount()))));
                            customView.addView(view);
                        } else if (!fileFolderProperty.isFolder() && fileFolderProperty.getPageCount() != null) {
                            headingLabel.setText(getString(R.string.contents));
                            valueLabel.setText(getActivity().getResources().getQuantityString(R.plurals.pages,
                                    Integer.parseInt(fileFolderProperty.getPageCount()), Integer.parseInt(fileFolderProperty.getPageCount())));
                            customView.addView(view);
                        }
                        break;
                    case 7:
                        if (fileFolderProperty.getRevisionCount() != null) {
                            headingLabel.setText(getString(R.string.Version));
                            valueLabel.setText(fileFolderProperty.getRevisionCount());
                            customView.addView(view);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Fills the open meta-properties dialog from the metadata group list and the item's stored
     * values.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void showMetaProperties(FileFolderProperty fileFolderProperty, List metaDataGroups) {
        // Like showProperties, rows are added only while the dialog is still open.
        if (propertiesDialog != null && propertiesDialog.getCustomView() != null && propertiesDialog.isShowing()) {
            LinearLayout customView = (LinearLayout) propertiesDialog.getCustomView();
            customView.findViewById(R.id.property_progress).setVisibility(View.GONE);

            // metaDataGroups holds the class entry at index 0, with "className" and "groupName" keys. Entries
            // from index 1 on are field descriptors with "id" and "name" keys. These are Gson
            // LinkedTreeMaps from untyped JSON, and toString() needs each key to be present.
            LinkedTreeMap metaClassMap = (LinkedTreeMap) metaDataGroups.get(0);
            String className = metaClassMap.get("className").toString();
            String groupName = metaClassMap.get("groupName").toString();

            // Three slots: group, class, then one row per field descriptor.
            for (int i = 0; i < 3; i++) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = vi.inflate(R.layout.row_file_folder_property, null);
                TextView headingLabel = view.findViewById(R.id.property_heading_label);
                TextView valueLabel = view.findViewById(R.id.property_subheading_label);
                switch (i) {
                    case 0:
                        if (groupName != null) {
                            headingLabel.setText("Meta Group");
                            valueLabel.setText(groupName);
                            customView.addView(view);
                        }
                        break;
                    case 1:
                        if (className != null) {
                            headingLabel.setText("Meta Class");
                            valueLabel.setText(className);
                            customView.addView(view);
                        }
                        break;
                    case 2:
                        if (fileFolderProperty.getMetaProperties() != null) {
                            // Field values come from a separate JSON object keyed by field id.
                            JsonObject jsonObject = new JsonParser().parse(fileFolderProperty.getMetaProperties()).getAsJsonObject();
                            // Starts at 1 to skip the class entry. Example: descriptor id f1 and
                            // name Title, with meta JSON {"f1":"x"}, adds a row Title with value
                            // x; an id not in the JSON gives an empty value.
                            for (int k = 1; k < metaDataGroups.size(); k++) {
                                LayoutInflater fieldInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View fieldView = fieldInflater.inflate(R.layout.row_file_folder_property, null);
                                TextView fieldHeadingLabel = fieldView.findViewById(R.id.property_heading_label);
                                TextView fieldValueLabel = fieldView.findViewById(R.id.property_subheading_label);

                                LinkedTreeMap metaFieldMap = (LinkedTreeMap) metaDataGroups.get(k);

                                String id = metaFieldMap.get("id").toString();
                                String name = metaFieldMap.get("name").toString();
                                String value = "";
                                // getAsString expects a primitive JSON value for the field.
                                if (jsonObject.get(id) != null)
                                    value = jsonObject.get(id).getAsString();

                                fieldHeadingLabel.setText(name);
                                fieldValueLabel.setText(value);
                                customView.addView(fieldView);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Opens the full preview screen for a file from this listing.
     */
    @Override
    public void openPreview(PreviewInfo previewInfo, FileFolder fileFolder, String folderId) {
        // Closes the adapter's checking dialog before leaving the list.
        adapter.showCheckingDialog(false);
        Intent i = new Intent(getActivity(), AdvancedPreviewActivity.class);
        i.putExtra("previewMode", PreviewContainerView.PreviewMode.NORMAL_FILES);
        i.putExtra("folderId", folderId);
        // Passed as text; after onCreate the id is never null, so this holds a number such as 0.
        i.putExtra("containerId", String.valueOf(containerId));
        i.putExtra("fileFolder", fileFolder);
        i.putExtra("fileFolderType", type);
        i.putExtra("fileFolderCategory", category);
        // Position of the previewed file counted among files only, skipping folders. Example:
        // folder, fileA, folder, fileB while previewing fileB gives 1. If no file id matches, it
        // ends as the count of files.
        int currentItem = 0;
        for (int j = 0; j < items.size(); j++)
            if (!(items.get(j)).isFolder()) {
                if ((items.get(j)).getId().equals(previewInfo.getFileId()))
                    break;
                else
                    currentItem++;
            }
        i.putExtra("currentItem", currentItem);
        i.putExtra("PREVIEW_INFO", previewInfo);
        // The presenter's current search query, if any, is passed along too.
        if (presenter.getSearchQuery() != null)
            i.putExtra("searchQuery", presenter.getSearchQuery());
        startActivity(i);
    }

    @Override
    public void previewNotAvailable(FileFolder fileFolder, PreviewAvailability reason) {
        String message;
        // Any reason other than the two publish states is reported as no internet connection.
        if (reason == PreviewAvailability.BEING_PUBLISHED)
            message = getString(R.string.preview_is_being_published);
        else if (reason == PreviewAvailability.NOT_PUBLISHED)
            message = getString(R.string.nopreview);
        else
            message = getString(R.string.no_internet_connection);
        adapter.showCheckingDialog(false);
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called through SmartReceiver for listings registered in onCreate; reloads the folder or
     * reruns the search.
     */
    @Override
    public void onUploadComplete() {
        viewReady();
    }

    @Override
    public void onDestroy() {
        // Same test as the registration, so each registered instance is removed once.
        if (category != FileFolderCategory.RECYCLE_BIN)
            SmartReceiver.removeUploadCallback(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // When granted, the capture flow restarts from the permission check, which now
                    // passes.
                    dispatchTakePictureIntent();
                }
            }
        }
    }

    /**
     * Handles the camera capture and gallery pick results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues; any exception below, such as an unreadable or undecodable
        // photo, is logged and no dialog appears.
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {

                try {
                    File mediaFile = new File(mCurrentPhotoPath);
                    Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getPath());
                    // The thumbnail keeps the aspect ratio at 256 px tall. Example: 4000 by 3000
                    // gives ratio 1.333 and a 341 by 256 bitmap.
                    float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
                    Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, (int) (aspectRatio * 256), 256, false);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    // autoDismiss(false) keeps the dialog open when the name is rejected; it is
                    // closed explicitly after upload or on cancel.
                    enterPhotoNameDialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.upload_image)
                            .negativeText(getString(R.string.cancel))
                            .negativeColor(Color.BLACK)
                            .positiveText(getString(R.string.upload))
                            .positiveColor(ContextCompat.getColor(getActivity(), R.color.primaryColor))
                            .customView(R.layout.dialog_enter_picture_name, true)
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    View customView = dialog.getCustomView();
                                    TextInputLayout textInputLayout = customView.findViewById(R.id.picture_name_til);
                                    String name = ((TextInputEditText) customView.findViewById(R.id.picture_name_tiet)).getText().toString();
                                    if (name.isEmpty()) {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.file_folder_name_empty, Toast.LENGTH_SHORT).show();
                                        YoYo.with(Techniques.Shake).duration(300).playOn(textInputLayout);
                                        return;
                                    }
                                    // A name containing any character from
                                    // Constants.ILLEGAL_CHARACTERS is rejected with a toast and a
                                    // shake, and the dialog stays open.
                                    for (char c : Constants.ILLEGAL_CHARACTERS) {
                                        if (name.contains(String.valueOf(c))) {
                                            Toast.makeText(getActivity().getApplicationContext(), R.string.invalid_file_name, Toast.LENGTH_SHORT).show();
                                            YoYo.with(Techniques.Shake).duration(300).playOn(textInputLayout);
                                            return;
                                        }
                                    }
                                    // The new path removes the file name from the absolute path
                                    // and appends the typed name as is, with no extension added.
                                    // Example: .../captures/IMG_x.png with receipt typed gives
                                    // .../captures/receipt.
                                    String path = mediaFile.getAbsolutePath().replace(mediaFile.getName(), "") + name;
                                    // An unchanged name uploads the original file; otherwise the
                                    // file is renamed first and uploaded only if the rename
                                    // succeeds.
                                    if (!mediaFile.getAbsolutePath().equals(path)) {
                                        if (mediaFile.renameTo(new File(path)))
                                            uploadFile(new File(path));
                                        else
                                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.uploading_file_failed, mediaFile.getName()), Toast.LENGTH_SHORT).show();
                                    } else
                                        uploadFile(mediaFile);
                                    // The dialog closes even when the rename failed; only the
                                    // toast reports that.
                                    dialog.dismiss();
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).build();
                    View customView = enterPhotoNameDialog.getCustomView();
                    ((ImageView) customView.findViewById(R.id.thumbnail_iv)).setImageBitmap(smallBitmap);
                    TextInputEditText editText = customView.findViewById(R.id.picture_name_tiet);
                    // Prefills the full current name, extension included, selected so that typing
                    // replaces it.
                    editText.setText(mediaFile.getName());
                    editText.setSelection(0, mediaFile.getName().length());

                    enterPhotoNameDialog.show();
                } catch (Exception e) {
                    Log.e("Listfrag ActivityResult", "" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_SELECT_IMAGE) {
            // Cleared before the result code is checked, so a cancelled pick also unblocks the
            // gallery button.
            waitingForResult = false;
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri selectedImageURI = data.getData();
                    // Resolves the picked URI to a file path through the MediaStore DATA column; a
                    // null intent, null cursor or absent column ends in the catch as an
                    // invalid-file failure.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor imageCursor = getActivity().getContentResolver().query(selectedImageURI, filePathColumn,
                            null, null, null);
                    String imgPath;
                    try {
                        imageCursor.moveToFirst();

                        int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
                        imgPath = imageCursor.getString(columnIndex);
                    } finally {
                        // The cursor is closed even when reading it throws.
                        imageCursor.close();
                    }
                    uploadFile(new File(imgPath));
                } catch (Exception e) {
                    // Reported through operationFailed with UPLOAD, which falls through to a plain
                    // toast.
                    operationFailed(Action.UPLOAD, null, getString(R.string.invalid_file));
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Shows a newly created folder without reloading the listing.
     */
    private void createdFolder(FileFolder fileFolder) {
        // A missing creation date is filled from the device clock in the yyyy-MM-dd'T'HH:mm:ss
        // pattern; a present date is kept.
        if (fileFolder.getCreatedDate() == null) {
            Date currentDate = Calendar.getInstance().getTime();
            String dateString = "";
            DateFormat mdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            try {
                dateString = mdf.format(currentDate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            fileFolder.setCreatedDate(dateString);
        }
        // Inserts at the first fully visible row so the folder appears on screen. Example: rows 5
        // to 12 fully visible puts it at 5; at the top, or with no fully visible row (-1), it goes
        // to 0.
        final int addAtPos = (mLayoutManager.findFirstCompletelyVisibleItemPosition() > 0) ?
                mLayoutManager.findFirstCompletelyVisibleItemPosition() : 0;
        items.add(addAtPos, fileFolder);
        refreshList();

        try {
            // The pulse runs 10 ms later so the adapter can bind the new row; if that row has no
            // view yet, no animation plays.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mLayoutManager.findViewByPosition(addAtPos) != null)
                                YoYo.with(Techniques.Pulse).duration(400).playOn(mLayoutManager.findViewByPosition(addAtPos));
                        }
                    });
                }
            }, 10);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Anim Exception", "While Adding at pos " + addAtPos);
        }
    }

    /**
     * One dialog for both actions: rename when rename is true, which needs fileFolder, and create
     * otherwise, where fileFolder may be null.
     */
    private void showCreateFolderDialog(final FileFolder fileFolder, final boolean rename) {
        String name = "";
        // A file's name is offered without its extension, through ViewHelper.stripExtension.
        if (rename) {
            if (fileFolder.isFolder())
                name = fileFolder.getName();
            else
                name = ViewHelper.stripExtension(fileFolder.getName());
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_layout_create_rename, null);
        final TextInputEditText editText = customView.findViewById(R.id.et_file_folder_name);
        final ProgressView progressView = customView.findViewById(R.id.create_rename_progress);
        final TextView errorLabel = customView.findViewById(R.id.create_rename_error_label);
        editText.setHint(getString(rename ? R.string.EnterNewName : R.string.Enter_folder_name));
        if (rename) {
            editText.setText(name);
            editText.setSelection(0, name.length());
        }
        createRenameDialog = new MaterialDialog.Builder(getActivity())
                .title(getString(rename ? R.string.rename : R.string.createFolder))
                .autoDismiss(false)
                .customView(customView, true)
                .negativeText(getString(R.string.cancel))
                .negativeColor(Color.BLACK)
                .positiveText(getString(rename ? R.string.rename : R.string.Create))
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.primaryColor))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Trimmed input is checked for empty and, on rename, against the shown
                        // name; either failure shows a toast and keeps the dialog open.
                        String enteredName = editText.getText().toString().trim();
                        if (enteredName.equals(""))
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.file_folder_name_empty), Toast.LENGTH_SHORT).show();
                        else if (rename && enteredName.equals(fileFolder.isFolder() ? fileFolder.getName() : ViewHelper.stripExtension(fileFolder.getName()))) {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.same_new_old_name), Toast.LENGTH_SHORT).show();
                        } else {
                            // Shows the spinner and hides any earlier error; operationSuccess
                            // closes the dialog, and operationFailed shows the error inside it.
                            progressView.setVisibility(View.VISIBLE);
                            errorLabel.setVisibility(View.GONE);
                            // A new folder is created in the listing presenter's current folder.
                            if (rename)
                                operationsPresenter.renameFileFolder(fileFolder, enteredName);
                            else
                                operationsPresenter.createFolder(enteredName, presenter.getCurrentFolderId());
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .widgetColorRes(R.color.colorPrimary)
                .build();
        createRenameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        createRenameDialog.show();
    }

    /**
     * delete true means permanent: the checkbox starts checked and its row is hidden. Otherwise
     * the user may tick it, and the message text follows the box.
     */
    private void showDeleteConfirmationDialog(final FileFolder fileFolder, final boolean delete) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_layout_delete_file_folder, null);
        final TextView deleteMsgLabel = view.findViewById(R.id.label_delete_msg);
        deleteMsgLabel.setText(getString(delete ? R.string.permanent_delete_confirmation_msg : R.string.delete_confirmation_msg, fileFolder.getName()));
        final CheckBox permanentDeleteCheckbox = view.findViewById(R.id.checkbox_permanent_delete);
        permanentDeleteCheckbox.setChecked(delete);
        if (!delete) {
            permanentDeleteCheckbox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked)
                        deleteMsgLabel.setText(getString(R.string.permanent_delete_confirmation_msg, fileFolder.getName()));
                    else
                        deleteMsgLabel.setText(getString(R.string.delete_confirmation_msg, fileFolder.getName()));
                }
            });
        } else
            view.findViewById(R.id.checkbox_lay).setVisibility(View.GONE);
        deleteConfirmationDialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.delete))
                .customView(view, false)
                .negativeText(getString(R.string.cancel))
                .negativeColor(Color.BLACK)
                .positiveText(getString(R.string.delete))
                .positiveColor(Color.RED)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The checkbox state at confirm time picks permanent or not, so a
                        // permanent request always passes true.
                        operationsPresenter.deleteFileFolder(fileFolder, permanentDeleteCheckbox.isChecked());
                    }
                })
                .build();
        deleteConfirmationDialog.show();
    }

    private void showEmptyRecycleBinConfirmDialog() {
        // Confirmation only; success arrives as EMPTY_BIN in operationSuccess, which reloads the
        // list.
        emptyRecycleBinConfirmDialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.delete))
                .content(getString(R.string.EmptyRecycleBinConfirmation))
                .negativeText(getString(R.string.cancel))
                .negativeColor(Color.BLACK)
                .positiveText(getString(R.string.confirm))
                .positiveColor(Color.RED)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        operationsPresenter.emptyRecycleBin();
                    }
                })
                .build();
        emptyRecycleBinConfirmDialog.show();
    }

    /**
     * Builds the properties dialog with its title and spinner; showProperties later adds rows to
     * the same custom view.
     */
    private void showPropertiesDialog(String fileName) {
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout v = (LinearLayout) vi.inflate(R.layout.dialog_layout_properties, null);
        TextView title = v.findViewById(R.id.property_file_name_label);
        title.setText(fileName);

        propertiesDialog = new MaterialDialog.Builder(getActivity())
                .customView(v, true)
                .positiveText("OK")
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.primaryColor))
                .build();

        propertiesDialog.show();
    }

    /**
     * Shares the propertiesDialog field with showPropertiesDialog, so operationFailed and the fill
     * methods act on whichever dialog was opened last.
     */
    private void showMetaPropertiesDialog(String fileName) {
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout v = (LinearLayout) vi.inflate(R.layout.dialog_layout_metaproperties, null);
        TextView title = v.findViewById(R.id.property_file_name_label);
        title.setText(fileName);

        propertiesDialog = new MaterialDialog.Builder(getActivity())
                .customView(v, true)
                .positiveText("OK")
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.primaryColor))
                .build();

        propertiesDialog.show();
    }

    @SuppressWarnings("ConstantConditions")
    private void showShareDialog(final FileFolder fileFolder) {
        // Holds the settings sent on each change; the link, download and expiry values build up in
        // it across callbacks.
        final ShareLinkSettings shareLinkSettings = new ShareLinkSettings(fileFolder);
        shareDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.public_link)
                .customView(R.layout.dialog_layout_share_link, false)
                .positiveText(R.string.share)
                .positiveColorRes(R.color.primaryColor)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The positive button's text colour acts as state: grey, set by
                        // linkUpdating, means a request is running, so sharing happens only with a
                        // loaded link. With autoDismiss(false) the dialog stays open after
                        // sharing.
                        if (dialog.getActionButton(DialogAction.POSITIVE).getCurrentTextColor() != ContextCompat.
                                getColor(getActivity(), R.color.md_grey_700) && shareLinkSettings.getShareLink() != null) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.please_find_the_link_to, fileFolder.getName()));
                            share.putExtra(Intent.EXTRA_TEXT, shareLinkSettings.getShareLink().getLink());
                            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_link_to)));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .negativeColor(Color.BLACK)
                .autoDismiss(false)
                .build();

        View customView = shareDialog.getCustomView();
        final TextInputEditText linkEt = customView.findViewById(R.id.link_dialog_et);
        final CardView copyButton = customView.findViewById(R.id.link_dialog_copy_button);
        final CardView downloadDropdown = customView.findViewById(R.id.link_dialog_download_dropdown);
        final TextView downloadDropDownLabel = customView.findViewById(R.id.link_dialog_download_dropdown_tv);
        final String[] downloadDropDownOptions = getResources().getStringArray(R.array.public_link_download_options);
        final ListPopupWindow downloadDropDownList = new ListPopupWindow(getActivity());
        final android.widget.CheckBox downloadCheckbox = (android.widget.CheckBox) customView.findViewById(R.id.link_dialog_download_checkbox);
        final CardView expiryDropdown = customView.findViewById(R.id.link_dialog_expiry_dropdown);
        final TextView expiryDropDownLabel = customView.findViewById(R.id.link_dialog_expiry_dropdown_tv);
        final String[] expiryDropDownOptions = getResources().getStringArray(R.array.public_link_expiry_options);
        final ListPopupWindow expiryDropDownList = new ListPopupWindow(getActivity());
        final android.widget.CheckBox expiryCheckbox = (android.widget.CheckBox) customView.findViewById(R.id.link_dialog_expiry_checkbox);

        // Callbacks from the operations presenter: linkUpdating turns off the controls while a
        // request runs, linkUpdated turns them back on and stores the link, and a failure closes
        // the dialog with a toast.
        PublicLinkView publicLinkView = new PublicLinkView() {
            @Override
            public void linkUpdated(ShareLink shareLink) {
                linkEt.setEnabled(true);
                copyButton.setEnabled(true);
                copyButton.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
                shareDialog.getActionButton(DialogAction.POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
                shareLinkSettings.setShareLink(shareLink);
                linkEt.setText(shareLink.getLink());
                downloadCheckbox.setEnabled(true);
                expiryCheckbox.setEnabled(true);
                downloadDropdown.setEnabled(true);
                expiryDropdown.setEnabled(true);
            }

            @Override
            public void linkGenerationFailed(String errorMessage) {
                shareDialog.dismiss();
                Toast.makeText(getActivity().getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void linkUpdating() {
                linkEt.setEnabled(false);
                linkEt.setText(R.string.pleaseWait);
                copyButton.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.md_grey_700));
                copyButton.setEnabled(false);
                shareDialog.getActionButton(DialogAction.POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.md_grey_700));
                downloadCheckbox.setEnabled(false);
                expiryCheckbox.setEnabled(false);
                downloadDropdown.setEnabled(false);
                expiryDropdown.setEnabled(false);
            }
        };

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the link stored by linkUpdated; the button stays disabled until a link
                // has loaded.
                ClipData clip = ClipData.newPlainText("shareLink", shareLinkSettings.getShareLink().getLink());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity().getApplicationContext(), R.string.copiedClipboard, Toast.LENGTH_SHORT).show();
            }
        });

        // Both dropdowns start on their first option.
        downloadDropDownLabel.setText(downloadDropDownOptions[0]);
        downloadDropDownList.setAnchorView(downloadDropdown);
        downloadDropDownList.setAdapter(new PopupAdapter(getActivity(), R.layout.list_item_popup_normal, downloadDropDownOptions));

        android.widget.CompoundButton.OnCheckedChangeListener downloadListener = new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The download dropdown shows only for files with download allowed; folders have
                // no option to choose.
                downloadDropdown.setVisibility(isChecked && !fileFolder.isFolder() ? View.VISIBLE : View.INVISIBLE);
                // Values sent: 2 for folders or the first dropdown option, 1 for any other option,
                // 3 when the box is unchecked; each change is sent at once.
                if (isChecked) {
                    if (fileFolder.isFolder()) {
                        shareLinkSettings.setAllowDownload(2);
                    } else {
                        if (downloadDropDownLabel.getText().toString().equals(downloadDropDownOptions[0]))
                            shareLinkSettings.setAllowDownload(2);
                        else
                            shareLinkSettings.setAllowDownload(1);
                    }
                } else
                    shareLinkSettings.setAllowDownload(3);

                operationsPresenter.updateShareLinkSettings(publicLinkView, shareLinkSettings);
            }
        };
        downloadCheckbox.setOnCheckedChangeListener(downloadListener);

        downloadDropdown.setVisibility(downloadCheckbox.isChecked() && !fileFolder.isFolder() ? View.VISIBLE : View.INVISIBLE);

        downloadDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDropDownList.show();
            }
        });
        downloadDropDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The label is set before the value is derived, since the value is read from the
                // label text.
                downloadDropDownLabel.setText(downloadDropDownOptions[i]);
                downloadDropDownList.dismiss();
                if (downloadDropDownLabel.getText().toString().equals(downloadDropDownOptions[0]))
                    shareLinkSettings.setAllowDownload(2);
                else
                    shareLinkSettings.setAllowDownload(1);

                operationsPresenter.updateShareLinkSettings(publicLinkView, shareLinkSettings);
            }
        });

        expiryDropDownLabel.setText(expiryDropDownOptions[0]);
        expiryDropDownList.setAnchorView(expiryDropdown);
        expiryDropDownList.setAdapter(new PopupAdapter(getActivity(), R.layout.list_item_popup_normal, expiryDropDownOptions));

        android.widget.CompoundButton.OnCheckedChangeListener expiryListener = new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking expiry computes a date from now by the label: option 0 adds a day, 1 a
                // week, 2 a month, 3 a year. A custom date label matches none, so the earlier date
                // stays; unchecking clears it.
                expiryDropdown.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

                if (isChecked) {
                    Calendar c = Calendar.getInstance();
                    if (expiryDropDownLabel.getText().toString().equals(expiryDropDownOptions[0])) {
                        c.add(Calendar.DATE, 1);
                        shareLinkSettings.setExpiryDate(c.getTime());
                    } else if (expiryDropDownLabel.getText().toString().equals(expiryDropDownOptions[1])) {
                        c.add(Calendar.WEEK_OF_MONTH, 1);
                        shareLinkSettings.setExpiryDate(c.getTime());
                    } else if (expiryDropDownLabel.getText().toString().equals(expiryDropDownOptions[2])) {
                        c.add(Calendar.MONTH, 1);
                        shareLinkSettings.setExpiryDate(c.getTime());
                    } else if (expiryDropDownLabel.getText().toString().equals(expiryDropDownOptions[3])) {
                        c.add(Calendar.YEAR, 1);
                        shareLinkSettings.setExpiryDate(c.getTime());
                    }
                } else
                    shareLinkSettings.setExpiryDate(null);

                operationsPresenter.updateShareLinkSettings(publicLinkView, shareLinkSettings);
            }
        };
        expiryCheckbox.setOnCheckedChangeListener(expiryListener);

        expiryDropdown.setVisibility(expiryCheckbox.isChecked() ? View.VISIBLE : View.INVISIBLE);

        expiryDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expiryDropDownList.show();
            }
        });
        expiryDropDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                expiryDropDownList.dismiss();
                // The last option opens a date picker instead; the label keeps its old text until
                // a date is set.
                if (i != expiryDropDownOptions.length - 1) {
                    expiryDropDownLabel.setText(expiryDropDownOptions[i]);
                    Calendar c = Calendar.getInstance();
                    if (i == 0)
                        c.add(Calendar.DATE, 1);
                    else if (i == 1)
                        c.add(Calendar.WEEK_OF_MONTH, 1);
                    else if (i == 2)
                        c.add(Calendar.MONTH, 1);
                    else if (i == 3)
                        c.add(Calendar.YEAR, 1);
                    shareLinkSettings.setExpiryDate(c.getTime());
                    operationsPresenter.updateShareLinkSettings(publicLinkView, shareLinkSettings);
                } else {
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                            SimpleDateFormat mdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                            // The picker's month is zero-based, hence month + 1; the text is
                            // parsed as dd/MM/yyyy and shown as dd MMM yyyy. If parsing fails, the
                            // raw text is shown, the expiry date is left as it was, and the update
                            // is still sent.
                            String dateString = day + "/" + (month + 1) + "/" + year;
                            try {
                                Date date = simpleDateFormat.parse(dateString);
                                dateString = mdf.format(date);
                                shareLinkSettings.setExpiryDate(date);
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }
                            expiryDropDownLabel.setText(getString(R.string.on_date, dateString));
                            operationsPresenter.updateShareLinkSettings(publicLinkView, shareLinkSettings);
                        }
                    });
                    // The earliest selectable day is today.
                    datePickerDialog.setMinDate(Calendar.getInstance());
                    datePickerDialog.setAccentColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
                    datePickerDialog.show(getActivity().getFragmentManager(), "LINK EXPIRY DATE DIALOG");
                }
            }
        });

        // The link field is read-only: no keyboard and not clickable.
        linkEt.setInputType(InputType.TYPE_NULL);
        linkEt.setClickable(false);

        // The link is requested only after every listener is wired, so the first callback finds
        // the controls in place.
        operationsPresenter.getPublicLink(publicLinkView, fileFolder);
        shareDialog.show();
    }

    /**
     * Announces the upload and passes it to the operations presenter for the listing's current
     * folder; the file chooser, the photo name dialog and the gallery result all call it.
     */
    public void uploadFile(File file) {
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.uploading_file, file.getName()), Toast.LENGTH_SHORT).show();
        operationsPresenter.uploadFile(file, presenter.getCurrentFolderId());
    }

    /**
     * Hides the retry snackbar in the parent, which must be a FileFolderFragment.
     */
    private void dismissSnackbar() {
        ((FileFolderFragment) getParentFragment()).showRetrySnackbar(false, false);
    }

    // Photo stuff
    private void dispatchTakePictureIntent() {
        // Returns false after asking for permission; onRequestPermissionsResult calls back in here
        // once it is granted.
        if (checkCameraPermission()) {
            // Without a camera app, or when the image file cannot be created, nothing happens and
            // no message is shown.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The camera app writes through a content URI from FileProvider; the authority
                    // string must match a provider declared for the app.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "com.valbetec.dms.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        }
    }

    /**
     * Creates the empty target file for a capture.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        // Named to the second; two captures in the same second share a name, and createNewFile
        // leaves an existing file in place.
        String imageFileName = String.format("IMG_%s", timeStamp);
        // Stored under the app cache directory in captures, which is created on first use.
        File cacheDir = new File(getActivity().getCacheDir(), "captures");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        File image = new File(cacheDir, imageFileName + ".png");
        image.createNewFile();

        // Remember the path to read the captured photo in onActivityResult
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private boolean checkCameraPermission() {
        // Runtime permissions exist from API 23; earlier versions return true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Uses the capture request code so onRequestPermissionsResult can tell this
                // request apart.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_IMAGE_CAPTURE);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Closes each dialog this fragment may have open; null or already closed ones are skipped.
     */
    private void dismissAllDialogs() {
        if (optionSheetView != null && optionSheetView.getDialog() != null && optionSheetView.getDialog().isShowing())
            optionSheetView.dismiss();
        if (fileChooserDialog != null && fileChooserDialog.getDialog() != null && fileChooserDialog.getDialog().isShowing())
            fileChooserDialog.dismiss();
        if (createRenameDialog != null && createRenameDialog.isShowing())
            createRenameDialog.dismiss();
        if (enterPhotoNameDialog != null && enterPhotoNameDialog.isShowing())
            enterPhotoNameDialog.dismiss();
        if (emptyRecycleBinConfirmDialog != null && emptyRecycleBinConfirmDialog.isShowing())
            emptyRecycleBinConfirmDialog.dismiss();
        if (deleteConfirmationDialog != null && deleteConfirmationDialog.isShowing())
            deleteConfirmationDialog.dismiss();
        if (propertiesDialog != null && propertiesDialog.isShowing())
            propertiesDialog.dismiss();
        if (shareDialog != null && shareDialog.isShowing())
            shareDialog.dismiss();
    }

    /**
     * Returns the same presenter the adapter received, so outside callers act on this listing's
     * state.
     */
    public FileFolderListingPresenter getPresenter() {
        return presenter;
    }

    public FileFolderType getType() {
        return type;
    }

    public FileFolderCategory getCategory() {
        return category;
    }
}
