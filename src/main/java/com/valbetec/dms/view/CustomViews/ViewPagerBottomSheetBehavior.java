/*
 * Ties a bottom sheet's nested-scroll tracking to the pager page on screen. onLayoutChild finds
 * the first ViewPager inside the sheet, finds its current page through the fragment that owns it,
 * and hides every other page's nested-scrolling views from the base class's layout pass. The sheet
 * view is kept through a weak reference, so invalidateScrollingChild can request the layout that
 * makes this choice again. Callers get the behavior from a sheet view through from().
 */
package com.valbetec.dms.view.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link BottomSheetBehavior} for a sheet holding a {@link ViewPager}. The plain behavior takes
 * the first scrolling view it finds as the one whose scrolling it follows, which with a pager is
 * often on a page that is not shown. This one takes the scrolling view of the current page, and
 * looks again on {@link #invalidateScrollingChild()} (see {@link BottomSheetUtils}).
 * <p>
 * The states, {@code BottomSheetCallback} and {@code setBottomSheetCallback} are those of
 * {@link BottomSheetBehavior}.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Weak, so the behavior does not keep a detached sheet alive. It is set on each layout, so
     * invalidateScrollingChild does nothing before the first layout.
     */
    private WeakReference<View> sheetRef;

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        sheetRef = new WeakReference<View>(child);
        // The base class picks the first visible view with nested scrolling enabled while it lays
        // the sheet out. Nested scrolling is switched off on the other pages for that time only.
        List<View> hidden = new ArrayList<>();
        ViewPager pager = findViewPager(child);
        if (pager != null) {
            View currentPage = findCurrentPage(pager);
            if (currentPage != null) {
                // Skips the pager's decor children, such as tab strips, which are not pages.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View page = pager.getChildAt(i);
                    if (page != currentPage && !((ViewPager.LayoutParams) page.getLayoutParams()).isDecor) {
                        collectScrollingViews(page, hidden);
                    }
                }
            }
        }
        // If the pager or its current page cannot be found, the list stays empty and the base
        // class chooses as usual.
        for (View view : hidden) {
            ViewCompat.setNestedScrollingEnabled(view, false);
        }
        boolean result = super.onLayoutChild(parent, child, layoutDirection);
        for (View view : hidden) {
            ViewCompat.setNestedScrollingEnabled(view, true);
        }
        return result;
    }

    /**
     * Looks for the scrolling view again, on the page now shown. Call it after the pager's page
     * changed; it takes effect with the next layout, which it requests.
     */
    public void invalidateScrollingChild() {
        View sheet = sheetRef != null ? sheetRef.get() : null;
        if (sheet != null) {
            // The layout this requests runs onLayoutChild again, which makes the choice with the
            // page now current.
            sheet.requestLayout();
        }
    }

    /**
     * The behavior of the given view, which must be a child of a CoordinatorLayout with this
     * behavior set.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        // Checks the layout params type and then the behavior type, throwing
        // IllegalArgumentException on either mismatch, before the unchecked cast.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        }
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }

    /** The first ViewPager in the view's tree, the view itself included. */
    private static ViewPager findViewPager(View view) {
        // Searches depth-first, with children in index order; a matching view is returned before
        // its own children are searched.
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = findViewPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    /**
     * The page view of the current item. Fragment pager adapters show only the current item's
     * fragment menu, so that fragment's view is the current page. Null for pages of other
     * adapters, which leaves the base class's choice.
     */
    private static View findCurrentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            try {
                // FragmentManager.findFragment throws IllegalStateException when no fragment owns
                // the view, and the catch below turns that into a skip.
                Fragment fragment = FragmentManager.findFragment(page);
                // Comparing with getView() keeps out children that merely sit inside an enclosing
                // fragment's view instead of being a fragment's root.
                if (fragment.isMenuVisible() && fragment.getView() == page) {
                    return page;
                }
            } catch (IllegalStateException e) {
                // Not a fragment's view.
            }
        }
        return null;
    }

    /** Adds every view with nested scrolling enabled in the view's tree. */
    private static void collectScrollingViews(View view, List<View> views) {
        // The views under a scrolling view are still visited, so nested scrolling views inside it
        // are collected too.
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectScrollingViews(group.getChildAt(i), views);
            }
        }
    }
}
