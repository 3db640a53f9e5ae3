/*
 * Shows a preview of one document, choosing a layout and a loader by its content: images and SVGs
 * go into a zoomable image view, SDN content is shown as HTML in a WebView, plain text goes into a
 * TextView, and anything else becomes a vertical list of pages. onCreate reads intent extras to
 * choose the container presenter (offline, share link, workflow or default), and it closes the
 * screen when the preview is unpublished or still being published. initPreview then inflates the
 * layout and binds the views, and only after that are listeners attached and loading started. The
 * view-interface methods receive the results and switch the progress spinner and refresh icon
 * through setRefreshing and viewLoaded. A shared tap detector and the page scroll listener slide
 * the app bar in and out, and it hides itself a few seconds after it appears.
 */
package com.valbetec.dms.view;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.R;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.OfflinePreviewContainerPresenterImpl;
import com.valbetec.dms.presenter.PreviewContainerPresenterImpl;
import com.valbetec.dms.presenter.PreviewImagePresenterImpl;
import com.valbetec.dms.presenter.PreviewTextPresenterImpl;
import com.valbetec.dms.presenter.WorkflowPreviewContainerPresenterImpl;
import com.valbetec.dms.presenter.interfaces.PreviewContainerPresenter;
import com.valbetec.dms.presenter.interfaces.PreviewImagePresenter;
import com.valbetec.dms.presenter.interfaces.PreviewTextPresenter;
import com.valbetec.dms.view.CustomViews.ZoomImageView;
import com.valbetec.dms.view.CustomViews.ZoomLayout;
import com.valbetec.dms.view.adapters.FilePreviewAdapter;
import com.valbetec.dms.view.interfaces.PreviewContainerView;
import com.valbetec.dms.view.interfaces.PreviewImageView;
import com.valbetec.dms.view.interfaces.PreviewPdfView;
import com.valbetec.dms.view.interfaces.PreviewTextView;

