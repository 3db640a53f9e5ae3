/*
 * Holds child list pages and owns the single indefinite snackbar that reports their failed loads.
 * A page calls showRetrySnackbar, and Try again walks the child fragment manager and asks every
 * GenericListFragment that still has a view to load again through viewReady.
 */
package com.valbetec.dms.view.fragments;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.valbetec.dms.R;

/**
 * The parent of the device lists (GenericListFragment pages), which report load failures here
 * instead of showing their own snackbar.
 */
public class BackupFragment extends Fragment {

    private Snackbar retrySnackbar;

    /**
     * Shows or hides the snackbar that reports a failed load. Try again reloads the lists.
     */
    public void showRetrySnackbar(boolean show, boolean noInternet) {
        // Any earlier snackbar is dismissed and forgotten first, so at most one exists and a call
        // with show false ends with none.
        if (retrySnackbar != null)
            retrySnackbar.dismiss();
        retrySnackbar = null;
        // Without a view or activity there is nothing to attach to or read colours from, so the
        // request to show is dropped.
        if (!show || getView() == null || getActivity() == null)
            return;
        retrySnackbar = Snackbar.make(getView(), noInternet ? getString(R.string.no_internet_connection)
                : getString(R.string.failed_to_connect), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Children whose view is gone are skipped.
                        for (Fragment page : getChildFragmentManager().getFragments())
                            if (page instanceof GenericListFragment && page.getView() != null)
                                ((GenericListFragment) page).viewReady();
                    }
                })
                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        retrySnackbar.show();
    }
}
