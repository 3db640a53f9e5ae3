/*
 * Shows a PDF preview, either a minimal PDF or the full one, obtained through a presenter and
 * rendered with PDFView. onCreate picks the presenter from the arguments: an offline file first,
 * then a link key, and otherwise the file type and container id, the last case also keeping the
 * minimal-PDF options bar visible. onCreateView sets loadMinimalPdf from the preview info's
 * status, and onViewCreated hands control to the presenter through viewReady. setMode, a
 * PreviewPdfView callback, fills in the options bar message and action and, except for EXCEPTION,
 * requests the PDF. loadPdf renders the returned bytes, and the progress spinner and refresh icon
 * track the loading state through runnables posted on the base view.
 */
package com.valbetec.dms.view.fragments;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.Constants;
import com.valbetec.dms.R;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.OfflinePdfPreviewPresenterImpl;
import com.valbetec.dms.presenter.PreviewPdfPresenterImpl;
import com.valbetec.dms.presenter.interfaces.PreviewPdfPresenter;
import com.valbetec.dms.view.CustomViews.CustomScrollHandle;
import com.valbetec.dms.view.OfflineActivity;
import com.valbetec.dms.view.interfaces.PreviewPdfView;
import com.valbetec.dms.view.misc.ZoomEngine;

public class PreviewPdfFragment extends PreviewBaseFragment implements PreviewPdfView {

    private PDFView pdfView;
    private ProgressView progress;
    private IconicsImageView refreshIcon;

    private CardView minimalPreviewOptionsBar;
    private CardView minimalPdfActionBtn;
    private TextView minimalPdfActionText;
    private TextView minimalPdfMsg;

    private ConstraintLayout noPreviewBase;

    private PreviewPdfPresenter presenter;
    private GestureDetector tapGestureDetector;

    /**
     * Passed to every presenter.getPdf call to choose the minimal or the full PDF; set from the
     * status in onCreateView and cleared by the reload button.
     */
    private boolean loadMinimalPdf = false;
    /**
     * True only for the file-type and container-id presenter; in every other case onViewCreated
     * hides the options bar at once.
     */
    private boolean showPdfOptionsBar = false;


