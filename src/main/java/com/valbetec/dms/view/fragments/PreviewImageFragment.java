/*
 * Shows an image or SVG preview in a zoomable, rotatable view. onCreate picks the presenter from
 * the arguments: an offline file first, then a link key, and otherwise the plain preview info.
 * onViewCreated wires the touch, refresh and rotate controls, then asks the presenter for the
 * image. The presenter answers through displayImage, invalidImage or connectionFailed. Loading
 * state is shown by swapping a progress indicator for a refresh icon, and most view changes are
 * posted to the base view.
 */
package com.valbetec.dms.view.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.R;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.OfflinePreviewImagePresenterImpl;
import com.valbetec.dms.presenter.PreviewImagePresenterImpl;
import com.valbetec.dms.presenter.interfaces.PreviewImagePresenter;
import com.valbetec.dms.view.CustomViews.ZoomImageView;
import com.valbetec.dms.view.interfaces.PreviewImageView;
import com.valbetec.dms.view.misc.ZoomEngine;

/**
 * Fragment for displaying Images\SVG object.
 * @see com.valbetec.dms.presenter.PreviewImagePresenterImpl
 * @see com.valbetec.dms.presenter.OfflinePreviewImagePresenterImpl
 */
public class PreviewImageFragment extends PreviewBaseFragment implements PreviewImageView {
    /** Presenters */
    private PreviewImagePresenter presenter;

    /** The Views */
    private ZoomImageView zoomImageView;
    private ProgressView imageTextLoadingProgress;
    private IconicsImageView refreshIcon;
    private FloatingActionButton rotateFab;
    /**
     * Built once per view in initViews. It stays up until the next load attempt dismisses it.
     */
    private Snackbar invalidImageSnackbar;

    /** The Gesture helpers */
    private GestureDetector tapGestureDetector;

    /** The Loaded Image to be displayed */
    private Bitmap displayImage;


