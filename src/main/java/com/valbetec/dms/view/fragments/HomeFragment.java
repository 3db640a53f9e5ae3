/*
 * Builds the home dashboard, a grid of feature tiles for each feature the user stored in
 * preferences is allowed, with the column count chosen by screen orientation. onCreateView hides
 * the host activity's tab bar, inflates the layout, sizes the grid and then fills it. The
 * share-mode flag that newInstance puts in the arguments is read while filling.
 */
package com.valbetec.dms.view.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valbetec.dms.R;
import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.pojos.User;
import com.valbetec.dms.view.HomeScreenActivity;
import com.valbetec.dms.view.adapters.DashboardGridAdapter;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    private static final String SHARE_MODE = "ShareMode";
    private RelativeLayout baseView;
    private GridView dashboardGrid;
    /**
     * Read from the arguments in populateDashboard; in share mode the workflow tile is left out.
     */
    private boolean shareMode = false;

    public static HomeFragment newInstance(boolean shareMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHARE_MODE, shareMode);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        ((HomeScreenActivity)getActivity()).getTabLayout().setVisibility(View.GONE);

        baseView = (RelativeLayout) inflater.inflate(R.layout.fragment_home, container, false);
        dashboardGrid = baseView.findViewById(R.id.dashboard_grid);
        optimizeGrid(dashboardGrid, getActivity().getResources().getConfiguration());
        populateDashboard(dashboardGrid);
        return baseView;
    }


    /**
     * Each permission equal to 1 adds its tile label in a fixed order, and the department tile
     * also needs a department id other than -1. With MYFILES, PROJECT and WORKFLOW at 1 in share
     * mode, the grid gets two tiles, my files and projects.
     */
    private void populateDashboard(GridView grid) {
        List<String> dataList = new ArrayList<>();

        User user = ViewHelper.getUserDetailsFromPrefs(ValbeTec.getValbeTecContext());

        if (getArguments() != null)
            shareMode = getArguments().getBoolean(SHARE_MODE);

        if (user.getMYFILES() == 1)
            dataList.add(getString(R.string.app_myfiles));
        if (user.getDEPARTMENT() == 1 && user.getDepartmentId() != -1)
            dataList.add(getString(R.string.app_department));
        if (user.getPROJECT() == 1)
            dataList.add(getString(R.string.app_projects));
        if (user.getPARTNER_PROJECT() == 1)
            dataList.add(getString(R.string.app_partnerspace));
        if (user.getSHARE() == 1)
            dataList.add(getString(R.string.app_sharecenter));
        if (user.getWORKFLOW() == 1 && !shareMode)
            dataList.add(getString(R.string.app_workflow));

        // The adapter is set and the no-features label hidden only when at least one tile exists.
        if (dataList.size() != 0) {
            grid.setAdapter(new DashboardGridAdapter(getActivity(), R.layout.grid_item_dashboard, dataList));
            baseView.findViewById(R.id.tv_no_features).setVisibility(View.GONE);
        }
    }

    /**
     * Column counts come from integer resources for landscape and portrait; the orientation is
     * read once, when the view is created.
     */
    private void optimizeGrid(GridView grid, Configuration conf) {
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            grid.setNumColumns(getResources().getInteger(R.integer.dashboard_grid_columns_landscape));
        } else {
            grid.setNumColumns(getResources().getInteger(R.integer.dashboard_grid_columns_portrait));
        }
    }
}