    /**
     * The only factory that supplies a file type and a container id, and so the only one that
     * leads to the options bar staying visible.
     */
    public static PreviewPdfFragment newInstance(PreviewInfo info, Constants.FileFolderType type,
                                                 String containerId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PREVIEW_INFO_KEY, info);
        bundle.putSerializable(FILE_TYPE_KEY, type);
        bundle.putString(CONTAINER_ID_KEY, containerId);
        PreviewPdfFragment fragment = new PreviewPdfFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static PreviewPdfFragment newInstance(PreviewInfo info, String linkKey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PREVIEW_INFO_KEY, info);
        bundle.putString(LINK_KEY, linkKey);
        PreviewPdfFragment fragment = new PreviewPdfFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static PreviewPdfFragment newInstance(PreviewInfo info, OfflineFile file) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PREVIEW_INFO_KEY, info);
        bundle.putSerializable(OFFLINE_FILE_KEY, file);
        PreviewPdfFragment fragment = new PreviewPdfFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, the presenter made below survives activity recreation; only
        // the views are looked up again in onViewCreated.
        setRetainInstance(true);
        if (getOfflineFile() != null)
            presenter = new OfflinePdfPreviewPresenterImpl(this, getPreviewInfo(), getOfflineFile());
        else if (getLinkKey() != null)
            presenter = new PreviewPdfPresenterImpl(this, getPreviewInfo(), getLinkKey());
        else {
            presenter = new PreviewPdfPresenterImpl(this, getPreviewInfo(), getFileType(), getContainerId());
            showPdfOptionsBar = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both minimal statuses load the minimal PDF, while NORMAL_PREVIEW and EXCEPTION load the
        // full one. This runs on every view creation, so it resets any earlier change made by the
        // reload button.
        switch (getPreviewInfo().getMinimalPdfStatus()) {
            case NORMAL_PREVIEW:
                loadMinimalPdf = false;
                break;
            case MINIMAL_AND_FULL_AVAILABLE:
                loadMinimalPdf = true;
                break;
            case ONLY_MINIMAL_AVAILABLE:
                loadMinimalPdf = true;
                break;
            case EXCEPTION:
                loadMinimalPdf = false;
                break;
        }
        return inflater.inflate(R.layout.fragment_preview_pdf, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        // Not animated, because the bar has not been shown yet.
        if (!showPdfOptionsBar)
            hideMinimalPdfOptionBar(false);
        // Called after initViews, because the view callbacks such as setMode write to the views
        // found there.
        presenter.viewReady();
    }

    /**
     * Connection failures are ignored here; the view state stays as it is.
     */
    @Override
    public void connectionFailed(boolean noInternet) {
    }

    // offlineState: 2 = full file available offline, 1 = full file being added offline
    @Override
    public void setMode(PreviewInfo.MinimalPdfStatus status, int offlineState) {
        // Every branch except EXCEPTION falls through to the refresh-icon setup and the PDF
        // request at the end; EXCEPTION returns early and loads nothing.
        switch (status) {
            case NORMAL_PREVIEW:
                hideMinimalPdfOptionBar(false);
                noPreviewBase.setVisibility(View.GONE);
                break;
            case MINIMAL_AND_FULL_AVAILABLE:
                // A full copy already held offline makes the action open OfflineActivity rather
                // than load anything more.
                if (offlineState == 2) {
                    minimalPdfMsg.setText(getString(R.string.full_file_available_offline));
                    minimalPdfActionText.setText(getString(R.string.offline_files));
                    minimalPdfActionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMinimalPdfOptionBar(true);
                            if (getActivity() != null)
                                getActivity().startActivity(new Intent(getActivity(), OfflineActivity.class));
                        }
                    });
                } else if (offlineState == 1) {
                    minimalPdfMsg.setText(getString(R.string.full_file_being_added_offline));
                    minimalPdfActionText.setText(getString(R.string.offline_files));
                    minimalPdfActionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMinimalPdfOptionBar(true);
                            if (getActivity() != null)
                                getActivity().startActivity(new Intent(getActivity(), OfflineActivity.class));
                        }
                    });
                } else {
                    // The detailed text is used only when both counts are non-zero, e.g. 5 preview
                    // pages of 40 gives the detailed string with 5 and 40. If either count is 0,
                    // the generic message is used.
                    if (getPreviewInfo().getMinimalPreviewPageCount() != 0 &&
                            getPreviewInfo().getTotalPages() != 0)
                        minimalPdfMsg.setText(getString(R.string.full_preview_avaialble_detailed
                                , getPreviewInfo().getMinimalPreviewPageCount(),
                                getPreviewInfo().getTotalPages()));
                    else
                        minimalPdfMsg.setText(getString(R.string.full_preview_avaialble));
                    minimalPdfActionText.setText(getString(R.string.reload));
                    minimalPdfActionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the flag before getPdf requests the full PDF. It also makes
                            // any later retry through the refresh icon ask for the full file.
                            loadMinimalPdf = false;
                            hideMinimalPdfOptionBar(true);
                            setRefreshing(true);
                            presenter.getPdf(loadMinimalPdf);
                        }
                    });
                }
                noPreviewBase.setVisibility(View.GONE);
                break;
            case ONLY_MINIMAL_AVAILABLE:
                if (offlineState == 2) {
                    minimalPdfMsg.setText(getString(R.string.full_file_available_offline));
                    minimalPdfActionText.setText(getString(R.string.offline_files));
                    minimalPdfActionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMinimalPdfOptionBar(true);
                            if (getActivity() != null)
                                getActivity().startActivity(new Intent(getActivity(), OfflineActivity.class));
                        }
                    });
                } else if (offlineState == 1) {
                    minimalPdfMsg.setText(getString(R.string.full_file_being_added_offline));
                    minimalPdfActionText.setText(getString(R.string.offline_files));
                    minimalPdfActionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMinimalPdfOptionBar(true);
                            if (getActivity() != null)
                                getActivity().startActivity(new Intent(getActivity(), OfflineActivity.class));
                        }
                    });
                } else {
                    // Same rule as above, here for the message saying the full preview is not
                    // available.
                    if (getPreviewInfo().getMinimalPreviewPageCount() != 0 &&
                            getPreviewInfo().getTotalPages() != 0)
                        minimalPdfMsg.setText(getString(R.string.full_preview_not_available_detailed
                                , getPreviewInfo().getMinimalPreviewPageCount(),
                                getPreviewInfo().getTotalPages()));
                    else
                        minimalPdfMsg.setText(getString(R.string.full_preview_not_available));
                    minimalPdfActionText.setText(getString(R.string.AddToOffline));
                    minimalPdfActionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMinimalPdfOptionBar(true);
                            // Asks the presenter to add the file to offline storage, passing this
                            // fragment's container id.
                            presenter.addToOffline(getPreviewInfo(), getContainerId());
                        }
                    });
                }
                noPreviewBase.setVisibility(View.GONE);
                break;
            case EXCEPTION:
                // No PDF is loaded in this case, so the spinner and refresh icon are both hidden
                // straight away.
                viewLoaded();
                if (offlineState == 2) {
                    minimalPdfMsg.setText(getString(R.string.full_file_available_offline));
                    minimalPdfActionText.setText(getString(R.string.offline_files));
                    minimalPdfActionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMinimalPdfOptionBar(true);
                            if (getActivity() != null)
                                getActivity().startActivity(new Intent(getActivity(), OfflineActivity.class));
                        }
                    });
                } else if (offlineState == 1) {
                    minimalPdfMsg.setText(getString(R.string.full_file_being_added_offline));
                    minimalPdfActionText.setText(getString(R.string.offline_files));
                    minimalPdfActionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMinimalPdfOptionBar(true);
                            if (getActivity() != null)
                                getActivity().startActivity(new Intent(getActivity(), OfflineActivity.class));
                        }
                    });
                } else {
                    minimalPdfMsg.setText(getString(R.string.full_preview_not_available));
                    minimalPdfActionText.setText(getString(R.string.AddToOffline));
                    minimalPdfActionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMinimalPdfOptionBar(true);
                            presenter.addToOffline(getPreviewInfo(), getContainerId());
                        }
                    });
                }
                // The panel shown when there is no preview passes its touches to the tap detector,
                // so taps still reach the base tap handling. Returning false leaves each event
                // unconsumed.
                noPreviewBase.setVisibility(View.VISIBLE);
                noPreviewBase.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        tapGestureDetector.onTouchEvent(event);
                        return false;
                    }
                });
                // Returns before the refresh listener is set and before any getPdf call.
                return;
        }
        // Retries with whatever loadMinimalPdf holds at click time.
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshing(true);
                presenter.getPdf(loadMinimalPdf);
            }
        });
        // Shows the spinner before the request, so it is visible until loadPdf finishes or fails.
        setRefreshing(true);
        presenter.getPdf(loadMinimalPdf);
    }

    @Override
    public void loadPdf(PreviewInfo info, final byte[] pdfContent) {
        // Posting to the base view runs the PDFView setup on the UI thread through that view's
        // message queue.
        getBaseView().post(new Runnable() {
            @Override
            public void run() {
                // A new handle for each load; onPageScroll keeps its page number in step with the
                // scroll position.
                final ScrollHandle handle = new CustomScrollHandle(getContext());
                // Double tap and pinch zoom are limited to a mid level of 2 and a maximum of 3.
                pdfView.setMidZoom(2);
                pdfView.setMaxZoom(3);
                // Renders straight from the byte array, with 10 units between pages, no snapping
                // to page edges, and each page fitted to both width and height.
                pdfView.fromBytes(pdfContent)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                // Success hides both the spinner and the refresh icon, while an
                                // error shows the refresh icon so the user can retry.
                                viewLoaded();
                            }
                        })
                        .onError(new OnErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                setRefreshing(false);
                            }
                        })
                        .onTap(new OnTapListener() {
                            @Override
                            public boolean onTap(MotionEvent e) {
                                // Forwards PDFView taps to the same detector used elsewhere;
                                // returning false leaves the tap to PDFView's own handling.
                                tapGestureDetector.onTouchEvent(e);
                                return false;
                            }
                        })
                        .onPageScroll(new OnPageScrollListener() {
                            @Override
                            public void onPageScrolled(int page, float positionOffset) {
                                handle.setPageNum(page);
                            }
                        })
                        .spacing(10)
                        .pageSnap(false)
                        .pageFitPolicy(FitPolicy.BOTH)
                        .fitEachPage(true)
                        .scrollHandle(handle)
                        .load();
            }
        });
    }

    @Override
    ZoomEngine getZoomEngine() {
        // No ZoomEngine here; zoom for this fragment is set on pdfView in loadPdf.
        return null;
    }

    private void initViews() {
        pdfView = getBaseView().findViewById(R.id.pdf_view);
        progress = getBaseView().findViewById(R.id.preview_load_progress);
        refreshIcon = getBaseView().findViewById(R.id.preview_refresh_icon);
        minimalPreviewOptionsBar = getBaseView().findViewById(R.id.preview_minimal_pdf_options_card);
        minimalPdfActionBtn = getBaseView().findViewById(R.id.preview_minimal_pdf_action_btn);
        minimalPdfActionText = getBaseView().findViewById(R.id.preview_minimal_pdf_action_text);
        minimalPdfMsg = getBaseView().findViewById(R.id.preview_minimal_pdf_msg);
        noPreviewBase = getBaseView().findViewById(R.id.no_preview_base);
        tapGestureDetector = new GestureDetector(getContext(), getTapDetector());
    }

    /**
     * true shows the spinner and hides the refresh icon; false makes the spinner INVISIBLE, so it
     * keeps its layout space, and shows the icon.
     */
    private void setRefreshing(final boolean refreshing) {
        getBaseView().post(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    progress.setVisibility(View.VISIBLE);
                    refreshIcon.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.INVISIBLE);
                    refreshIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Both views are set to GONE, unlike setRefreshing(false), which leaves the refresh icon
     * visible.
     */
    private void viewLoaded() {
        getBaseView().post(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Without animation the bar is hidden at once. With animation it slides down for 300 ms and
     * becomes GONE only when the animation ends, so it stays visible while it moves.
     */
    private void hideMinimalPdfOptionBar(boolean smoothAnimate) {
        if (!smoothAnimate)
            minimalPreviewOptionsBar.setVisibility(View.GONE);
        else {
            YoYo.with(Techniques.SlideOutDown)
                    .duration(300)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            minimalPreviewOptionsBar.setVisibility(View.GONE);
                        }
                    })
                    .playOn(minimalPreviewOptionsBar);
        }
    }
}
