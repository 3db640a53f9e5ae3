/*
 * Adds file and folder specifics to the generic listing callbacks: back navigation, preview
 * opening, a last-refreshed timestamp and scrolling to an index.
 */
package com.valbetec.dms.view.interfaces;

import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.pojos.PreviewInfo;

import java.util.Date;
import java.util.List;

public interface FileFolderListingView<T> extends ListingView<T> {
    /**
     * States passed to previewNotAvailable for a file whose preview cannot be opened.
     */
    enum PreviewAvailability {
        PUBLISHED, BEING_PUBLISHED, NOT_PUBLISHED
    }

    boolean onBackPress();

    void openPreview(PreviewInfo previewInfo, FileFolder fileFolder, String folderId);

    void previewNotAvailable(FileFolder fileFolder, PreviewAvailability previewAvailability);

    void setLastRefreshedTime(java.util.Date lastRefreshedTime);

    Date getLastRefreshedTime();

    void updateLastRefreshedTime();

    void showLastRefreshedTime();

    List<T> getList();

    void scrollToPos(int index);

    /**
     * Standalone callback for toggling the new-folder button; it does not extend the listing
     * contract.
     */
    interface ShareSpaceView {
        void showOnlyNewFolderButton(boolean showOnlyNewFolder);
    }
}
