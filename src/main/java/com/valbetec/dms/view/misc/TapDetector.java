package com.valbetec.dms.view.misc;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Toggles the toolbar through an optional TapListener on touch gestures.
 */
public class TapDetector extends GestureDetector.SimpleOnGestureListener {
    private TapListener listener;
    
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // The listener may be unset, in which case taps only give the default result.
        if (listener != null) {
            listener.toggleToolbarVisibility();
        }
        
        // Returns the SimpleOnGestureListener default, which is false.
        return super.onDown(motionEvent);
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The toolbar was toggled on this tap's down, the one event every caller hands in (the PDF
        // view passes only its tap's); toggling it here too would undo that.
        return super.onSingleTapConfirmed(e);
    }
    
    public void setTapListener(TapListener listener) {
        this.listener = listener;
    }
    
    /**
     * Listener to be registered, if the toolbar needs to be toggled based on taps
     */
    public interface TapListener {
        /**
         * Call the appbar/toolbar to toggle its visibility
         */
        void toggleToolbarVisibility();
        
        /**
         * Call the appbar/toolbar to show/hide itself
         *
         * @param visibility true to get the toolbar shown
         */
        void toolbarVisibility(boolean visibility);
    }
}
