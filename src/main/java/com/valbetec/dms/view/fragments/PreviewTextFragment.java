/*
 * Shows a document preview as either plain text or HTML inside a zoomable layout. A factory method
 * packs the preview info, and optionally a link key or an offline file, into the fragment
 * arguments. onCreate reads them back to choose a presenter, which fetches the text and reports
 * back through displayText or connectionFailed. The presenter is created in onCreate before
 * onViewCreated runs, since both the first load and the refresh click call it. Every widget change
 * is posted to the base view, so it runs on the main thread in the order it was queued.
 */
package com.valbetec.dms.view.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.R;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.OfflinePreviewTextPresenterImpl;
import com.valbetec.dms.presenter.PreviewTextPresenterImpl;
import com.valbetec.dms.presenter.interfaces.PreviewTextPresenter;
import com.valbetec.dms.view.CustomViews.ZoomLayout;
import com.valbetec.dms.view.interfaces.PreviewTextView;
import com.valbetec.dms.view.misc.ZoomEngine;

public class PreviewTextFragment extends PreviewBaseFragment implements PreviewTextView {
    private PreviewTextPresenter presenter;
    private ProgressView imageTextLoadingProgress;
    private ZoomLayout zoomLayout;
    private IconicsImageView refreshIcon;
    private TextView normalTextView;
    private WebView sdnTextView;
    private NestedScrollView textContainer;

    private GestureDetector tapGestureDetector;

    /**
     * Online preview with no link key, so onCreate falls through to the two-argument presenter.
     */
    public static PreviewTextFragment newInstance(PreviewInfo info) {
        Bundle args = new Bundle();
        args.putSerializable(PREVIEW_INFO_KEY, info);
        PreviewTextFragment fragment = new PreviewTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The link key is stored under LINK_KEY; onCreate uses it only when no offline file is
     * present.
     */
    public static PreviewTextFragment newInstance(PreviewInfo info, String linkKey) {
        Bundle args = new Bundle();
        args.putSerializable(PREVIEW_INFO_KEY, info);
        args.putString(LINK_KEY, linkKey);
        PreviewTextFragment fragment = new PreviewTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An offline file makes onCreate choose the offline presenter, whatever else the arguments
     * hold.
     */
    public static PreviewTextFragment newInstance(PreviewInfo info, OfflineFile file) {
        Bundle args = new Bundle();
        args.putSerializable(PREVIEW_INFO_KEY, info);
        args.putSerializable(OFFLINE_FILE_KEY, file);
        PreviewTextFragment fragment = new PreviewTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The offline file is checked first, then the link key; the plain online presenter is the
        // fallback when both are null.
        if (getOfflineFile() != null) {
            presenter = new OfflinePreviewTextPresenterImpl(this, getPreviewInfo(), getOfflineFile());
        } else if (getLinkKey() != null) {
            presenter = new PreviewTextPresenterImpl(this, getPreviewInfo(), getLinkKey());
        } else {
            presenter = new PreviewTextPresenterImpl(this, getPreviewInfo());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The same sdn flag later decides whether the WebView or the scroll container gets the
        // touch listener.
        if (getPreviewInfo().isSdn()) {
            rootView = inflater.inflate(R.layout.fragment_preview_sdn, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_preview_text, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // A tap on the refresh icon shows the progress spinner and asks the presenter again; the
        // outcome arrives through displayText or connectionFailed.
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshing(true);
                presenter.getText();
            }
        });
        if (getPreviewInfo().isSdn()) {
            // Each touch goes to both the zoom engine and the tap detector. Returning false leaves
            // the event unconsumed, so the view still handles it itself.
            sdnTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    zoomLayout.getEngine().onTouchEvent(event);
                    tapGestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        } else {
            // Plain text gets the same handling on its scroll container instead of the text view.
            textContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    zoomLayout.getEngine().onTouchEvent(event);
                    tapGestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        }
        // Starts the first load as soon as the views are bound.
        setRefreshing(true);
        presenter.getText();
    }


    @Override
    public void displayText(PreviewInfo previewInfo, final String text, final boolean isSdn) {
        // viewLoaded posts its own runnable, so it runs after this one has finished. Both
        // runnables end with the refresh icon hidden.
        getBaseView().post(new Runnable() {
            @Override
            public void run() {
                viewLoaded();
                if (isSdn) {
                    // Handed over as it is: loadData would read '#' and '%' as URL syntax.
                    sdnTextView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                } else {
                    // The text is shown as given, with no HTML interpretation.
                    normalTextView.setText(text);
                }
                refreshIcon.setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {
        zoomLayout = getBaseView().findViewById(R.id.zoom_layout);
        imageTextLoadingProgress = getBaseView().findViewById(R.id.preview_load_progress);
        refreshIcon = getBaseView().findViewById(R.id.preview_refresh_icon);
        textContainer = getBaseView().findViewById(R.id.preview_text_container);
        normalTextView = getBaseView().findViewById(R.id.normalTextView);
        sdnTextView = getBaseView().findViewById(R.id.webTextView);
        // The tap listener comes from the base class and only receives the events that the touch
        // listeners above forward to it.
        tapGestureDetector = new GestureDetector(getContext(), getTapDetector());
    }

    /**
     * Called when connection to server failed
     */
    @Override
    public void connectionFailed(boolean noInternet) {
        // Stopping the refresh hides the spinner and shows the refresh icon, so the user can
        // retry.
        setRefreshing(false);
    }

    /**
     * Return the reference to zoom engine
     *
     * @return {@link ZoomEngine} instance
     */
    @Override
    ZoomEngine getZoomEngine() {
        // zoomLayout is null until onViewCreated has called initViews, so callers must handle a
        // null engine.
        if (zoomLayout != null) {
            return zoomLayout.getEngine();
        }
        return null;
    }

    /**
     * The spinner and the icon always take opposite states. While loading, the icon is INVISIBLE
     * rather than GONE, so it keeps its place in the layout.
     */
    private void setRefreshing(final boolean refreshing) {
        getBaseView().post(new Runnable() {

            @Override
            public void run() {
                if (refreshing) {
                    imageTextLoadingProgress.setVisibility(View.VISIBLE);
                    refreshIcon.setVisibility(View.INVISIBLE);
                } else {
                    imageTextLoadingProgress.setVisibility(View.INVISIBLE);
                    refreshIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    //Hide loading icon
    private void viewLoaded() {
        // After a successful load, both widgets are GONE, which frees their space instead of
        // leaving a blank area.
        getBaseView().post(new Runnable() {
            @Override
            public void run() {
                imageTextLoadingProgress.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
            }
        });
    }
}
