/*
 * Lists the files and folders behind a shared link, using the link key, optional password and root
 * folder id from the launching intent. The activity is the view for a listing presenter: it passes
 * the presenter scroll, pull-to-refresh and back events, and the presenter calls back through
 * clearList, loadList, loadMore, endOfList and refreshList to change what is shown. The items list
 * is shared with the adapter, but the adapter only sees a replaced list once refreshList passes it
 * on. Opening a file ends either in openPreview, which starts the preview activity with the same
 * link credentials, or in previewNotAvailable, which shows a toast.
 */
package com.valbetec.dms.view;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.FileFolderListingPresenterImpl;
import com.valbetec.dms.presenter.interfaces.FileFolderListingPresenter;
import com.valbetec.dms.view.adapters.FileFolderListAdapter;
import com.valbetec.dms.view.interfaces.FileFolderListingView;
import com.valbetec.dms.view.interfaces.PreviewContainerView;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity used for Shared files and folder view
 */

public class SharedFolderActivity extends BaseActivity implements FileFolderListingView<FileFolder> {

    /**
     * Intent extra names read in onCreate; the caller supplies the link key, the optional password
     * and the root folder id under these keys.
     */
    public static final String LINK_KEY = "linkkey";
    public static final String PASSWORD_KEY = "password";
    public static final String ROOT_FOLDER_ID_KEY = "rootFolderId";

    private Toolbar toolbar;
    private RecyclerView list;
    private ProgressView progressView;
    private TextView noItemLabel;
    private LinearLayoutManager manager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by the presenter through updateLastRefreshedTime or setLastRefreshedTime and read
     * without a null check by showLastRefreshedTime.
     */
    private Date lastRefreshedTime;


