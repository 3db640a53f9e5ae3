/*
 * Shows the documents of one workflow instance in a list with two tabs: tab 0 holds the main
 * documents and tab 1 the reference documents. newInstance stores the instance id in the
 * arguments, and onCreate reads it back. onViewCreated creates the presenter and a single adapter,
 * then asks the presenter to fetch documents. The presenter answers through the view callbacks.
 * The fragment keeps both lists in fields, so switching tabs only changes which list the adapter
 * holds. openPreview passes the adapter's current list, and the chosen file's position in it, to
 * the preview activity.
 */
package com.valbetec.dms.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.WorkflowFile;
import com.valbetec.dms.presenter.TaskDocumentsPresenterImpl;
import com.valbetec.dms.presenter.interfaces.TaskDocumentsPresenter;
import com.valbetec.dms.view.AdvancedPreviewActivity;
import com.valbetec.dms.view.adapters.WorkflowDocumentsListAdapter;
import com.valbetec.dms.view.interfaces.PreviewContainerView;
import com.valbetec.dms.view.interfaces.TaskDetailsDocumentsView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskDocumentsFragment extends Fragment implements TaskDetailsDocumentsView
{
	/**
	 * The same key is written by newInstance and read by onCreate, so the two must stay in step.
	 */
	private static final String INSTANCE_ID_KEY = "instanceIdKey";

	/**
	 * Both lists start empty, so the adapter and the tab listener always have a non-null list
	 * before the first load. The load callbacks replace these references with the lists the
	 * presenter hands over; they do not copy into them.
	 */
	List<WorkflowFile> mainDocs = new ArrayList<>();
	List<WorkflowFile> refDocs = new ArrayList<>();

	/**
	 * The presenter and adapter are only created in onViewCreated, so they are null before the
	 * view exists.
	 */
	TaskDocumentsPresenter presenter;
	WorkflowDocumentsListAdapter adapter;

	String wkfInstanceId;

	TabLayout tabLayout;
	RecyclerView docList;
	ProgressView progressView;
	IconicsImageView refreshIcon;
	TextView noItemAvailable;


	/**
	 * The id goes into the arguments rather than a field, so it is still there when the framework
	 * re-creates the fragment through the no-argument constructor.
	 */
	public static TaskDocumentsFragment newInstance(String instanceId)
	{
		Bundle bundle = new Bundle();
		bundle.putString(INSTANCE_ID_KEY,instanceId);
		TaskDocumentsFragment fragment = new TaskDocumentsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This requires the fragment to have been built through newInstance. Without arguments,
		// getArguments() returns null and this line throws.
		wkfInstanceId = getArguments().getString(INSTANCE_ID_KEY);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_wkf_task_details_documents, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

		presenter = new TaskDocumentsPresenterImpl(this);
		// The adapter constructor takes the concrete presenter class. The cast holds because the
		// line above creates exactly that type.
		adapter = new WorkflowDocumentsListAdapter((TaskDocumentsPresenterImpl) presenter);
		// The adapter starts on the main list, matching tab 0, which a TabLayout selects by
		// default.
		adapter.setFiles(mainDocs);

		docList.setAdapter(adapter);
		docList.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter.notifyDataSetChanged();

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// Any position other than 0 or 1 leaves the adapter's list unchanged, but it is
				// still redrawn below.
				if(tab.getPosition() == 0)
				{
					adapter.setFiles(mainDocs);
					if(mainDocs.isEmpty())
					{
						// Besides showing the empty label, noFilesAvailable also hides the
						// progress view.
						noFilesAvailable();
					}else
					{
						noItemAvailable.setVisibility(View.GONE);
					}
				}else if(tab.getPosition() == 1)
				{
					adapter.setFiles(refDocs);
					if(refDocs.isEmpty())
					{
						noFilesAvailable();
					}else
					{
						noItemAvailable.setVisibility(View.GONE);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});

		refreshIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The icon stays hidden and the progress view shown until a callback such as
				// loadWorkflowMainDocuments or loadingFailed swaps them back.
				refreshIcon.setVisibility(View.INVISIBLE);
				progressView.setVisibility(View.VISIBLE);
				loadDocs();
			}
		});

		loadDocs();
	}

	@Override
	public void connectionFailed(boolean noInternet)
	{
		// getActivity() is null once the fragment is detached, so a late callback shows no toast.
		// The application context is used so the toast does not hold on to the activity.
		if(getActivity() != null)
		{
			if(noInternet)
			{
				Toast.makeText(getActivity().getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
			}else
			{
				Toast.makeText(getActivity().getApplicationContext(), R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void loadWorkflowMainDocuments(List<WorkflowFile> files)
	{
		// Puts the controls back in their idle state: progress hidden, refresh icon visible, empty
		// label hidden.
		progressView.setVisibility(View.INVISIBLE);
		refreshIcon.setVisibility(View.VISIBLE);
		noItemAvailable.setVisibility(View.GONE);
		mainDocs = files;

		// shown at once only under the main tab; the reference tab keeps its own list
		if(tabLayout.getSelectedTabPosition() == 0)
		{
			adapter.setFiles(mainDocs);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void loadWorkflowReferenceDocuments(List<WorkflowFile> files)
	{
		progressView.setVisibility(View.INVISIBLE);
		noItemAvailable.setVisibility(View.GONE);
		// Shown at once under the reference tab; otherwise the adapter picks it up when tab 1 is
		// selected, because that tab calls setFiles(refDocs).
		refDocs = files;
		if(tabLayout.getSelectedTabPosition() == 1)
		{
			adapter.setFiles(refDocs);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void openPreview(PreviewInfo previewInfo, WorkflowFile file)
	{
		Intent intent = new Intent(getActivity(), AdvancedPreviewActivity.class);
		intent.putExtra("previewMode", PreviewContainerView.PreviewMode.WORKFLOW_FILES);
		// indexOf compares against the adapter's current list and returns -1 when the file is not
		// in it.
		intent.putExtra("currentItem",adapter.getFiles().indexOf(file));
		// The cast depends on the list object the adapter holds implementing Serializable. The
		// initial ArrayList does.
		intent.putExtra("wkfFiles", (Serializable) adapter.getFiles());
		startActivity(intent);
	}

	@Override
	public void previewNotAvailable()
	{
		if(getActivity() != null)
		{
			Toast.makeText(getActivity().getApplicationContext(),getString(R.string.nopreview),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void loadingFailed()
	{
		// Only the controls are reset so the user can retry; whatever the adapter shows is left as
		// it is.
		refreshIcon.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void noFilesAvailable()
	{
		// Shows the empty label without touching the adapter's list.
		progressView.setVisibility(View.INVISIBLE);
		noItemAvailable.setVisibility(View.VISIBLE);
	}

	private void loadDocs()
	{
		// Results for this instance id come back asynchronously through the view callbacks, not as
		// a return value.
		presenter.fetchTaskDocuments(wkfInstanceId);
	}

	private void initViews(View parent)
	{
		// Every view field is bound here, so this must run before any listener or callback uses
		// them; onViewCreated calls it first.
		tabLayout = parent.findViewById(R.id.wkf_details_documents_tab);
		docList = parent.findViewById(R.id.wkf_details_documents_list);
		progressView = parent.findViewById(R.id.listing_progress);
		refreshIcon = parent.findViewById(R.id.wkf_details_refresh_doc_list);
		noItemAvailable = parent.findViewById(R.id.tv_no_item_available);
	}
}
