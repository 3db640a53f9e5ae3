/*
 * CoordinatorLayout behavior that lifts its view above a Snackbar while one is shown, and puts it
 * back at its resting position once the snackbar is removed.
 */
package com.valbetec.dms.view.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class FloatingBehaviour extends CoordinatorLayout.Behavior<View> {

    public FloatingBehaviour(Context context, AttributeSet attrs) {

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {

        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // With a 48 px snackbar fully shown (translation 0) the result is -48; while it slides in
        // at translation 48 the result is 0. Clamping to 0 keeps the view from ever moving down.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        child.setTranslationY(0f);
    }
}
