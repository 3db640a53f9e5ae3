/*
 * Lists the uploads held by the UploadManager singleton. Adapter, layout manager and swipe
 * handling are set up only when uploads exist at creation; otherwise the no-uploads label stays
 * visible. Swiping an upload removes its task from the manager, and leaving the screen removes
 * completed tasks.
 */
package com.valbetec.dms.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.dms.R;
import com.valbetec.dms.model.upload.UploadManager;
import com.valbetec.dms.view.adapters.UploadsListAdapter;
import com.valbetec.dms.view.misc.ViewHelper;

public class UploadsActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView uploadList;
    private RecyclerView.LayoutManager manager;
    private TextView noUploadLabel;

    private UploadsListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploads);
        initViews();

        // The count is checked only once here, so uploads added while the screen is open do not
        // replace the empty label.
        if (UploadManager.getInstance().getUploadCount() > 0) {
            noUploadLabel.setVisibility(View.GONE);
            adapter = new UploadsListAdapter(this);
            manager = new LinearLayoutManager(this);
            uploadList.setLayoutManager(manager);
            uploadList.setAdapter(adapter);
            // Drag is disabled (0), and only left and right swipes are allowed.
            ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0,
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                      RecyclerView.ViewHolder target) {
                    // Do nothing
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                    // The adapter position indexes the task in UploadManager, and a full refresh
                    // follows because the manager's list has changed.
                    UploadManager.getInstance().clearTask(viewHolder.getAdapterPosition());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public int getSwipeDirs(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {

                    // Only finished uploads can be swiped away
                    if (((UploadsListAdapter.UploadsViewHolder)viewHolder).completedOrFailed)
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    else
                        return 0;
                }
            };
            new ItemTouchHelper(callback).attachToRecyclerView(uploadList);
        }
        ViewHelper.setTaskBarColored(this);
    }

    private void initViews () {
        uploadList = findViewById(R.id.uploads_list);
        noUploadLabel = findViewById(R.id.label_no_uploads);
        toolbar = findViewById(R.id.uploads_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onDestroy() {

        // Completed tasks are removed from the shared manager when the screen closes, so they are
        // gone the next time it opens.
        UploadManager.getInstance().clearCompletedTasks();

        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the Back button.
        onBackPressed();
        return true;
    }
}
