/*
 * Shows a document's preview pages in a RecyclerView, one row per page, and fetches each page
 * bitmap through a presenter. Loaded pages are kept in a memory cache keyed by page index. Binding
 * a row either shows the cached bitmap, asks the presenter for the page, or shows a retry icon for
 * a page marked as failed. The presenter answers through loadPage or loadingPageFailed, which
 * update the cache and the failure flags and then post a row refresh to the main thread, so the
 * next bind reads the new state.
 */
package com.valbetec.dms.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.LruCache;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.R;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.presenter.OfflinePreviewPagesPresenterImpl;
import com.valbetec.dms.presenter.PreviewPagesPresenterImpl;
import com.valbetec.dms.presenter.interfaces.PreviewPagesPresenter;
import com.valbetec.dms.view.interfaces.PreviewPagesView;

import java.util.Arrays;

/**
 * Adapter for preview page.
 */
public class FilePreviewAdapter extends RecyclerView.Adapter<FilePreviewAdapter.PreviewPageHolder> implements PreviewPagesView {


    private Context context;
    private PreviewInfo previewInfo;
    private PreviewPagesPresenter presenter;
    /**
     * Page count, read once from the preview info; it sizes failedItems and is the item count, so
     * the number of rows is fixed after construction.
     */
    private int numOfPages;
    /**
     * Page bitmaps keyed by the page index as a decimal string, sized in kilobytes.
     */
    public LruCache<String, Bitmap> mMemoryCache;
    /**
     * One flag per page, indexed by adapter position; true means the last fetch of that page
     * failed.
     */
    private boolean[] failedItems;
    // whether failed pages are retried automatically when bound;
    // set after a page loads and cleared after a page fails
    private boolean tryReloading = false;

    /**
     * numOfPages must be set before failedItems is sized, because the array length comes from
     * getItemCount. The other constructors run this setup and then replace the presenter created
     * here.
     */
    public FilePreviewAdapter(Context context, PreviewInfo previewInfo) {
        this.context = context;
        this.previewInfo = previewInfo;
        numOfPages = previewInfo.getTotalPages();
        failedItems = new boolean[getItemCount()];
        Arrays.fill(failedItems, false);
        initCache();
        presenter = new PreviewPagesPresenterImpl(this, previewInfo);
    }

    public FilePreviewAdapter(Context context, PreviewInfo previewInfo, OfflineFile offlineFile) {
        this(context, previewInfo);
        // Pages are then served from the offline file instead of through the presenter made by the
        // base constructor.
        presenter = new OfflinePreviewPagesPresenterImpl(this, previewInfo, offlineFile);
    }

    public FilePreviewAdapter(Context context, PreviewInfo previewInfo, String projectId) {
        this(context, previewInfo);
        presenter = new PreviewPagesPresenterImpl(this, previewInfo, projectId);
    }

    @Override
    public PreviewPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewPageHolder(LayoutInflater
                .from(parent.getContext()).inflate(R.layout.list_item_preview_page, parent, false));

    }

    @Override
    public void onBindViewHolder(final PreviewPageHolder holder, final int position) {
        if (failedItems[position]) {        //if failed we have to show try again layout
            // cleared first, so a recycled holder does not show another page's bitmap
            holder.setPreviewImage(null);
            holder.loadingFailed();
            // The click handler reads the holder's current adapter position at click time, so it
            // still targets the right page if rows have moved since binding.
            holder.refreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    failedItems[holder.getAdapterPosition()] = false;
                    holder.refreshing();
                    presenter.getPage(holder.getAdapterPosition());
                }
            });
            // Once a page has loaded successfully, failed items are retried automatically
            if (tryReloading) {
                failedItems[holder.getAdapterPosition()] = false;
                holder.refreshing();
                presenter.getPage(holder.getAdapterPosition());
            }
        } else {
            loadBitmap(position, holder);
        }
    }

    private void initCache() {
        // Use a third of the max VM memory (in kilobytes) for the cache.
        final int cacheSize = (int) ((Runtime.getRuntime().maxMemory()
                / 1024) / 3);

        // Example: a 192 MB heap limit gives 196608 KB, a third of which is 65536 KB; once the
        // summed entry sizes pass that, the least recently used pages are evicted and later binds
        // fetch them again.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {

                // Reported in kilobytes to match the cache size unit; a 1000x1400 ARGB_8888 page
                // is 5,600,000 bytes, counted as 5468.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Shows the cached bitmap for the page at once, or leaves the row in its loading state and
     * asks the presenter, whose answer arrives later through loadPage or loadingPageFailed.
     */
    private void loadBitmap(int position, PreviewPageHolder holder) {
        String imageKey = String.valueOf(position);

        // The image is cleared before the cache lookup so a recycled holder never shows another
        // page's bitmap. A null image also shows the progress bar and the minimum height, and
        // hides the retry icon.
        holder.setPreviewImage(null);
        final Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            holder.setPreviewImage(bitmap);
        } else {
            presenter.getPage(position);
        }
    }

    /**
     * An existing entry for the key is kept rather than replaced, so the first bitmap stored for a
     * page stays until it is evicted.
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return numOfPages;
    }

    @Override
    public void loadPage(final int pageNum, final Bitmap bitmap) {
        tryReloading = true;
        failedItems[pageNum] = false;
        addBitmapToMemoryCache(String.valueOf(pageNum), bitmap);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(pageNum);
            }
        });
    }

    @Override
    public void loadingPageFailed(final int pageNum) {
        tryReloading = false;
        failedItems[pageNum] = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(pageNum);
            }
        });
    }

    /**
     * Recycles every cached page bitmap for indices 0 to count-1; the entries are not removed, so
     * a later bind would get a recycled bitmap from the cache.
     */
    public void destroyCache() {
        for (int i = 0; i < getItemCount(); i++) {
            Bitmap image = getBitmapFromMemCache(String.valueOf(i));
            if ((image != null) && (!image.isRecycled())) {
                image.recycle();
            }
        }
    }

    /**
     * Row views for one page: an image, a progress spinner and a retry icon over a base layout
     * whose minimum height reserves space while no image is shown.
     */
    class PreviewPageHolder extends RecyclerView.ViewHolder {

        ImageView previewImageView;
        RelativeLayout baseLay;
        ProgressView progress;
        IconicsImageView refreshIcon;

        PreviewPageHolder(View itemView) {
            super(itemView);
            baseLay = itemView.findViewById(R.id.preview_item_base_lay);
            previewImageView = itemView.findViewById(R.id.iv_preview_page);
            progress = itemView.findViewById(R.id.preview_load_progress);
            refreshIcon = itemView.findViewById(R.id.preview_page_refresh_icon);
        }

        /**
         * A null bitmap puts the row in its loading state; a non-null one shows the page and hides
         * both the spinner and the retry icon.
         */
        void setPreviewImage(Bitmap bitmap) {
            previewImageView.setImageBitmap(bitmap);
            if (bitmap != null) {
                baseLay.setMinimumHeight(0); //set min height to 0 so it resizes to image height
                dismissProgress();
                refreshIcon.setVisibility(View.INVISIBLE);
            } else {
                progress.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.INVISIBLE);
                baseLay.setMinimumHeight((int) context.getResources().getDimension(R.dimen.preview_page_min_height));
            }
        }

        void dismissProgress() {
            progress.setVisibility(View.INVISIBLE);
        }

        void loadingFailed() {
            dismissProgress();
            refreshIcon.setVisibility(View.VISIBLE);
        }

        void refreshing() {
            refreshIcon.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
        }
    }
}
