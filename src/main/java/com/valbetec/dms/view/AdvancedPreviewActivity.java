/*
 * Hosts a ViewPager of preview pages built from the intent extras. onCreate reads previewMode and
 * then either hands loading to a presenter, which calls back through initiatePreview, loadMore or
 * closePreview, or loads the lists carried in the intent at once. The activity and its inner
 * adapter share files, firstItemId and the report counters, and the adapter derives item ids and
 * positions from them. pageSelected runs on every page change: it titles the toolbar and, in the
 * presenter modes, asks for the next page of files at either edge. Taps from the pages toggle the
 * app bar with a slide animation.
 */
package com.valbetec.dms.view;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.appbar.AppBarLayout;
import com.valbetec.dms.Constants;
import com.valbetec.dms.R;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.WorkflowFile;
import com.valbetec.dms.presenter.PreviewHostPresenterImpl;
import com.valbetec.dms.presenter.interfaces.PreviewHostPresenter;
import com.valbetec.dms.view.fragments.PreviewContainerFragment;
import com.valbetec.dms.view.interfaces.PreviewContainerView.PreviewMode;
import com.valbetec.dms.view.interfaces.PreviewHostView;
import com.valbetec.dms.view.misc.TapDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages through file previews, one PreviewContainerFragment per file, with the current file's
 * name in the toolbar. The previewMode extra says where the files come from: a folder listing
 * or a shared folder (loaded 20 at a time through PreviewHostPresenterImpl as the user pages), a
 * single file from a link, the offline files or the documents of a workflow (whole lists passed
 * in the intent).
 */
public class AdvancedPreviewActivity extends BaseActivity implements PreviewHostView, TapDetector.TapListener {

    /**
     * Extra keys, spelled as the senders put them. Which ones come depends on the mode.
     */
    private static final String PREVIEW_MODE_KEY = "previewMode";
    private static final String CURRENT_ITEM_KEY = "currentItem";
    private static final String FOLDER_ID_KEY = "folderId";
    private static final String CONTAINER_ID_KEY = "containerId";
    private static final String FILE_FOLDER_KEY = "fileFolder";
    private static final String FILE_FOLDER_TYPE_KEY = "fileFolderType";
    private static final String FILE_FOLDER_CATEGORY_KEY = "fileFolderCategory";
    private static final String SEARCH_QUERY_KEY = "searchQuery";
    private static final String LINK_KEY = "linkKey";
    private static final String LINK_PASSWORD_KEY = "linkPasswordKey";
    private static final String SHARED_PREVIEW_INFO_KEY = "PreviewInfoKey";
    private static final String OFFLINE_FILES_KEY = "offlineFiles";
    private static final String WKF_FILES_KEY = "wkfFiles";

    /**
     * Set once in onCreate; getItem and getFileName cast each file by this mode, so files must
     * hold the matching type.
     */
    private PreviewMode previewMode;
    /**
     * Stays null in OFFLINE_FILES and WORKFLOW_FILES modes, and pageSelected then asks for no more
     * files.
     */
    private PreviewHostPresenter presenter;
    /**
     * type and containerId are set only in NORMAL_FILES mode, and linkKey and linkPassword only in
     * the shared modes; the adapter passes them into every page it builds.
     */
    private Constants.FileFolderType type;
    private String containerId;
    private String linkKey;
    private String linkPassword;

    /**
     * FileFolder, PreviewInfo, OfflineFile or WorkflowFile items, by mode.
     */
    private List<Object> files = new ArrayList<>();
    /**
     * Pager item id of files.get(0). Ids count files from the start of the whole listing, so a
     * page put in front keeps the ids of the files already shown.
     */
    private long firstItemId = 0;
    /**
     * The number of files when the start or the end was last reported, so a page is asked for
     * once per edge reached.
     */
    private int startReportedAt = -1, endReportedAt = -1;
    /**
     * Position last handled by pageSelected. A position reported twice, once through the pager
     * listener and once by the direct call in loadFiles, is handled only once. It is reset to -1
     * whenever the list is replaced.
     */
    private int lastSelected = -1;

