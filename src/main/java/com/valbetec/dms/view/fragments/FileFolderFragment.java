/*
 * Builds the tab list for one container in onCreate from its type and the share mode, then in
 * onViewCreated gives the pages to a pager tied to the activity's TabLayout, floating buttons and
 * search view. The tabs are the categories in order, followed by a links tab when linksTab is set.
 * The inner adapter records every page it instantiates, so that when a page reports a change
 * through fileFolderListChanged the other pages can be reloaded with viewReady. The one retry
 * snackbar reloads all category pages, and when the view is destroyed the activity's buttons and
 * tabs are put away unless the next screen uses them.
 */
package com.valbetec.dms.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.valbetec.dms.Constants.FileFolderCategory;
import com.valbetec.dms.Constants.FileFolderType;
import com.valbetec.dms.R;
import com.valbetec.dms.view.CustomViews.SwipeableViewPager;
import com.valbetec.dms.view.HomeScreenActivity;
import com.valbetec.dms.view.interfaces.FileFolderOperationsView.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * One container (a project, a department, My Files, the Share Center or a backup) shown as tabs
 * of FileFolderListFragment pages: files, favourites and recycle bin, then the user's share links
 * (SharedFragment) where links can be made. The tabs are the activity's
 * TabLayout; the pages can be switched by swiping unless a child turns swiping off while it
 * searches.
 */
public class FileFolderFragment extends Fragment {

    private static final String TYPE_KEY = "TYPE";
    private static final String CONTAINER_ID_KEY = "CONTAINER_ID";
    private static final String CONTAINER_NAME_KEY = "CONTAINER";
    private static final String EXTERNAL_SHARE_MODE = "externalShareMode";

    private FileFolderType type;
    /**
     * Stays null for containers built without an id and name, such as My Files.
     */
    private Integer containerId = null;
    private String containerName = null;
    /**
     * When true, only the files tab is built and no buttons are offered.
     */
    private boolean externalShareMode = false;

    /**
     * One page per category, in tab order.
     */
    private List<FileFolderCategory> categories = new ArrayList<>();
    /**
     * A last tab of share links follows the category pages.
     */
    private boolean linksTab = false;

    /**
     * Kept from onViewCreated; onDestroyView still uses it after the view is gone.
     */
    private HomeScreenActivity homeScreenActivity;
    private SwipeableViewPager viewPager;
    private FileFolderPagerAdapter adapter;
    private Snackbar retrySnackbar;

    /**
     * Container with an id and a name, such as a project, a department, a backup or the Share
     * Center.
     */
    public static FileFolderFragment newInstance(FileFolderType type, Integer containerId, String containerName,
                                                 boolean externalShareMode) {
        FileFolderFragment fragment = new FileFolderFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE_KEY, type);
        args.putBoolean(EXTERNAL_SHARE_MODE, externalShareMode);
        // Same rule as FileFolderListFragment: the container keys go in only together.
        if (containerId != null && containerName != null) {
            args.putInt(CONTAINER_ID_KEY, containerId);
            args.putString(CONTAINER_NAME_KEY, containerName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Container without an id, such as My Files.
     */
    public static FileFolderFragment newInstance(FileFolderType type, boolean externalShareMode) {
        return newInstance(type, null, null, externalShareMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check, so this fragment must be created through
        // newInstance, which always sets them.
        type = (FileFolderType) getArguments().getSerializable(TYPE_KEY);
        externalShareMode = getArguments().getBoolean(EXTERNAL_SHARE_MODE);
        // An absent id key leaves containerId and containerName null.
        if (getArguments().containsKey(CONTAINER_ID_KEY)) {
            containerId = getArguments().getInt(CONTAINER_ID_KEY);
            containerName = getArguments().getString(CONTAINER_NAME_KEY);
        }

        // FILES always comes first, so getCurrentCategory reports the files tab before the pager
        // exists.
        categories.add(FileFolderCategory.FILES);
        // Picking a target folder for a shared file needs only the files tab. Backups are read
        // only and have no recycle bin.
        if (!externalShareMode) {
            categories.add(FileFolderCategory.FAVORITES);
            if (type != FileFolderType.BACKUP_FILE)
                categories.add(FileFolderCategory.RECYCLE_BIN);
            // A project outside share mode gets FILES, FAVORITES, RECYCLE_BIN and a links tab; a
            // backup gets FILES and FAVORITES only; share mode gets FILES alone.
            linksTab = type != FileFolderType.BACKUP_FILE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast means only HomeScreenActivity can host this fragment.
        homeScreenActivity = (HomeScreenActivity) getActivity();
        viewPager = view.findViewById(R.id.file_folder_pager);
        // The adapter sizes its pages array from categories when it is built here, which is why
        // onCreate must fill categories first.
        adapter = new FileFolderPagerAdapter(getChildFragmentManager());
        // Every tab stays loaded, so a change made in one tab can refresh the others.
        viewPager.setOffscreenPageLimit(Math.max(1, adapter.getCount() - 1));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The buttons and search icon follow the tab now shown.
                showCategoryButtons();
                setSearchIconVisibility();
            }
        });

        TabLayout tabLayout = homeScreenActivity.getTabLayout();
        tabLayout.setupWithViewPager(viewPager);
        // A search left open by an earlier container may have slid the tabs out.
        tabLayout.setTranslationY(0);
        tabLayout.setAlpha(1);
        // A single tab, as in share mode, hides the bar entirely.
        tabLayout.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);

        showCategoryButtons();
        setSearchIconVisibility();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The snackbar hangs on this fragment's view, so it is dismissed with it.
        showRetrySnackbar(false, false);
        // The tabs and buttons belong to the activity. They are put away unless the screen now in
        // this container uses them too.
        Fragment next = getParentFragmentManager().findFragmentById(getId());
        // A following FileFolderFragment sets the buttons and tabs itself; a BackupFragment keeps
        // the tabs but not the buttons.
        if (!(next instanceof FileFolderFragment)) {
            hideButtons();
            if (!(next instanceof BackupFragment))
                homeScreenActivity.getTabLayout().setVisibility(View.GONE);
        }
    }

