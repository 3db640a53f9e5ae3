/*
 * Workflow form view with a typed header, a user avatar, and bottom-sheet fragments with their tab
 * titles.
 */
package com.valbetec.dms.view.interfaces;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import java.util.List;

public interface WorkflowDetailsView<T> extends WorkflowFormView {

    void loadFormHeader(T requestHeader);

    void loadUserAvatar(Bitmap avatar);

    List<Fragment> getBottomSheetFragments();

    List<String> getBottomSheetTabTitles();

}