public class FilePreviewActivity extends BaseActivity implements
        PreviewContainerView, PreviewImageView, PreviewTextView, PreviewPdfView {

    /**
     * Time the app bar stays visible before it hides itself, both after the first layout and after
     * each slide-in.
     */
    private static final int APPBAR_VISIBILITY_TIME_MILLIS = 3000;
    public static final String WKF_PREVIEW_MODE_KEY = "wkfPreviewMode";
    public static final String SHARE_LINK_PREVIEW_MODE_KEY = "shareLinkPreviewMode";
    public static final String SHARE_LINK_KEY = "shareLinkKey";
    public static final String SHARE_LINK_PASSWORD_KEY = "shareLinkPasswordKey";
    private ZoomLayout zoomLayout;
    private ZoomImageView zoomImageView;
    private Snackbar snackbar;
    /**
     * True only while a slide animation is running; while it is set, togglePreviewAppbarVisibility
     * ignores every request, so animations never overlap.
     */
    private boolean appBarAnimating = false;
    /**
     * Starts true because every layout shows the app bar at first; it becomes true when a slide-in
     * starts and false only when a slide-out ends.
     */
    private boolean appBarShowing = true;
    private PreviewInfo previewInfo;
    private WebView webTextView;
    private TextView normalTextView;
    private ProgressView progress;
    private IconicsImageView refreshIcon;
    private FloatingActionButton rotateFab;
    private AppBarLayout appBar;
    private PreviewImagePresenter imagePresenter;
    private GestureDetector tapDetector;
    private Toolbar toolbar;
    private PreviewContainerPresenter presenter;
    private FilePreviewAdapter adapter;
    private NestedScrollView textContainer;
    private PreviewTextPresenter textPresenter;
    private OfflineFile offlineFile;
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    private TextView pageNumberLabel;
    private CardView pageNumberCard;
    /**
     * Last value computed by getPageNumber; pages are numbered from one.
     */
    private int pageNumber = 1;
    private String shareLinkKey;
    private String shareLinkPassword;
    /**
     * Package-private, unlike the other mode flags, which stay local to onCreate;
     * onSupportNavigateUp reads it after creation.
     */
    boolean shareLinkPreviewMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode flags are checked in a fixed order, offline first, then share link, then
        // workflow. If an intent sets several, the first match wins.
        boolean offlineMode = getIntent().getBooleanExtra("OFFLINE_MODE", false);
        boolean wkfPreviewMode = getIntent().getBooleanExtra(WKF_PREVIEW_MODE_KEY, false);
        shareLinkPreviewMode = getIntent().getBooleanExtra(SHARE_LINK_PREVIEW_MODE_KEY, false);

        if (offlineMode) {
            // The offline file carries its own PreviewInfo, so no PREVIEW_INFO extra is read here;
            // the other branches take it from the intent.
            offlineFile = (OfflineFile) getIntent().getExtras().get("OFFLINE_FILE");
            presenter = new OfflinePreviewContainerPresenterImpl(this, offlineFile);
            previewInfo = offlineFile.getPreviewInfo();
        } else if (shareLinkPreviewMode) {
            previewInfo = (PreviewInfo) getIntent().getExtras().get("PREVIEW_INFO");
            shareLinkKey = getIntent().getStringExtra(SHARE_LINK_KEY);
            shareLinkPassword = getIntent().getStringExtra(SHARE_LINK_PASSWORD_KEY);
            // Share-link previews use the default presenter class, but it is given the link key
            // and password.
            presenter = new PreviewContainerPresenterImpl(this, previewInfo, shareLinkKey, shareLinkPassword);
        } else if (wkfPreviewMode) {
            previewInfo = (PreviewInfo) getIntent().getExtras().get("PREVIEW_INFO");
            presenter = new WorkflowPreviewContainerPresenterImpl(this, previewInfo);
        } else {
            previewInfo = (PreviewInfo) getIntent().getExtras().get("PREVIEW_INFO");
            presenter = new PreviewContainerPresenterImpl(this, previewInfo);
        }

        // previewInfo must be set before these checks and before initPreview, which uses its file
        // name as the toolbar title. The early finish happens after the presenter is built, so
        // onDestroy can still call endPreview on it.
        if (!previewInfo.isPublished() ) {
            Toast.makeText(getApplicationContext(), R.string.nopreview, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (previewInfo.isPublishing()) {
            Toast.makeText(getApplicationContext(), R.string.preview_is_being_published, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // SVGs share the IMAGE layout; initPreview is never passed SVG from here.
        if (previewInfo.isImage() || previewInfo.isSvg()) {
            // initPreview calls setContentView and binds the view fields, so it has to run before
            // any listener below touches them.
            initPreview(PreviewType.IMAGE);
            if (offlineMode) {
                // The offline and default modes build the image presenter the same way; only share
                // links pass the key.
                imagePresenter = new PreviewImagePresenterImpl(this, previewInfo);
            } else if (shareLinkPreviewMode) {
                imagePresenter = new PreviewImagePresenterImpl(this, previewInfo, shareLinkKey);
            } else {
                imagePresenter = new PreviewImagePresenterImpl(this, previewInfo);
            }
            zoomImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the touch reach the image view's own zoom and pan
                    // handling; the tap detector only watches for single taps.
                    tapDetector.onTouchEvent(event);
                    return false;
                }
            });
            refreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getImage(previewInfo.isSvg());
                }
            });
            rotateFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomImageView.getEngine().animateRotation(-90);
                }
            });
            // Only SVG previews get this zoom limit; other images keep the view's default.
            if (previewInfo.isSvg())
                zoomImageView.getEngine().setMaxZoom(10, 0);
            getImage(previewInfo.isSvg());
        } else if (previewInfo.isSdn()) {
            initPreview(PreviewType.SDN);
            if (offlineMode) {
                textPresenter = new PreviewTextPresenterImpl(this, previewInfo);
            } else if (shareLinkPreviewMode) {
                textPresenter = new PreviewTextPresenterImpl(this, previewInfo,shareLinkKey);
            } else {
                textPresenter = new PreviewTextPresenterImpl(this, previewInfo);
            }
            refreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRefreshing(true);
                    textPresenter.getText();
                }
            });
            webTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on the inner view are also fed to the surrounding ZoomLayout's
                    // engine so pinch zoom works over it. Returning false keeps the view's own
                    // scrolling.
                    zoomLayout.getEngine().onTouchEvent(event);
                    tapDetector.onTouchEvent(event);
                    return false;
                }
            });
            // The spinner is shown before the request so it is visible while the text loads;
            // displayText or connectionFailed later switch it off.
            setRefreshing(true);
            textPresenter.getText();
        } else if (previewInfo.isText()) {
            initPreview(PreviewType.TEXT);
            if (offlineMode) {
                textPresenter = new PreviewTextPresenterImpl(this, previewInfo);
            } else if (shareLinkPreviewMode) {
                textPresenter = new PreviewTextPresenterImpl(this, previewInfo,shareLinkKey);
            } else  {
                textPresenter = new PreviewTextPresenterImpl(this, previewInfo);
            }
            refreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRefreshing(true);
                    textPresenter.getText();
                }
            });
            textContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    zoomLayout.getEngine().onTouchEvent(event);
                    tapDetector.onTouchEvent(event);
                    return false;
                }
            });
            setRefreshing(true);
            textPresenter.getText();
        } else {
            initPreview(PreviewType.SCROLLABLE_PAGES);
            if (offlineMode) {
                adapter = new FilePreviewAdapter(this, previewInfo, offlineFile);
            } else if (shareLinkPreviewMode) {
                adapter = new FilePreviewAdapter(this, previewInfo,shareLinkKey);
            } else {
                adapter = new FilePreviewAdapter(this, previewInfo);
            }
            // Pages are laid out top to bottom in one scrolling list.
            manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    zoomLayout.getEngine().onTouchEvent(event);
                    tapDetector.onTouchEvent(event);
                    return false;
                }
            });
            // Runs on every scroll step, so the app bar state and the page label follow the list
            // as it moves.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Show the app bar only while the first page is fully visible
                    if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
                        togglePreviewAppbarVisibility(true);
                    } else {
                        togglePreviewAppbarVisibility(false);
                    }
                    // The label text combines the current page from getPageNumber and the total
                    // count, e.g. page 3 of 10.
                    pageNumberLabel.setText(getString(R.string.page_number, getPageNumber(), adapter.getItemCount()));
                }
            });
        }
        // Queues the first automatic hide of the app bar, which starts out showing.
        autoHideToolbar();
    }

    @Override
    protected void onDestroy() {
        // Ends the preview on the presenter before the activity is torn down. adapter exists only
        // in the paged layout, hence the null check before clearing its cache.
        presenter.endPreview();
        if (adapter != null) {
            adapter.mMemoryCache.evictAll();
        }
        super.onDestroy();
    }

    @Override
    public void displayImage(final PreviewInfo previewInfo, final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewLoaded();
                zoomImageView.setImageBitmap(bitmap);
                // The rotate button appears only once a bitmap has loaded.
                rotateFab.show(true);
            }
        });
    }

    @Override
    public void invalidImage() {
        rotateFab.hide(true);
        progress.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        try {
            // The Close action on this indefinite snackbar finishes the activity. A failure to
            // build the snackbar is only logged, and the loader views stay hidden.
            Snackbar.make(findViewById(R.id.preview_base_lay), "Invalid Image", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Close", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor)).show();
        } catch (Exception e) {
            Log.e("Invalid Image", "SnackBar exception");
        }
    }

    @Override
    public void loadPdf(PreviewInfo previewInfo, byte[] pdfBytes) {
    }

    @Override
    public void setMode(final PreviewInfo.MinimalPdfStatus pdfStatus, int offlineState) {
    }

    @Override
    public void displayText(PreviewInfo previewInfo, final String text, final boolean sdn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewLoaded();
                if (sdn) {
                    // SDN content is rendered as HTML; any other text goes into a plain TextView.
                    // loadData would read '%' and '#' in the HTML as URL escapes.
                    webTextView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                } else {
                    normalTextView.setText(text);
                }
                // Once text is shown there is nothing to retry, so the refresh icon is removed as
                // well as the spinner.
                refreshIcon.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void previewNotAvailable(PreviewInfo previewInfo) {
    }

    @Override
    public void loadPreview(final PreviewInfo previewInfo) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void dismissProgress() {
    }

    @Override
    public void connectionFailed(boolean noInternet) {
        setRefreshing(false);
        try {
            // The snackbar is kept in a field so that setRefreshing(true) can dismiss it when any
            // new load starts.
            snackbar = Snackbar.make(findViewById(R.id.preview_base_lay), (noInternet ? getString(R.string.no_internet_connection) : getString(R.string.failed_to_connect)), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Try Again", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry action shows the spinner again and asks the image presenter to
                    // load the image.
                    setRefreshing(true);
                    imagePresenter.getImage(previewInfo.isSvg());
                }
            }).setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor));
            snackbar.show();
        } catch (Exception e) {
            Log.e("Preview Snackbar", "Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        if (shareLinkPreviewMode) {
            finish();
            startActivity(new Intent(FilePreviewActivity.this, HomeScreenActivity.class));
        } else {
            onBackPressed();
        }
        return true;
    }

    private void initPreview(PreviewType previewType) {
        // Each case inflates its own layout and binds only the views it contains. The paged layout
        // binds no progress or refresh icon, and setRefreshing and viewLoaded rely on those.
        switch (previewType) {
            case IMAGE:
            case SVG:
                setContentView(R.layout.activity_preview_image_svg);
                zoomImageView = findViewById(R.id.zoom_img_view);
                progress = findViewById(R.id.preview_load_progress);
                refreshIcon = findViewById(R.id.preview_refresh_icon);
                rotateFab = findViewById(R.id.rotate_image_fab);
                break;
            case SDN:
                setContentView(R.layout.activity_preview_sdn);
                zoomLayout = findViewById(R.id.zoom_layout);
                webTextView = findViewById(R.id.webTextView);
                progress = findViewById(R.id.preview_load_progress);
                refreshIcon = findViewById(R.id.preview_refresh_icon);
                break;
            case TEXT:
                setContentView(R.layout.activity_preview_text);
                zoomLayout = findViewById(R.id.zoom_layout);
                normalTextView = findViewById(R.id.normalTextView);
                textContainer = findViewById(R.id.preview_text_container);
                progress = findViewById(R.id.preview_load_progress);
                refreshIcon = findViewById(R.id.preview_refresh_icon);
                break;
            case SCROLLABLE_PAGES:
                setContentView(R.layout.activity_preview_scrollable_pages);
                zoomLayout = findViewById(R.id.zoom_layout);
                recyclerView = findViewById(R.id.preview_list);
                pageNumberLabel = findViewById(R.id.tv_page_number_label);
                pageNumberCard = findViewById(R.id.page_number_card);
                break;
            default:
                break;
        }
        // The app bar and toolbar are looked up after the switch, so every layout must contain
        // them.
        appBar = findViewById(R.id.preview_appbar);
        toolbar = findViewById(R.id.preview_toolbar);
        toolbar.setTitle(previewInfo.getFileName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The tap detector is created here, after the layout, so the touch listeners set up in
        // onCreate can use it.
        tapDetector = new GestureDetector(this, new TapListener());
    }

    /**
     * Reacts only to confirmed single taps, so the first tap of a double tap does not toggle the
     * app bar.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            togglePreviewAppbarVisibility(!appBarShowing);
            return super.onSingleTapConfirmed(motionEvent);
        }
    }

    /**
     * Does nothing while an animation runs or when the bar is already in the requested state. Each
     * slide lasts 300 ms.
     */
    private void togglePreviewAppbarVisibility(boolean visible) {
        if (visible) {
            // Example: a tap at 0 ms while the bar is hidden slides it in until about 300 ms. The
            // end listener then queues a hide for about 3300 ms, and the bar is gone by about 3600
            // ms.
            if (!appBarAnimating && !appBarShowing) {
                YoYo.with(Techniques.SlideInDown).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        appBarAnimating = true;
                        // Setting showing at the start, not the end, means a hide request during
                        // the slide-in is refused by the animating flag instead of being lost
                        // after it.
                        appBarShowing = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Each completed slide-in queues its own hide. If the bar was hidden and
                        // shown again, a hide queued earlier can still fire sooner than expected.
                        appBarAnimating = false;
                        // Hide the app bar again after a delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FilePreviewActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FilePreviewActivity.this.togglePreviewAppbarVisibility(false);
                                    }
                                });
                            }
                        }, APPBAR_VISIBILITY_TIME_MILLIS);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).duration(300).playOn(appBar);
            }
        } else {
            if (!appBarAnimating && appBarShowing) {
                YoYo.with(Techniques.SlideOutUp).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        appBarAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        appBarAnimating = false;
                        // Showing becomes false only after the slide-out ends, so a show request
                        // during the animation is ignored and is not queued.
                        appBarShowing = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).duration(300).playOn(appBar);
            }
        }
    }

    private void autoHideToolbar() {
        // Runs once from onCreate; together with appBarShowing starting true, it slides the
        // initial app bar away after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FilePreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FilePreviewActivity.this.togglePreviewAppbarVisibility(false);
                    }
                });
            }
        }, APPBAR_VISIBILITY_TIME_MILLIS);
    }

    private void getImage(boolean isSvg) {
        // Shows the spinner first; displayImage, invalidImage or connectionFailed later clear it.
        setRefreshing(true);
        imagePresenter.getImage(isSvg);
    }

    /**
     * Works out the page to show from the layout manager's visible items. Being at the very top
     * always gives 1, and having the last item fully visible gives the last page. Otherwise the
     * larger of the first fully visible index and the first partly visible index, each plus one,
     * is used.
     */
    public int getPageNumber() {
        if (manager.findFirstCompletelyVisibleItemPosition() == 0)
            pageNumber = 1;
        else if (manager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1)
            pageNumber = adapter.getItemCount();
        else
            pageNumber = Math.max(manager.findFirstCompletelyVisibleItemPosition() + 1, manager.findFirstVisibleItemPosition() + 1);
        return pageNumber;
    }

    /**
     * May be called from any thread, because the change is posted to the UI thread. INVISIBLE
     * keeps the icon's layout space, whereas viewLoaded uses GONE.
     */
    public void setRefreshing(final boolean refresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    // A new load clears a pending connection-error snackbar so it does not stay on
                    // screen while loading.
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    progress.setVisibility(View.VISIBLE);
                    refreshIcon.setVisibility(View.INVISIBLE);
                } else {
                    progress.setVisibility(View.INVISIBLE);
                    refreshIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Called once content is shown. Both the spinner and the refresh icon are removed from the
     * layout, unlike setRefreshing(false), which brings the icon back.
     */
    public void viewLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                refreshIcon.setVisibility(View.GONE);
            }
        });
    }

}
