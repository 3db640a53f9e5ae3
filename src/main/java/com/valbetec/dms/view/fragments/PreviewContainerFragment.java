/*
 * Hosts one file preview and swaps in the child fragment that draws it. onCreate reads a
 * PreviewMode from the arguments and, except in SHARED_FILE mode, builds the matching presenter.
 * onViewCreated then puts a retained child back, asks the presenter to reload, or, for SHARED_FILE
 * and OFFLINE_FILES, passes stored preview info straight to loadPreview. loadPreview picks an
 * image, text, PDF or page-based child by the kind of the info and commits it into the
 * preview_frag_base container. Tap and zoom listeners set from outside are held here and handed on
 * to whichever child is current.
 */
package com.valbetec.dms.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.Constants;
import com.valbetec.dms.R;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.WorkflowFile;
import com.valbetec.dms.presenter.OfflinePreviewContainerPresenterImpl;
import com.valbetec.dms.presenter.PreviewContainerPresenterImpl;
import com.valbetec.dms.presenter.WorkflowPreviewContainerPresenterImpl;
import com.valbetec.dms.presenter.interfaces.PreviewContainerPresenter;
import com.valbetec.dms.view.interfaces.PreviewContainerView;
import com.valbetec.dms.view.misc.TapDetector;
import com.valbetec.dms.view.misc.ZoomEngine;

public class PreviewContainerFragment extends Fragment implements PreviewContainerView {

    /**
     * Argument keys. Each newInstance overload fills only the keys for its mode, and onCreate
     * reads back those same keys for the mode stored under MODE_KEY.
     */
    private static final String MODE_KEY = "ModeKey";
    private static final String PREVIEW_INFO_KEY = "PreviewInfo";
    private static final String FILE_KEY = "File";
    private static final String FILE_TYPE_KEY = "FileType";
    private static final String CONTAINER_ID_KEY = "ContainerId";
    private static final String OFFLINE_FILE_KEY = "OfflineFile";
    private static final String LINK_KEY = "Link";
    private static final String LINK_PASSWORD_KEY = "LinkPassword";
    private static final String WKF_FILE_KEY = "WkfFile";

    private ProgressView baseProgress;
    private IconicsImageView reloadButton;
    private View baseView;
    /**
     * Held so it can be applied to each child's zoom engine once that engine exists, both in
     * onViewCreated and in the lifecycle callback registered in onAttach.
     */
    private ZoomEngine.ZoomListener zoomListener;

    private OfflineFile offlineFile;

    private Constants.FileFolderType type;
    private String containerId;
    private String linkKey;
    private String linkPassword;

    /**
     * The current child. The instance is retained, so this survives view re-creation and lets
     * onViewCreated put the child back instead of loading again.
     */
    private PreviewBaseFragment childFragment;
    /**
     * Stays null in SHARED_FILE mode, where the preview info arrives ready in the arguments.
     */
    private PreviewContainerPresenter basePresenter;

    private PreviewInfo previewInfo;

    private FileFolder fileFolder;

    /**
     * Decides which arguments onCreate reads and which child factory each branch of loadPreview
     * calls.
     */
    private PreviewMode previewMode;
    private TapDetector.TapListener tapListener;
    private WorkflowFile workflowFile;

