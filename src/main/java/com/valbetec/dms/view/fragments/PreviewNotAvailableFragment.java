/*
 * Placeholder shown when a file has no preview. It inflates a fixed layout, passes every touch on
 * its base view to the tap detector from the base class, and offers no zoom engine, so the
 * container skips zoom wiring for it.
 */
package com.valbetec.dms.view.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valbetec.dms.R;
import com.valbetec.dms.view.misc.ZoomEngine;

public class PreviewNotAvailableFragment extends PreviewBaseFragment {
    private GestureDetector tapGestureDetector;

    public PreviewNotAvailableFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_preview_available, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created for each view because it needs the current context.
        tapGestureDetector = new GestureDetector(getContext(), getTapDetector());

        getBaseView().findViewById(R.id.no_preview_base).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tapGestureDetector.onTouchEvent(motionEvent);
                // Returning true keeps the later events of each gesture coming to this listener,
                // which the detector needs in order to recognise taps.
                return true;
            }
        });
    }

    @Override
    ZoomEngine getZoomEngine() {
        // Always null, because nothing here can be zoomed.
        return null;
    }
}
