/*
 * Lists the files kept for offline use together with the OfflineManager's live tasks, showing a
 * spinner while the list loads and a label when there is nothing to show. onCreate registers this
 * activity with the OfflineManager singleton as its change listener and starts the first fetch
 * through onListChanged, and onDestroy unregisters it. Each reported change restarts the fetch,
 * whose result arrives in onListFetched and is applied to the adapter on the UI thread, while
 * onListDataChanged only redraws the rows.
 */
package com.valbetec.dms.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.ProgressView;
import com.valbetec.dms.R;
import com.valbetec.dms.model.offline.OfflineFile;
import com.valbetec.dms.model.offline.OfflineManager;
import com.valbetec.dms.view.adapters.OfflineAdapter;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class OfflineActivity extends BaseActivity implements OfflineManager.OfflineListListener, OfflineManager.OfflineFilesChangeListener {
    private RecyclerView offlineList;
    private TextView noOfflineFilesLabel;
    private ProgressView progressView;
    private Toolbar toolbar;
    private LinearLayoutManager manager;
    private OfflineAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        ViewHelper.setTaskBarColored(this);
        initViews();
        OfflineManager.getInstance().setChangeListener(this);
        // The first load goes through the change handler, so the initial display and later changes
        // take the same path.
        onListChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the setChangeListener call from onCreate before the views go away.
        OfflineManager.getInstance().removeChangeListener();
        super.onDestroy();
    }

    @Override
    public void onListFetched(final List<OfflineFile> files) {
        // The result may arrive off the main thread, so every view change is moved onto it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter update is posted to the list's queue and so runs after this block,
                // after the spinner and label below have already changed.
                offlineList.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setFiles(files);
                        // A copy, so the rows change with this notify only, not when a task
                        // ends on its own thread.
                        adapter.setTasks(new ArrayList<>(OfflineManager.getInstance().getLiveTasks()));
                        adapter.notifyDataSetChanged();
                    }
                });
                progressView.setVisibility(View.GONE);
                // The empty label stays hidden while any live task exists, even with no files: 0
                // files and 1 task hides it.
                if(files.size()>0 || OfflineManager.getInstance().getLiveTaskCount()>0)
                    noOfflineFilesLabel.setVisibility(View.GONE);
                else
                    noOfflineFilesLabel.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onListChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the spinner and hides the empty label until onListFetched decides again.
                progressView.setVisibility(View.VISIBLE);
                progressView.start();
                noOfflineFilesLabel.setVisibility(View.GONE);
            }
        });
        // Called outside runOnUiThread, so the fetch starts from whatever thread reported the
        // change; its result comes back to onListFetched.
        OfflineManager.getInstance().getOfflineFiles(this);
    }

    @Override
    public void onListDataChanged() {
        // Only redraws rows from the data the adapter already holds; unlike onListFetched, it sets
        // no new files or tasks.
        offlineList.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {
        offlineList = findViewById(R.id.offline_list);
        noOfflineFilesLabel = findViewById(R.id.label_no_offline_files);
        progressView = findViewById(R.id.listing_progress);

        toolbar = findViewById(R.id.offline_toolbar);

        manager = new LinearLayoutManager(this);
        adapter = new OfflineAdapter(this);
        offlineList.setLayoutManager(manager);
        offlineList.setAdapter(adapter);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
