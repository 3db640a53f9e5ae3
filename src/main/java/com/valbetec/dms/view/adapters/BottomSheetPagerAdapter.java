/*
 * Feeds a ViewPager from two lists the caller builds: the fragment at a position is its page and
 * the string at the same position is its tab title. The lists are kept as passed, not copied, and
 * getCount follows the fragments list, so titles must be at least as long.
 */
package com.valbetec.dms.view.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a workflow details bottom sheet (documents, history, queries). Fragments and tab
 * titles line up by position.
 */
public class BottomSheetPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public BottomSheetPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
        // Only the shown page is resumed; the others stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own instance; FragmentPagerAdapter calls this only when its manager
        // holds no fragment for the position yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Read by TabLayout.setupWithViewPager for the tab labels.
        return titles.get(position);
    }
}
