/*
 * Base for preview fragments that reads the preview settings (preview info, link key, offline
 * file, file type and container id) from the argument bundle in onCreate and gives subclasses
 * getters for them. The instance is retained across configuration changes, and the root view is
 * recorded in onViewCreated. A tap listener set by callers is forwarded to one TapDetector, and
 * each subclass supplies its own ZoomEngine.
 */
package com.valbetec.dms.view.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valbetec.dms.Constants.FileFolderType;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.view.misc.TapDetector;
import com.valbetec.dms.view.misc.ZoomEngine;

public abstract class PreviewBaseFragment extends Fragment {

    private PreviewInfo previewInfo;
    private View baseView;
    private String containerId;
    /**
     * Bundle keys, protected so subclass factory methods can fill the arguments that onCreate
     * reads.
     */
    protected static final String LINK_KEY = "linkKey";
    protected static final String FILE_TYPE_KEY = "FileTypeKey";
    protected static final String OFFLINE_FILE_KEY = "OfflineFileKey";
    protected static final String CONTAINER_ID_KEY = "ContainerIdKey";
    protected static final String PREVIEW_INFO_KEY = "PreviewInfoKey";
    private FileFolderType fileType;
    private OfflineFile offlineFile;
    private String linkKey;
    private TapDetector.TapListener tapListener;


    /**
     * Created along with the fragment, so a listener passed to setTapListener reaches it at once.
     */
    private TapDetector tapDetector = new TapDetector();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        // Without arguments, every setting stays null.
        if (getArguments() != null) {
            // A missing key yields null, and a key holding a value of another type makes the cast
            // throw ClassCastException.
            previewInfo = (PreviewInfo) getArguments().get(PREVIEW_INFO_KEY);
            linkKey = getArguments().getString(LINK_KEY);
            offlineFile = (OfflineFile) getArguments().get(OFFLINE_FILE_KEY);
            fileType = (FileFolderType) getArguments().get(FILE_TYPE_KEY);
            containerId = getArguments().getString(CONTAINER_ID_KEY);

        }

    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getBaseView returns null until this has run.
        setBaseView(view);
    }


    public FileFolderType getFileType() {
        return fileType;
    }

    protected OfflineFile getOfflineFile() {
        return offlineFile;
    }
    protected String getLinkKey() {
        return linkKey;
    }

    public String getContainerId() {
        return containerId;
    }

    public TapDetector.TapListener getTapListener() {
        return tapListener;
    }

    /**
     * The listener is also kept in a field, so getTapListener returns it.
     */
    public void setTapListener(TapDetector.TapListener tapListener) {
        this.tapListener = tapListener;
        if (tapDetector != null) {
            tapDetector.setTapListener(tapListener);
        }
    }
    protected TapDetector getTapDetector() {
        return tapDetector;
    }

    abstract ZoomEngine getZoomEngine();

    protected PreviewInfo getPreviewInfo() {
        return previewInfo;
    }

    protected View getBaseView() {
        return baseView;
    }

    private void setBaseView(final View baseView) {
        this.baseView = baseView;
    }
}
