/*
 * Shows a document preview as a vertically scrolling list of pages inside a zoom container, with a
 * label giving the current page out of the total. The newInstance factories store the preview
 * info, and optionally a link key or an offline file, as fragment arguments under the base class
 * keys. onViewCreated looks up the views, builds the adapter from those arguments and wires the
 * list. Touches on the list go both to the zoom engine and to a tap detector built from the base
 * class's tap detector. Scrolling toggles the toolbar through the tap listener and refreshes the
 * label from getPageNumber, which remembers its last positive result in pageNumber.
 */
package com.valbetec.dms.view.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.dms.R;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.view.CustomViews.ZoomLayout;
import com.valbetec.dms.view.adapters.FilePreviewAdapter;
import com.valbetec.dms.view.misc.ZoomEngine;

public class PreviewPagesFragment extends PreviewBaseFragment {

    private ZoomLayout zoomLayout;
    private RecyclerView recyclerView;
    private TextView pageNumberLabel;
    private CardView pageNumberCard;

    private LinearLayoutManager manager;
    private FilePreviewAdapter adapter;
    private GestureDetector tapGestureDetector;
    /**
     * Last 1-based page that getPageNumber computed; kept so the label can reuse it when no usable
     * position is found.
     */
    private int pageNumber;


    public static PreviewPagesFragment newInstance(PreviewInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PREVIEW_INFO_KEY, info);
        PreviewPagesFragment fragment = new PreviewPagesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Variant carrying a link key, which onViewCreated uses only when no offline file is set.
     */
    public static PreviewPagesFragment newInstance(PreviewInfo info, String linkKey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PREVIEW_INFO_KEY, info);
        bundle.putString(LINK_KEY, linkKey);
        PreviewPagesFragment fragment = new PreviewPagesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Variant carrying an offline file, which takes precedence over any link key in onViewCreated.
     */
    public static PreviewPagesFragment newInstance(PreviewInfo info, OfflineFile file) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PREVIEW_INFO_KEY, info);
        bundle.putSerializable(OFFLINE_FILE_KEY, file);
        PreviewPagesFragment fragment = new PreviewPagesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so pageNumber, across activity recreation, while the views and
        // adapter are rebuilt in onViewCreated.
        this.setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_scrollable_pages, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        // Each view gets its own adapter: onDestroyView recycles the adapter's pages, and the
        // adapter holds the context of the activity it was made in. An offline file takes
        // precedence over a link key, and a link key over a plain preview.
        if (getOfflineFile() != null)
            adapter = new FilePreviewAdapter(getContext(), getPreviewInfo(), getOfflineFile());
        else if (getLinkKey() != null)
            adapter = new FilePreviewAdapter(getContext(), getPreviewInfo(), getLinkKey());
        else
            adapter = new FilePreviewAdapter(getContext(), getPreviewInfo());
        // getPageNumber relies on this manager's visible-position queries, so it must be the
        // manager attached to the list.
        manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls while the
        // zoom engine and the tap detector see the same event stream.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                zoomLayout.getEngine().onTouchEvent(event);
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // The first label takes its total from the preview info, while later updates in onScrolled
        // use the adapter's item count.
        pageNumberLabel.setText(getString(R.string.page_number, getPageNumber(),
                getPreviewInfo().getTotalPages()));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The toolbar is shown only while the first page is completely visible and hidden
                // as soon as it is not.
                if (getTapListener() != null) {
                    if (manager.findFirstCompletelyVisibleItemPosition() == 0)
                        getTapListener().toolbarVisibility(true);
                    else
                        getTapListener().toolbarVisibility(false);
                }
                pageNumberLabel.setText(getString(R.string.page_number, getPageNumber(),
                        adapter.getItemCount()));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter exists only once onViewCreated has run, so this check covers a view
        // destroyed before setup finished.
        if (adapter != null)
            adapter.destroyCache();
    }

    @Override
    ZoomEngine getZoomEngine() {
        // Returns null until initViews has found the zoom layout.
        if (zoomLayout != null) {
            return zoomLayout.getEngine();
        }
        return null;
    }

    // Falls back to the last known page when no valid position is available
    private int getPageNumber() {
        // Example with 10 items: first completely visible position 0 gives 1; last completely
        // visible 9 gives 10; otherwise, with first completely visible 3 and first visible 2, it
        // gives max(4, 3) = 4. When no item is completely visible, the first query returns -1, so
        // the first partly visible page is used instead.
        int visiblePage = 1;
        if (manager.findFirstCompletelyVisibleItemPosition() == 0)
            visiblePage = 1;
        else if (manager.findLastCompletelyVisibleItemPosition() == (adapter.getItemCount() - 1))
            visiblePage = adapter.getItemCount();
        else
            visiblePage = Math.max((manager.findFirstCompletelyVisibleItemPosition() + 1),
                    manager.findFirstVisibleItemPosition() + 1);
        // An empty adapter makes the second test compare -1 with -1 and yield 0, which is not
        // stored, so the previous pageNumber is returned.
        if (visiblePage > 0)
            pageNumber = visiblePage;
        return pageNumber;
    }

    private void initViews() {
        zoomLayout = getBaseView().findViewById(R.id.zoom_layout);
        recyclerView = getBaseView().findViewById(R.id.preview_list);
        pageNumberLabel = getBaseView().findViewById(R.id.tv_page_number_label);
        pageNumberCard = getBaseView().findViewById(R.id.page_number_card);
        // The detector must exist before the touch listener runs; onViewCreated calls this before
        // attaching that listener.
        tapGestureDetector = new GestureDetector(getContext(), getTapDetector());
    }
}
