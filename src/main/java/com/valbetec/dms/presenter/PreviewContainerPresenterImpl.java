package com.valbetec.dms.presenter;

import com.valbetec.dms.Constants;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.model.PreviewModelImpl;
import com.valbetec.dms.model.interfaces.PreviewModel;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.interfaces.PreviewContainerPresenter;
import com.valbetec.dms.view.interfaces.PreviewContainerView;

public class PreviewContainerPresenterImpl implements PreviewContainerPresenter {
    private PreviewContainerView view;
    private PreviewInfo previewInfo;
    private FileFolder previewFile;
    private Constants.FileFolderType type;
    private boolean shareLinkMode = false;
    private String linkKey;
    private String linkPassword;
    private PreviewModel model;

    /**
     * Every other constructor chains here, so the view and model are always set before
     * mode-specific fields.
     */
    protected PreviewContainerPresenterImpl(PreviewContainerView view) {
        this.view = view;
        setModel(PreviewModelImpl.getInstance());
    }

    /**
     * With only preview info, previewFile and type remain null; reload reads both from the info.
     */
    public PreviewContainerPresenterImpl(PreviewContainerView view, PreviewInfo previewInfo){
        this(view);
        this.previewInfo = previewInfo;
    }

    public PreviewContainerPresenterImpl(PreviewContainerView view, FileFolder previewFile, Constants.FileFolderType type) {
        this(view);
        this.previewFile = previewFile;
        this.type = type;
    }

    /**
     * Share-link mode. type stays null, because the file type is never taken from it in this mode,
     * and reload takes the file id from previewInfo.
     */
    public PreviewContainerPresenterImpl(PreviewContainerView view, PreviewInfo previewInfo, String linkKey, String linkPassword) {
        this(view);
        previewFile = null;
        type = null;
        this.linkKey = linkKey;
        this.linkPassword = linkPassword;
        this.previewInfo = previewInfo;
        shareLinkMode = true;
    }

    public PreviewContainerPresenterImpl(PreviewContainerView view, FileFolder previewFile, String linkKey, String linkPassword) {
        this(view);
        type = null;
        this.linkKey = linkKey;
        this.linkPassword = linkPassword;
        this.previewFile = previewFile;
        shareLinkMode = true;
    }

    @Override
    public void reload() {
        // Progress is dismissed on both success and failure.
        getView().showProgress();
        // The constructors taking preview info leave previewFile and type unset; the file id and
        // type then come from that info.
        final String fileId = previewFile != null ? previewFile.getId() : previewInfo.getFileId();
        final String fileType = previewFile != null ? PreviewInfo.parsePreviewFileType(type) : previewInfo.getFileType();
        PreviewListener listener = new PreviewListener() {
            @Override
            public void onSuccess(PreviewInfo result) {
                getView().dismissProgress();

                // The file type is overwritten only outside share-link mode.
                if (!shareLinkMode) {
                    result.setFileType(fileType);
                }

                // Only published previews replace the stored info and are shown. Unpublished ones
                // go to previewNotAvailable, and the stored info is kept.
                if(result.isPublished()){
                    setPreviewInfo(result);
                    getView().loadPreview(result);
                }else{
                    getView().previewNotAvailable(result);
                }
            }

            @Override
            public void onFailure(String error) {
                getView().dismissProgress();
                // true means no network. Any other error text is passed as false. A null error
                // would throw here.
                getView().connectionFailed(error.equals("No Internet!"));
            }
        };

        // Share links are fetched with key and password. Otherwise the request is keyed by file id
        // and file type.
        if (shareLinkMode) {
            getModel().fetchSharedFilePreviewInfo(fileId, linkKey, linkPassword, listener);
        } else {
            getModel().fetchPreviewInfo(fileId, fileType, listener);
        }
    }

    @Override
    public void endPreview() {

    }

    @Override
    public void destroy() {
        // Clears the model's preview cache when this presenter is destroyed.
        getModel().clearPreviewCache();
    }

    public PreviewContainerView getView() {
        return view;
    }

    public PreviewModel getModel() {
        return model;
    }

    protected void setModel(PreviewModel model) {
        this.model = model;
    }

    public PreviewInfo getPreviewInfo() {
        return previewInfo;
    }

    public void setPreviewInfo(PreviewInfo previewInfo) {
        this.previewInfo = previewInfo;
    }

}