    /**
     * The list page now shown, or null before the pages exist.
     */
    public FileFolderListFragment getCurrentFragment() {
        if (viewPager == null)
            return null;
        // On the links tab the position lies past the pages array, so getFragment returns null
        // there too.
        return adapter.getFragment(viewPager.getCurrentItem());
    }

    public SwipeableViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Search is offered on the files tab only, the one that handles it.
     */
    public void setSearchIconVisibility() {
        HomeScreenActivity activity = (HomeScreenActivity) getActivity();
        // Returns quietly when the fragment has no activity.
        if (activity == null)
            return;
        if (getCurrentCategory() == FileFolderCategory.FILES)
            activity.showSearchView();
        else
            activity.hideSearchView();
    }

    /**
     * A change made in one tab is shown in the other tabs by reloading them: favourites and
     * renames change both lists, a deletion also fills the recycle bin and a restore refills the
     * lists.
     */
    public void fileFolderListChanged(FileFolderCategory category, Action action) {
        // A new link is shown in the links tab.
        if (action == Action.PUBLIC_LINK_GENERATED) {
            // The links page is refreshed only once instantiated and while it still has a view.
            if (adapter != null && adapter.linksPage != null && adapter.linksPage.getView() != null)
                adapter.linksPage.viewReady();
            return;
        }
        // Any other action changes no other tab, so nothing is reloaded.
        switch (action) {
            case ADD_TO_FAVORITES:
            case REMOVE_FROM_FAVORITES:
            case RENAME:
            case DELETE:
            case DELETE_PERMANENT:
            case RESTORE:
                break;
            default:
                return;
        }
        // Positions in categories match pager positions. For example, a DELETE from FILES reloads
        // FAVORITES and RECYCLE_BIN, a RESTORE from RECYCLE_BIN reloads FILES and FAVORITES, and
        // ADD_TO_FAVORITES from FILES reloads FAVORITES only.
        for (int i = 0; i < categories.size(); i++) {
            FileFolderCategory pageCategory = categories.get(i);
            // The tab that made the change is not reloaded.
            if (pageCategory == category)
                continue;
            // Only a move to the bin changes what the bin holds.
            if (pageCategory == FileFolderCategory.RECYCLE_BIN && action != Action.DELETE)
                continue;
            FileFolderListFragment page = adapter == null ? null : adapter.getFragment(i);
            // Pages never instantiated or whose view is destroyed are skipped.
            if (page != null && page.getView() != null)
                page.viewReady();
        }
    }

