/*
 * Callbacks for the screen hosting previews: open one file or a list at a position, add more
 * files, or close with an error.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewInfo;

import java.util.List;

public interface PreviewHostView extends BaseView {
    void closePreview(String error);

    void initiatePreview(PreviewInfo previewInfo);

    void initiatePreview(List<FileFolder> files, int position);

    void loadMore(List<FileFolder> files, boolean prepend);
}
