package com.valbetec.dms.view.CustomViews;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

/**
 * This class helps with linking a {@link ViewPager} with a bottom sheet that uses the
 * {@link ViewPagerBottomSheetBehavior}.
 *
 * <p>This class works by looking for a {@link ViewPagerBottomSheetBehavior} on a parent of the
 * ViewPager You can apply this directly on a ViewPager instance by calling: {@link
 * #setupViewPager(ViewPager)}
 */
public final class BottomSheetUtils {

    /**
     * Links a {@link ViewPager} to ancestral {@link ViewPagerBottomSheetBehavior} instance.
     *
     * @param viewPager the {@link ViewPager} to link with the {@link ViewPagerBottomSheetBehavior}
     *     instance found in the ancestors
     */
    public static void setupViewPager(final ViewPager viewPager) {
        // When no ancestor carries a ViewPagerBottomSheetBehavior, no listener is added and the
        // call does nothing.
        View bottomSheet = findBottomSheetParent(viewPager);
        if (bottomSheet == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new BottomSheetViewPagerListener(viewPager, bottomSheet));
    }

    /** Finds the parent view that has a {@link ViewPagerBottomSheetBehavior}. */
    private static View findBottomSheetParent(View child) {
        // Starts at the child itself, so the pager may carry the behavior. Stops at the first
        // match, or when the parent is null or not a View.
        View bottomSheet = null;
        View currentParent = child;
        while (currentParent != null) {
            ViewGroup.LayoutParams params = currentParent.getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) params).getBehavior()
                    instanceof ViewPagerBottomSheetBehavior) {
                bottomSheet = currentParent;
                break;
            }
            ViewParent parent = currentParent.getParent();
            if (parent != null && parent instanceof View) {
                currentParent = (View) parent;
            } else {
                currentParent = null;
            }
        }
        return bottomSheet;
    }

    /** Listens to ViewPager signals in support of {@link ViewPagerBottomSheetBehavior}. */
    private static class BottomSheetViewPagerListener extends ViewPager.SimpleOnPageChangeListener {

        private final ViewPager viewPager;
        private final ViewPagerBottomSheetBehavior<View> behavior;

        private BottomSheetViewPagerListener(ViewPager viewPager, View bottomSheet) {
            this.viewPager = viewPager;
            // The behavior is looked up once, here, from the bottom sheet found when the pager was
            // set up.
            this.behavior = ViewPagerBottomSheetBehavior.from(bottomSheet);
        }

        @Override
        public void onPageSelected(int position) {
            // Posted rather than run at once, so the switch to the new page has completed before
            // the behavior re-resolves its scrolling child.
            viewPager.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            behavior.invalidateScrollingChild();
                        }
                    });
        }
    }
}
