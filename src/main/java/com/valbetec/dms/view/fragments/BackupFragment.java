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
import com.valbetec.dms.Constants.ItemType;
import com.valbetec.dms.R;
import com.valbetec.dms.view.HomeScreenActivity;

/**
 * Backups shown as two tabs of GenericListFragment pages: the backed-up devices and the recycled
 * backups. The tabs are the activity's TabLayout. The device lists report load failures here
 * instead of showing their own snackbar.
 */
public class BackupFragment extends Fragment {

    private static final String EXTERNAL_SHARE_MODE = "externalShareMode";

    /**
     * One page per list, in tab order.
     */
    private static final ItemType[] PAGES = {ItemType.DEVICES, ItemType.DEVICES_BIN};

    private boolean externalShareMode = false;

    private HomeScreenActivity homeScreenActivity;
    private ViewPager viewPager;
    private BackupPagerAdapter adapter;
    private Snackbar retrySnackbar;

    public static BackupFragment newInstance(boolean externalShareMode) {
        BackupFragment fragment = new BackupFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTERNAL_SHARE_MODE, externalShareMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            externalShareMode = getArguments().getBoolean(EXTERNAL_SHARE_MODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeScreenActivity = (HomeScreenActivity) getActivity();
        viewPager = (ViewPager) view.findViewById(R.id.backup_pager);
        adapter = new BackupPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = homeScreenActivity.getTabLayout();
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTranslationY(0);
        tabLayout.setAlpha(1);
        tabLayout.setVisibility(View.VISIBLE);

        // Backups are read only: no create, upload or empty-bin buttons.
        homeScreenActivity.getFabMenu().close(false);
        homeScreenActivity.getFabMenu().setVisibility(View.INVISIBLE);
        homeScreenActivity.getEmptyBinFab().setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showRetrySnackbar(false, false);
        // The tabs stay only if the screen now in this container uses them too.
        Fragment next = getParentFragmentManager().findFragmentById(getId());
        if (!(next instanceof FileFolderFragment) && !(next instanceof BackupFragment))
            homeScreenActivity.getTabLayout().setVisibility(View.GONE);
    }

    /**
     * Shows or hides the snackbar that reports a failed load. Try again reloads both lists.
     */
    public void showRetrySnackbar(boolean show, boolean noInternet) {
        if (show) {
            if (getView() == null || getActivity() == null)
                return;
            if (retrySnackbar != null && retrySnackbar.isShown())
                retrySnackbar.dismiss();
            retrySnackbar = Snackbar.make(getView(), noInternet ? getString(R.string.no_internet_connection)
                    : getString(R.string.failed_to_connect), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i = 0; i < PAGES.length; i++) {
                                GenericListFragment page = adapter.getFragment(i);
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
     * Builds one GenericListFragment per list and remembers each page it hands to the pager.
     */
    private class BackupPagerAdapter extends FragmentPagerAdapter {

        private final GenericListFragment[] pages = new GenericListFragment[PAGES.length];

        BackupPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return GenericListFragment.newInstance(PAGES[position], externalShareMode);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GenericListFragment page = (GenericListFragment) super.instantiateItem(container, position);
            pages[position] = page;
            return page;
        }

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return PAGES[position] == ItemType.DEVICES ? getString(R.string.tab_devices)
                    : getString(R.string.tab_recycled_backups);
        }

        GenericListFragment getFragment(int position) {
            return pages[position];
        }
    }
}