    /**
     * Shows or hides the snackbar that reports a failed load. Try again reloads every tab.
     */
    public void showRetrySnackbar(boolean show, boolean noInternet) {
        if (show) {
            // With no view to attach to, the request is dropped and any earlier snackbar is left
            // as it was.
            if (getView() == null || getActivity() == null)
                return;
            // Only a snackbar still on screen is dismissed; the field is replaced in either case,
            // so at most one is offered.
            if (retrySnackbar != null && retrySnackbar.isShown())
                retrySnackbar.dismiss();
            retrySnackbar = Snackbar.make(getView(), noInternet ? getString(R.string.no_internet_connection)
                    : getString(R.string.failed_to_connect), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the category pages are reloaded; the links page lies outside
                            // this loop.
                            for (int i = 0; i < categories.size(); i++) {
                                FileFolderListFragment page = adapter.getFragment(i);
                                if (page != null && page.getView() != null)
                                    page.viewReady();
                            }
                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
            retrySnackbar.show();
        } else if (retrySnackbar != null) {
            retrySnackbar.dismiss();
            retrySnackbar = null;
        }
    }

    /**
     * Null on the links tab.
     */
    private FileFolderCategory getCurrentCategory() {
        // Before the pager exists, the first category, always FILES, stands for the current tab.
        if (viewPager == null)
            return categories.get(0);
        // Positions at or past categories.size() are the links tab.
        return viewPager.getCurrentItem() < categories.size() ? categories.get(viewPager.getCurrentItem()) : null;
    }

    /**
     * The files tab offers the create and upload menu, the recycle bin its empty button, and the
     * favourites tab neither. Backups and external sharing offer none.
     */
    private void showCategoryButtons() {
        // On the links tab getCurrentCategory is null, so both buttons are hidden there.
        if (externalShareMode || type == FileFolderType.BACKUP_FILE || getCurrentCategory() == null) {
            hideButtons();
            return;
        }
        switch (getCurrentCategory()) {
            case FILES:
                homeScreenActivity.getEmptyBinFab().setVisibility(View.GONE);
                homeScreenActivity.getFabMenu().setVisibility(View.VISIBLE);
                break;
            case RECYCLE_BIN:
                // The menu is closed before it is hidden; INVISIBLE keeps its space in the layout.
                homeScreenActivity.getFabMenu().close(false);
                homeScreenActivity.getFabMenu().setVisibility(View.INVISIBLE);
                homeScreenActivity.getEmptyBinFab().setVisibility(View.VISIBLE);
                break;
            default:
                hideButtons();
                break;
        }
    }

    /**
     * Used for backups, share mode, the favourites and links tabs, and when this view goes away
     * without a FileFolderFragment following.
     */
    private void hideButtons() {
        homeScreenActivity.getFabMenu().close(false);
        homeScreenActivity.getFabMenu().setVisibility(View.INVISIBLE);
        homeScreenActivity.getEmptyBinFab().setVisibility(View.GONE);
    }

    /**
     * Builds one FileFolderListFragment per category and remembers each page it hands to the
     * pager, including pages the child fragment manager restored.
     */
    private class FileFolderPagerAdapter extends FragmentPagerAdapter {

        /**
         * Indexed by category position; the links tab lies past its end and is kept in linksPage
         * instead.
         */
        private final FileFolderListFragment[] pages = new FileFolderListFragment[categories.size()];
        private SharedFragment linksPage;

        FileFolderPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Reached only when linksTab adds the extra position counted by getCount.
            if (position == categories.size())
                return SharedFragment.newInstance();
            return FileFolderListFragment.newInstance(type, categories.get(position), containerId, containerName,
                    externalShareMode);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Recording here rather than in getItem also catches pages that super reuses from the
            // manager without calling getItem.
            Object page = super.instantiateItem(container, position);
            if (page instanceof SharedFragment)
                linksPage = (SharedFragment) page;
            else
                pages[position] = (FileFolderListFragment) page;
            return page;
        }

        @Override
        public int getCount() {
            return categories.size() + (linksTab ? 1 : 0);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The links tab sits at index categories.size(), past the last category.
            if (position == categories.size())
                return getString(R.string.tab_links);
            switch (categories.get(position)) {
                case FAVORITES:
                    return getString(R.string.tab_favourites);
                case RECYCLE_BIN:
                    return getString(R.string.tab_recycle_bin);
                default:
                    return getString(R.string.tab_files);
            }
        }

        FileFolderListFragment getFragment(int position) {
            // A position out of range, such as the links tab, or a page not yet instantiated gives
            // null.
            if (position < 0 || position >= pages.length)
                return null;
            return pages[position];
        }
    }
}