    public static PreviewImageFragment newInstance(PreviewInfo previewInfo){
        Bundle arguments = new Bundle();
        arguments.putSerializable(PREVIEW_INFO_KEY, previewInfo); // serialize PreviewInfo

        PreviewImageFragment fragment = new PreviewImageFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public static PreviewImageFragment newInstance(PreviewInfo previewInfo,
                                                   String linkKey){

        Bundle arguments = new Bundle();
        arguments.putSerializable(PREVIEW_INFO_KEY, previewInfo); // serialize PreviewInfo
        // The link key selects the linked-access presenter in onCreate.
        arguments.putString(LINK_KEY, linkKey);
        PreviewImageFragment fragment = new PreviewImageFragment();
        fragment.setArguments(arguments);

        return fragment;

    }

    public static PreviewImageFragment newInstance(PreviewInfo previewInfo,
                                                   OfflineFile offlineFile){

        Bundle arguments = new Bundle();
        arguments.putSerializable(PREVIEW_INFO_KEY, previewInfo); // serialize PreviewInfo
        // In onCreate an offline file takes precedence over any link key.
        arguments.putSerializable(OFFLINE_FILE_KEY, offlineFile);
        PreviewImageFragment fragment = new PreviewImageFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the presenter outlives configuration changes.
        setRetainInstance(true);

        // Order matters: an offline file wins, then a link key, and only with neither is the plain
        // preview info used.
        if(getOfflineFile() != null){
            presenter = new OfflinePreviewImagePresenterImpl(this, getPreviewInfo(),
                    getOfflineFile());
        } else if(getLinkKey() != null){
            presenter = new PreviewImagePresenterImpl(this, getPreviewInfo(), getLinkKey());
        } else {
            presenter = new PreviewImagePresenterImpl(this, getPreviewInfo());

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_image_svg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        zoomImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Feeds the tap detector while leaving the event to the zoom view's own touch
                // handling.
                tapGestureDetector.onTouchEvent(motionEvent);
                // Do not consume the event.
                return false;
            }
        });

        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the same SVG flag as the first load.
                getImage(getPreviewInfo().isSvg());
            }
        });

        rotateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap rotates the image by a further -90 degrees.
                zoomImageView.getEngine().animateRotation(-90.0F);
            }
        });

        if(getPreviewInfo().isSvg()){
            // SVGs get a maximum zoom of 10; other images keep the engine's default.
            zoomImageView.getEngine().setMaxZoom(10.0F, 0);
        }

        // Every new view starts a fresh load, so a retained instance fetches again after its view
        // is re-created.
        getImage(getPreviewInfo().isSvg());


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the bitmap's pixels when the view goes. displayImage keeps pointing at the
        // recycled bitmap until the next displayImage call.
        if(displayImage != null){
            displayImage.recycle();
        }
    }

    /**
     * Initialize Views.
     */
    private void initViews(){
        zoomImageView = getBaseView().findViewById(R.id.zoom_img_view);
        imageTextLoadingProgress = getBaseView().findViewById(R.id.preview_load_progress);
        refreshIcon = getBaseView().findViewById(R.id.preview_refresh_icon);
        rotateFab = getBaseView().findViewById(R.id.rotate_image_fab);
        // Anchored to the base layout, with the primary colour for its action text. The colour
        // lookup needs an attached activity, so it is built only once the view exists.
        invalidImageSnackbar = Snackbar.make(getBaseView().findViewById(R.id.preview_base_lay),
                R.string.invalid_image, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        // The detector passes the raw touches forwarded in onViewCreated to the listener from
        // getTapDetector as gestures.
        tapGestureDetector = new GestureDetector(getContext(), getTapDetector());
    }

    @Override
    public void displayImage(PreviewInfo previewInfo,final Bitmap bitmap) {
        // Kept so onDestroyView can recycle it.
        displayImage = bitmap;
        // The view of this call: should onDestroyView recycle the bitmap first, it never reaches
        // the retained instance's next view.
        final ZoomImageView imageView = zoomImageView;
        getBaseView().post(new Runnable() {
            @Override
            public void run() {
                // The rotate button appears only after an image is set, and viewLoaded then hides
                // both the progress indicator and the refresh icon.
                imageView.setImageBitmap(bitmap);
                rotateFab.show(true);
                viewLoaded();
            }
        });
    }

    @Override
    public void invalidImage() {
        // Runs directly, not posted, so it must be called on the main thread. Progress and refresh
        // icon are set to GONE, which leaves the snackbar as the only sign of the failure.
        rotateFab.hide(true);
        imageTextLoadingProgress.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        // A failure to show the snackbar is logged instead of crashing the preview.
        try {
            invalidImageSnackbar.show();
        } catch (Exception e){
            Log.e("Invalid Image", "SnackBar exception");
        }
    }

    @Override
    public void connectionFailed(boolean noInternet) {
        // Shows the refresh icon so the user can retry through getImage.
        setRefreshing(false);
    }

    @Override
    ZoomEngine getZoomEngine() {
        // Null only before the first view is created.
        if(zoomImageView != null){
            return zoomImageView.getEngine();
        }
        return null;
    }

    /**
     * Will be called when user requests for Image or svg.
     * @param svg action is called for svg.
     */
    private void getImage(boolean svg){
        // Shows the loading state and clears any invalid-image snackbar, then asks the presenter,
        // which answers through the callbacks above.
        setRefreshing(true);
        presenter.getImage(svg);
    }

    /**
     * Set the View as loading or not loading.
     * @param refreshing true if loading.
     */
    private void setRefreshing(final boolean refreshing){
        // Posted, so it can be called from any thread. Each runnable captures its own flag, so the
        // view changes run in the order the calls were made.
        getBaseView().post(new Runnable() {
            @Override
            public void run() {
                if(refreshing){
                    // A retry dismisses a snackbar left by an earlier invalidImage call.
                    if(invalidImageSnackbar != null && invalidImageSnackbar.isShown()){
                        invalidImageSnackbar.dismiss();
                    }
                    imageTextLoadingProgress.setVisibility(View.VISIBLE);
                    refreshIcon.setVisibility(View.INVISIBLE);
                } else {
                    imageTextLoadingProgress.setVisibility(View.INVISIBLE);
                    refreshIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A view loaded call back.
     */
    private void viewLoaded(){
        // Called from inside a posted runnable, so this second post runs after the bitmap is set.
        getBaseView().post(new Runnable() {
            @Override
            public void run() {
                imageTextLoadingProgress.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
            }
        });
    }

}