    private AppBarLayout appBar;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private ProgressBar progress;
    private PreviewPagerAdapter adapter;

    /**
     * appBarShowing holds the state at the end of the last finished slide, and appBarAnimating
     * blocks new requests while a slide runs.
     */
    private boolean appBarShowing = true;
    private boolean appBarAnimating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_preview);
        initViews();

        // The adapter starts on the empty files list, and pages appear only when loadFiles or
        // loadMore notify it.
        adapter = new PreviewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras that hold a PreviewMode; the switch below throws on a null
        // mode.
        previewMode = (PreviewMode) extras.get(PREVIEW_MODE_KEY);
        // In the presenter modes this index goes to the presenter. In the list modes it is used
        // directly as the pager position.
        int currentItem = extras.getInt(CURRENT_ITEM_KEY, 0);

        switch (previewMode) {
            case NORMAL_FILES:
                type = (Constants.FileFolderType) extras.get(FILE_FOLDER_TYPE_KEY);
                containerId = extras.getString(CONTAINER_ID_KEY);
                // The tapped file names the screen until its list arrives.
                showTitle(((FileFolder) extras.get(FILE_FOLDER_KEY)).getName());
                // The presenter loads the folder's files and answers with initiatePreview(List,
                // int) or closePreview; loadFiles hides the progress bar when files arrive.
                presenter = new PreviewHostPresenterImpl(this, extras.getString(FOLDER_ID_KEY), containerId, type,
                        (Constants.FileFolderCategory) extras.get(FILE_FOLDER_CATEGORY_KEY),
                        extras.getString(SEARCH_QUERY_KEY), currentItem);
                break;
            case SHARED_FOLDER_FILES:
                linkKey = extras.getString(LINK_KEY);
                linkPassword = extras.getString(LINK_PASSWORD_KEY);
                showTitle(((FileFolder) extras.get(FILE_FOLDER_KEY)).getName());
                // The same flow for a shared folder, with the link's key and password in place of
                // the container and type.
                presenter = new PreviewHostPresenterImpl(this, extras.getString(FOLDER_ID_KEY), linkKey, linkPassword,
                        currentItem);
                break;
            case SHARED_FILE:
                linkKey = extras.getString(LINK_KEY);
                // This presenter starts the preview at once through initiatePreview(PreviewInfo).
                presenter = new PreviewHostPresenterImpl(this, (PreviewInfo) extras.get(SHARED_PREVIEW_INFO_KEY));
                break;
            case OFFLINE_FILES:
                // The list modes build no presenter, so every page comes from this list and
                // pageSelected never asks for more.
                loadFiles((List<?>) extras.get(OFFLINE_FILES_KEY), currentItem);
                break;
            case WORKFLOW_FILES:
                loadFiles((List<?>) extras.get(WKF_FILES_KEY), currentItem);
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // A link opened from outside the app leaves no screen behind this one, so Up opens the
        // home screen.
        if (previewMode == PreviewMode.SHARED_FILE && isTaskRoot())
            startActivity(new Intent(this, HomeScreenActivity.class));
        finish();
        return true;
    }

    @Override
    public void closePreview(String error) {
        // The presenter passes the failure of the first list load.
        String message;
        // The same exact texts the presenters pass; any other text is shown as it stands.
        if ("No Internet!".equals(error))
            message = getString(R.string.no_internet_connection);
        else if ("Failed To Connect".equals(error))
            message = getString(R.string.failed_to_connect);
        else
            message = error;
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        // The screen closes whatever the error, since it has no files to page through.
        finish();
    }

    @Override
    public void initiatePreview(PreviewInfo previewInfo) {
        // A single shared file is paged as a one-item list, so the same adapter and title code
        // serve it.
        List<PreviewInfo> single = new ArrayList<>();
        single.add(previewInfo);
        loadFiles(single, 0);
    }

    @Override
    public void initiatePreview(List<FileFolder> files, int position) {
        loadFiles(files, position);
    }

    /**
     * prepend is true when the page lies before the loaded ones. The pager keeps showing the same
     * file, since item ids and positions move with it.
     */
    @Override
    public void loadMore(List<FileFolder> moreFiles, boolean prepend) {
        if (prepend) {
            // Worked example: while position 3 of 20 is shown, a page of 20 put in front makes
            // files 40 long and lowers firstItemId by 20. The pager then moves to 23, which is the
            // same file.
            int current = viewPager.getCurrentItem();
            files.addAll(0, moreFiles);
            // Lowered before the notify call, so that getItemPosition already returns the shifted
            // positions of the existing pages.
            firstItemId -= moreFiles.size();
            adapter.notifyDataSetChanged();
            // No animation is used, so the jump to the same file is not seen. A resulting
            // pageSelected call shows the same file's name again.
            viewPager.setCurrentItem(current + moreFiles.size(), false);
        } else {
            // Appended files take ids after the last one, so no existing page moves.
            files.addAll(moreFiles);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each page reports its own connection failures.
     */
    @Override
    public void connectionFailed(boolean noInternet) {
        // not required
    }

    @Override
    public void toggleToolbarVisibility() {
        toolbarVisibility(!appBarShowing);
    }

    /**
     * Requests that come while the bar is sliding, or that ask for its present state, are
     * ignored.
     */
    @Override
    public void toolbarVisibility(final boolean visibility) {
        if (appBarAnimating || appBarShowing == visibility)
            return;
        // Slides the bar in or out over 300 ms. The state flags change only in the listener, so a
        // request made during the slide is turned away by appBarAnimating.
        YoYo.with(visibility ? Techniques.SlideInDown : Techniques.SlideOutUp)
                .duration(300)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        appBarAnimating = true;
                        // Made visible before it slides in, because the end of a slide out leaves
                        // the bar INVISIBLE.
                        if (visibility)
                            appBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        appBarAnimating = false;
                        appBarShowing = visibility;
                        // Hidden only once the slide out has finished, so the slide itself can be
                        // seen.
                        if (!visibility)
                            appBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(appBar);
    }

    /**
     * Replaces the pages with the given files and shows the one at position.
     */
    private void loadFiles(List<?> newFiles, int position) {
        progress.setVisibility(View.GONE);
        // The list is replaced, not extended; a null list leaves the pager empty.
        files.clear();
        if (newFiles != null)
            files.addAll(newFiles);
        // Ids restart at the first file, so a recreated screen that loads the same list finds its
        // pages again.
        firstItemId = 0;
        // Clearing the counters lets the new list's edges be reported again, even when it has the
        // same size as the old one.
        startReportedAt = endReportedAt = lastSelected = -1;
        adapter.notifyDataSetChanged();
        // False, so there is no slide to the starting file.
        viewPager.setCurrentItem(position, false);
        // setCurrentItem reports no selection when the pager is already at that position.
        pageSelected(viewPager.getCurrentItem());
    }

    /**
     * Names the file in the toolbar and asks the presenter for more files when an end of the
     * loaded list is reached.
     */
    private void pageSelected(int position) {
        // Out-of-range positions come from cases such as position 0 of an empty list. A repeat of
        // lastSelected comes from the direct call in loadFiles following the listener's call.
        if (position < 0 || position >= files.size() || position == lastSelected)
            return;
        lastSelected = position;
        showTitle(getFileName(files.get(position)));
        // Without a presenter there is nothing to load, so only the title changes.
        if (presenter == null)
            return;
        // Each counter stores files.size() at its last report, so an edge is reported once until a
        // page changes the size. With 20 files at position 0, startReportedAt becomes 20 and
        // staying there asks for nothing more; after a prepend makes the list 40 long, returning
        // to position 0 asks again. A one-file list reports both edges in the same call.
        if (position == 0 && startReportedAt != files.size()) {
            startReportedAt = files.size();
            presenter.reachedStart();
        }
        if (position == files.size() - 1 && endReportedAt != files.size()) {
            endReportedAt = files.size();
            presenter.reachedEnd();
        }
    }

    /**
     * Casts by mode. NORMAL_FILES and SHARED_FOLDER_FILES both fall to the FileFolder default.
     */
    private String getFileName(Object file) {
        switch (previewMode) {
            case OFFLINE_FILES:
                return ((OfflineFile) file).getFileName();
            case WORKFLOW_FILES:
                return ((WorkflowFile) file).getFileName();
            case SHARED_FILE:
                return ((PreviewInfo) file).getFileName();
            default:
                return ((FileFolder) file).getName();
        }
    }

    private void showTitle(String title) {
        // The action bar is the toolbar set in initViews, so initViews must have run before any
        // title is shown.
        getSupportActionBar().setTitle(title);
    }

    private void initViews() {
        appBar = findViewById(R.id.preview_appbar);
        toolbar = findViewById(R.id.preview_toolbar);
        viewPager = findViewById(R.id.preview_pager);
        progress = findViewById(R.id.preview_host_progress);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * One PreviewContainerFragment per file, built for the mode. Item ids follow the files, not
     * the positions, so pages survive a page of files put in front.
     */
    private class PreviewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Maps each live page fragment to the item id it was made for. Entries are added in
         * instantiateItem and removed in destroyItem, so the map holds only pages the pager still
         * has.
         */
        private final Map<Object, Long> pageIds = new HashMap<>();

        PreviewPagerAdapter(FragmentManager fragmentManager) {
            // With this behavior only the current page's fragment is resumed, and the others stay
            // started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists under the item id for
            // this position, so getItemId decides which pages are reused.
            Object file = files.get(position);
            switch (previewMode) {
                case NORMAL_FILES:
                    return PreviewContainerFragment.newInstance(previewMode, (FileFolder) file, type, containerId);
                case SHARED_FOLDER_FILES:
                    return PreviewContainerFragment.newInstance(previewMode, (FileFolder) file, linkKey, linkPassword);
                case SHARED_FILE:
                    return PreviewContainerFragment.newInstance(previewMode, (PreviewInfo) file, linkKey);
                case OFFLINE_FILES:
                    return PreviewContainerFragment.newInstance(previewMode, (OfflineFile) file);
                // WORKFLOW_FILES mode ends up here.
                default:
                    return PreviewContainerFragment.newInstance(previewMode, (WorkflowFile) file);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PreviewContainerFragment page = (PreviewContainerFragment) super.instantiateItem(container, position);
            // Also set on pages restored after a configuration change, which still hold the
            // listener of the previous activity.
            page.setTapListener(AdvancedPreviewActivity.this);
            // Stores the id under which the page was found or made, for getItemPosition to use
            // after the list shifts.
            pageIds.put(page, getItemId(position));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pageIds.remove(object);
            super.destroyItem(container, position, object);
        }

        @Override
        public long getItemId(int position) {
            // Example: after one prepend of 20, firstItemId is -20, so position 0 has id -20, and
            // the file that was at position 0 keeps id 0 at position 20.
            return firstItemId + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // A page the map does not know is dropped and rebuilt.
            Long id = pageIds.get(object);
            if (id == null)
                return POSITION_NONE;
            // A page whose id now falls outside the list gets POSITION_NONE and is destroyed.
            int position = (int) (id - firstItemId);
            return position >= 0 && position < files.size() ? position : POSITION_NONE;
        }

        @Override
        public int getCount() {
            return files.size();
        }
    }
}
