/*
 * Floating action button whose isHidden reports the view's own visibility instead of calling the
 * superclass check. It returns true when the button is INVISIBLE or GONE, and false only when it
 * is VISIBLE.
 */
package com.valbetec.dms.view.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionButton;

public class CustomFloatingActionButton extends FloatingActionButton {

    public CustomFloatingActionButton(Context context) {
        super(context);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isHidden() {

        return getVisibility() == INVISIBLE || getVisibility() == GONE;
    }
}