    public PreviewContainerFragment() {
        // Required empty public constructor
    }
    // newInstance for offline file.
    public static PreviewContainerFragment newInstance(PreviewContainerView.PreviewMode previewMode,
                                                       OfflineFile file) {
        // The offline file carries its own preview info, which onViewCreated loads without any
        // fetch.
        Bundle args = new Bundle();
        args.putSerializable(MODE_KEY, previewMode);
        args.putSerializable(OFFLINE_FILE_KEY, file);
        PreviewContainerFragment fragment = new PreviewContainerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Workflow files: only the mode and the file are stored, so type and containerId stay null in
     * this mode.
     */
    public static PreviewContainerFragment newInstance(PreviewContainerView.PreviewMode previewMode,
                                                       WorkflowFile file) {

        Bundle args = new Bundle();
        args.putSerializable(MODE_KEY, previewMode);
        args.putSerializable(WKF_FILE_KEY, file);
        PreviewContainerFragment fragment = new PreviewContainerFragment();
        fragment.setArguments(args);

        return fragment;
    }


    // newInstance for regular file.
    public static PreviewContainerFragment newInstance(PreviewContainerView.PreviewMode previewMode,
                                                       FileFolder file, Constants.FileFolderType type,
                                                       String containerId) {

        Bundle args = new Bundle();

        args.putSerializable(MODE_KEY, previewMode);
        args.putSerializable(FILE_KEY, file);
        args.putSerializable(FILE_TYPE_KEY, type);
        args.putString(CONTAINER_ID_KEY, containerId);

        PreviewContainerFragment fragment = new PreviewContainerFragment();
        fragment.setArguments(args);

        return fragment;
    }




    // Normal file from a shared folder
    public static PreviewContainerFragment newInstance(PreviewContainerView.PreviewMode previewMode,
                                                       FileFolder file, String link, String password) {
        // The link and password are stored with putSerializable but read with getString in
        // onCreate. A String is Serializable, so both calls see the same value.
        Bundle args = new Bundle();

        args.putSerializable(MODE_KEY, previewMode);
        args.putSerializable(FILE_KEY, file);
        args.putSerializable(LINK_KEY, link);
        args.putSerializable(LINK_PASSWORD_KEY, password);

        PreviewContainerFragment fragment = new PreviewContainerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    // info from a shared link.
    public static PreviewContainerFragment newInstance(PreviewMode mode,
                                                       PreviewInfo previewInfo, String linkKey) {
        // The preview info is already known, so no presenter is created for this mode and
        // onViewCreated loads the info directly.
        Bundle args = new Bundle();

        args.putSerializable(MODE_KEY, mode);
        args.putSerializable(PREVIEW_INFO_KEY, previewInfo);
        args.putString(LINK_KEY, linkKey);

        PreviewContainerFragment fragment = new PreviewContainerFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps previewMode, the presenter and childFragment alive across
        // configuration changes. onViewCreated relies on that to skip a second load.
        setRetainInstance(true);
        // The mode must be present: a missing key gives null, and switching on a null enum throws
        // a NullPointerException.
        previewMode = (PreviewMode) getArguments().get(MODE_KEY);

        switch (previewMode){
            case NORMAL_FILES:
                fileFolder = (FileFolder) getArguments().getSerializable(FILE_KEY);
                type = (Constants.FileFolderType) getArguments().getSerializable(FILE_TYPE_KEY);
                containerId = getArguments().getString(CONTAINER_ID_KEY);

                // Same presenter class as SHARED_FOLDER_FILES, but built with the file type
                // instead of link credentials.
                basePresenter = new PreviewContainerPresenterImpl(this, fileFolder, type);
                break;
            case OFFLINE_FILES:
                offlineFile = (OfflineFile) getArguments().get(OFFLINE_FILE_KEY);
                basePresenter = new OfflinePreviewContainerPresenterImpl(this, offlineFile);
                break;
            case SHARED_FILE:
                // No presenter is built here, so basePresenter stays null in this mode.
                previewInfo = (PreviewInfo) getArguments().get(PREVIEW_INFO_KEY);
                linkKey = getArguments().getString(LINK_KEY);
                break;
            case SHARED_FOLDER_FILES:
                fileFolder = (FileFolder) getArguments().getSerializable(FILE_KEY);
                linkKey = getArguments().getString(LINK_KEY);
                linkPassword = getArguments().getString(LINK_PASSWORD_KEY);
                basePresenter = new PreviewContainerPresenterImpl(this, fileFolder, linkKey, linkPassword);
                break;

            case WORKFLOW_FILES:
                workflowFile = (WorkflowFile) getArguments().get(WKF_FILE_KEY);
                basePresenter = new WorkflowPreviewContainerPresenterImpl(this, workflowFile);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A child's zoom engine comes with the child's view, so the zoom listener is applied once
        // that view exists. Each attach brings a new child manager, so it is registered here.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // Only the current child is wired. A view created for a child that has since been
                // replaced is ignored, and the engine check skips children such as
                // PreviewNotAvailableFragment that have no engine.
                if (zoomListener != null && f == getChildFragment() && getZoomEngine() != null) {
                    getZoomEngine().setZoomListener(zoomListener);
                }
            }
        }, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before any load starts, since loadPreview and connectionFailed post their
        // work to this view.
        baseView = view;
        baseProgress = baseView.findViewById(R.id.preview_fetching_progress);
        reloadButton = baseView.findViewById(R.id.preview_reload_icon);

        // A retained child survives view re-creation, so it is committed again into the new layout
        // rather than fetched again.
        if(getChildFragment() != null){
            transactChildFragment(getChildFragment());
        } else {
            switch (previewMode){
                // This case has no statements and falls through, so NORMAL_FILES reloads through
                // its presenter like the two modes below.
                case NORMAL_FILES:

                case WORKFLOW_FILES:
                case SHARED_FOLDER_FILES:
                    basePresenter.reload();
                    break;
                case SHARED_FILE:
                    // Nothing is fetched in these two modes, so the progress indicator is hidden
                    // before the stored info is shown.
                    dismissProgress();
                    loadPreview(previewInfo);
                    break;
                case OFFLINE_FILES:
                    dismissProgress();
                    loadPreview(offlineFile.getPreviewInfo());
                    break;
            }
        }


        // Applied now if a child with a zoom engine already exists; later children get it when
        // their views are created.
        if(zoomListener != null && getZoomEngine() != null){
            getZoomEngine().setZoomListener(zoomListener);
        }
        // The reload icon is the retry path that connectionFailed reveals. A tap asks the
        // presenter to fetch again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                basePresenter.reload();
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is null in SHARED_FILE mode, hence the check.
        if(basePresenter != null){
            basePresenter.destroy();
        }
    }

    @Override
    public void connectionFailed(boolean noInternet) {
       // Posted to the view, so this may be called from any thread. It swaps the spinner for the
       // reload icon, and the noInternet flag is not used.
       baseView.post(new Runnable() {
           @Override
           public void run() {
               baseProgress.setVisibility(View.INVISIBLE);
               reloadButton.setVisibility(View.VISIBLE);
           }
       });
    }

    @Override
    public void previewNotAvailable(PreviewInfo previewInfo) {
        // The info is not used. The child only shows a fixed layout and has no zoom engine.
        transactChildFragment(new PreviewNotAvailableFragment());
    }

    @Override
    public void loadPreview(final PreviewInfo previewInfo) {
        // The kinds are tested in order, so an info flagged both image and PDF gets the image
        // child, and an info matching none of the four flags falls to the page-based viewer. Every
        // branch posts to baseView, so the view must exist, and the child swap runs later on the
        // main thread.
        if(previewInfo.isImage() || previewInfo.isSvg()){
            baseView.post(new Runnable() {
                @Override
                public void run() {
                    PreviewImageFragment previewImageFragment = null;

                    switch (previewMode){
                        case NORMAL_FILES:
                            previewImageFragment = PreviewImageFragment.newInstance(previewInfo);
                            break;

                        case WORKFLOW_FILES:
                            // The info object is changed in place before it goes into the child's
                            // arguments, so in workflow mode the child sees file type SHARE.
                            previewInfo.setFileType("SHARE");
                            previewImageFragment = PreviewImageFragment.newInstance(previewInfo);
                            break;

                        case SHARED_FILE:
                        case SHARED_FOLDER_FILES:
                            // Both shared modes pass only the link key. In SHARED_FOLDER_FILES the
                            // stored password is not forwarded to the child.
                            previewImageFragment = PreviewImageFragment.newInstance(previewInfo,
                                    linkKey);
                            break;

                        case OFFLINE_FILES:
                            previewImageFragment = PreviewImageFragment.newInstance(previewInfo,
                                    offlineFile);
                            break;

                    }


                    transactChildFragment(previewImageFragment);

                }
            });
        } else if (previewInfo.isText() || previewInfo.isSdn()){
            baseView.post(new Runnable() {
                @Override
                public void run() {
                    PreviewTextFragment previewTextFragment = null;

                    switch (previewMode){
                        case NORMAL_FILES:
                            previewTextFragment = PreviewTextFragment.newInstance(previewInfo);
                            break;

                        case WORKFLOW_FILES:
                            previewInfo.setFileType("SHARE");
                            previewTextFragment = PreviewTextFragment.newInstance(previewInfo);
                            break;

                        case SHARED_FILE:
                        case SHARED_FOLDER_FILES:
                            previewTextFragment = PreviewTextFragment.newInstance(previewInfo,
                                    linkKey);
                            break;

                        case OFFLINE_FILES:
                            previewTextFragment = PreviewTextFragment.newInstance(previewInfo,
                                    offlineFile);
                            break;

                    }

                    transactChildFragment(previewTextFragment);


                }
            });
        } else if(previewInfo.isPdf()){
            baseView.post(new Runnable() {
                @Override
                public void run() {
                    PreviewPdfFragment pdfFragment = null;

                    switch (previewMode){
                        case NORMAL_FILES:
                            pdfFragment = PreviewPdfFragment.newInstance(previewInfo, type,
                                    containerId);
                            break;

                        case WORKFLOW_FILES:
                            previewInfo.setFileType("SHARE");
                            // type and containerId are assigned only in NORMAL_FILES mode, so in
                            // WORKFLOW_FILES this call receives null for both.
                            pdfFragment = PreviewPdfFragment.newInstance(previewInfo, type,
                                    containerId);
                            break;
                        case SHARED_FILE:
                        case SHARED_FOLDER_FILES:
                            pdfFragment = PreviewPdfFragment.newInstance(previewInfo,
                                    linkKey);
                            break;

                        case OFFLINE_FILES:
                            pdfFragment = PreviewPdfFragment.newInstance(previewInfo,
                                    offlineFile);
                            break;

                    }

                    transactChildFragment(pdfFragment);
                }
            });
        } else {
            baseView.post(new Runnable() {
                @Override
                public void run() {
                    PreviewPagesFragment pageFragment = null;

                    switch (previewMode){
                        case NORMAL_FILES:
                            pageFragment = PreviewPagesFragment.newInstance(previewInfo);
                            break;

                        case WORKFLOW_FILES:
                            previewInfo.setFileType("SHARE");
                            pageFragment = PreviewPagesFragment.newInstance(previewInfo);
                            break;

                        case SHARED_FILE:
                        case SHARED_FOLDER_FILES:
                            pageFragment = PreviewPagesFragment.newInstance(previewInfo,
                                    linkKey);
                            break;

                        case OFFLINE_FILES:
                            pageFragment = PreviewPagesFragment.newInstance(previewInfo,
                                    offlineFile);
                            break;

                    }

                    transactChildFragment(pageFragment);

                }
            });
        }
    }

    @Override
    public void showProgress() {
        // Unlike connectionFailed, this is not posted, so it has to be called on the main thread
        // like any direct view change.
        reloadButton.setVisibility(View.INVISIBLE);
        baseProgress.setVisibility(View.VISIBLE);
        baseProgress.start();
    }

    @Override
    public void dismissProgress() {
        baseProgress.setVisibility(View.INVISIBLE);
    }

    private PreviewBaseFragment getChildFragment() {
        return childFragment;
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after the host's state is saved, but
     * such a change is not restored. The commit runs asynchronously, while the field is updated at
     * once, so getZoomEngine and setTapListener already target the new child.
     */
    private void transactChildFragment(PreviewBaseFragment previewBaseFragment){
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.preview_frag_base, previewBaseFragment)
                .commitAllowingStateLoss();
        setChildFragment(previewBaseFragment);
    }

    private void setChildFragment(PreviewBaseFragment previewBaseFragment) {
        this.childFragment = previewBaseFragment;
        // Forwards the current tap listener, which is still null if setTapListener has not been
        // called yet.
        childFragment.setTapListener(tapListener);
    }

    /**
     * Returns null when no child exists yet, or when the child has no engine or has not built its
     * view. Callers must check.
     */
    public ZoomEngine getZoomEngine(){
        if(getChildFragment() != null){
            return getChildFragment().getZoomEngine();
        }
        else
            return null;
    }

    /**
     * Stored for later children and also passed at once to the current one, so it does not matter
     * whether this call comes before or after a child is created.
     */
    public void setTapListener(TapDetector.TapListener tapListener) {
        this.tapListener = tapListener;

        if(childFragment != null){
            childFragment.setTapListener(tapListener);
        }
    }

    /**
     * Kept for every child whose view is created from then on.
     */
    public void setZoomListenerWhenCreated(ZoomEngine.ZoomListener zoomListener) {
        // Only stores the listener. It reaches a child in onViewCreated or when the next child
        // view is created, not through this call.
        this.zoomListener = zoomListener;
    }
}