    /**
     * Starts as the same list object given to the adapter; loadList may swap in another reference,
     * and loadMore and clearList change whichever list is current in place.
     */
    private List<FileFolder> items = new ArrayList<>();
    private FileFolderListingPresenter presenter;
    /**
     * Stops onScrolledBottom from firing again while a page is still loading; loadList and
     * loadMore clear it.
     */
    private boolean loading = false;
    private boolean hasMoreItems = true;
    private FileFolderListAdapter adapter;
    private String linkKey;
    private String password;
    /**
     * True while the refreshed-time card is sliding in or waiting to slide out, so repeated scroll
     * events do not restart the animation.
     */
    private boolean updatedLabelShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shared_folder);
        ViewHelper.setTaskBarColored(this);
        initViews();
        password = getIntent().getStringExtra(PASSWORD_KEY);
        linkKey = getIntent().getStringExtra(LINK_KEY);
        String rootFolderId = getIntent().getStringExtra(ROOT_FOLDER_ID_KEY);

        // Built before the adapter because the adapter takes the presenter as a constructor
        // argument.
        presenter = new FileFolderListingPresenterImpl(this, linkKey, rootFolderId, password);

        manager = new LinearLayoutManager(this);
        adapter = new FileFolderListAdapter(this, items, presenter, manager);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Pull-to-refresh is enabled only when the first row is fully visible, or when the
                // list is empty so a refresh can still be pulled.
                refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0 || getList().isEmpty());

                // A negative dy means the user is scrolling up while already at the top row.
                if (layoutManager.findFirstVisibleItemPosition() == 0 && dy < 0) {
                    showLastRefreshedTime();
                }

                // load the next page once the last item becomes visible
                int pos = layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition();
                // Example: 10 visible children starting at position 40 give 50, which reaches an
                // item count of 50, so the next page is requested once until loading is cleared.
                if (pos >= layoutManager.getItemCount() && !loading) {
                    loading = true;
                    presenter.onScrolledBottom();
                }

            }
        });

        // Called last so that the views, adapter and scroll listener are all wired before the
        // presenter's first callbacks arrive.
        viewReady();
    }

    @Override
    public void onBackPressed() {
        // At the root folder, back leaves the activity; inside a subfolder the presenter handles
        // it instead.
        if (presenter.isRoot()) {
            super.onBackPressed();
        } else {
            onBackPress();
        }
    }

    @Override
    public void viewReady() {
        presenter.onViewReady();
    }

    @Override
    public void onLoadingListFailed(String error) {
    }

    @Override
    public void emptyList() {
        if (items.size() == 0) {
            noItemLabel.setVisibility(View.VISIBLE);
        }
        // Falls back to the generic shared-folder title when the presenter has no current folder
        // name.
        toolbar.setTitle(presenter.getCurrentFolderName() == null ? getString(R.string.shared_folder) : presenter.getCurrentFolderName());
    }

    @Override
    public void clearList() {
        this.items.clear();
    }

    @Override
    public void loadList(List<FileFolder> items) {
        // Replaces the list reference instead of copying into it, and re-enables the adapter's
        // has-more state that endOfList may have turned off.
        loading = false;
        noItemLabel.setVisibility(View.INVISIBLE);
        this.items = items;
        adapter.setHasMoreItems(true);
        toolbar.setTitle(presenter.getCurrentFolderName() == null ? getString(R.string.shared_folder) : presenter.getCurrentFolderName());
    }

    @Override
    public void loadMore(List<FileFolder> items) {
        noItemLabel.setVisibility(View.INVISIBLE);
        loading = false;
        // Appends to the current list in place, so the adapter's list grows as well if it holds
        // the same reference.
        this.items.addAll(items);
    }

    @Override
    public void endOfList() {
        hasMoreItems = false;
        adapter.setHasMoreItems(false);
    }

    @Override
    public void refreshList() {
        if (items.size() != 0) {
            noItemLabel.setVisibility(View.GONE);
        }
        // Hands the current reference to the adapter, which picks up a list swapped in by
        // loadList.
        adapter.setItems(items);
    }

    @Override
    public void connectionFailed(boolean noInternet) {
    }

    @Override
    public void showProgress() {
        noItemLabel.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.start();
    }

    @Override
    public void dismissProgress() {
        progressView.setVisibility(View.INVISIBLE);
        // Also stops the pull-to-refresh spinner, so this ends both the first load and a swipe
        // refresh.
        refreshLayout.setRefreshing(false);
    }

    private void initViews() {
        noItemLabel = findViewById(R.id.tv_no_item_available);
        progressView = findViewById(R.id.listing_progress);
        list = findViewById(R.id.list_recycler_view);
        refreshLayout = findViewById(R.id.shared_items_refresh_layout);
        toolbar = findViewById(R.id.shared_items_toolbar);
        setSupportActionBar(toolbar);
        // The action bar is present here because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh reruns the same presenter entry point as the first load.
                viewReady();
            }
        });
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.primaryColor));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Up navigation closes this screen and opens the home screen rather than returning to the
        // previous activity.
        startActivity(new Intent(this, HomeScreenActivity.class));
        return true;
    }

    @Override
    public boolean onBackPress() {
        return presenter.onBackButtonPress();
    }

    @Override
    public void scrollToPos(int pos) {
        manager.scrollToPositionWithOffset(pos, 0);
    }

    @Override
    public void showLastRefreshedTime() {
        final CardView layout = findViewById(R.id.last_refreshed_time_lay);
        final TextView lbl = findViewById(R.id.tv_last_refreshed_time);

        // Shows the gap from the last refresh to now in relative words, rounded to whole seconds.
        lbl.setText(getString(R.string.refreshed_ago,
                DateUtils.getRelativeTimeSpanString(lastRefreshedTime.getTime(),
                        Calendar.getInstance().getTime().getTime(), DateUtils.SECOND_IN_MILLIS, 0)));

        // When the card is already showing, only its text is updated.
        if (!updatedLabelShowing) {
            updatedLabelShowing = true;
            layout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInDown).duration(200).playOn(layout);
            // The card slides out after 2 seconds; the flag is cleared only when that slide-out
            // ends, so a new scroll during the wait does not queue another one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YoYo.with(Techniques.SlideOutUp).duration(200).withListener(new Animator.AnimatorListener() {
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
                    }).playOn(layout);
                }
            }, 2000);
        }
    }

    @Override
    public void updateLastRefreshedTime() {
        lastRefreshedTime = Calendar.getInstance().getTime();
    }

    @Override
    public Date getLastRefreshedTime() {
        return lastRefreshedTime;
    }

    @Override
    public void setLastRefreshedTime(Date time) {
        lastRefreshedTime = time;
    }

    @Override
    public void openPreview(PreviewInfo info, FileFolder fileFolder, String folderId) {
        adapter.showCheckingDialog(false);
        // index of the file among the non-folder items only
        int pos = 0;
        // Example: for folder, fileA, folder, fileB, previewing fileB stops with pos 1, since
        // folders are skipped and only fileA is counted. If the id is not found, pos ends as the
        // total number of files.
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i).isFolder())) {
                if (items.get(i).getId().equals(info.getFileId())) {
                    break;
                }
                pos++;
            }
        }
        Intent preview = new Intent(this, AdvancedPreviewActivity.class);
        // The preview activity reads these extras by name, using the link key and password to
        // reach the same shared files.
        preview.putExtra("previewMode", PreviewContainerView.PreviewMode.SHARED_FOLDER_FILES);
        preview.putExtra("folderId", folderId);
        preview.putExtra("fileFolder", fileFolder);
        preview.putExtra("currentItem", pos);
        preview.putExtra("linkKey", linkKey);
        // The password extra is added only when the link was opened with one.
        if (password != null) {
            preview.putExtra("linkPasswordKey", password);
        }
        startActivity(preview);
    }

    @Override
    public void previewNotAvailable(FileFolder fileFolder, PreviewAvailability previewAvailability) {
        String msg;
        // Any availability other than being published or not published is reported as a missing
        // internet connection.
        if (previewAvailability == PreviewAvailability.BEING_PUBLISHED) {
            msg = getString(R.string.preview_is_being_published);
        } else if (previewAvailability == PreviewAvailability.NOT_PUBLISHED) {
            msg = getString(R.string.nopreview);
        } else msg = getString(R.string.no_internet_connection);
        adapter.showCheckingDialog(false);
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public List<FileFolder> getList() {
        return items;
    }
}
