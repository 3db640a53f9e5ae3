/*
 * Lists workflow queries on two tabs, built on the tabbed list base class: tab 0 shows queries
 * assigned to me and tab 1 those initiated by me. newInstance passes optional task and process
 * instance ids, which go to the presenter; a non-null task id also removes the card's padding. The
 * selected tab sets queryType, which populateList and getCountString both read, so this one field
 * decides both which queries load and how the count is labelled.
 */
package com.valbetec.dms.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.tabs.TabLayout;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.WorkflowQueryInstance;
import com.valbetec.dms.presenter.WorkflowQueriesListPresenterImpl;
import com.valbetec.dms.presenter.interfaces.WorkflowListPresenter;
import com.valbetec.dms.presenter.interfaces.WorkflowQueriesListPresenter;
import com.valbetec.dms.view.interfaces.WorkflowListView;

public class WorkflowQueriesFragment extends WorkflowTabbedListFragment<WorkflowQueryInstance> implements WorkflowListView<WorkflowQueryInstance>
{
	private static final String WKF_INSTANCE_ID_KEY = "instanceIdKey";
	private static final String WKF_PROCESS_INSTANCE_ID_KEY = "ProcessInstanceIdKey";

	private String wkfTaskInstanceId;
	private WorkflowQueriesListPresenter presenter;

	/**
	 * Defaults to tab 0's type. onCreateView reads it to decide which tab to select.
	 */
	private WorkflowQueriesListPresenter.QueryType queryType = WorkflowQueriesListPresenter.QueryType.ASSIGNED_TOME;

	private String processInstanceId;


	public static WorkflowQueriesFragment newInstance(String wkfTaskInstanceId, String processInstanceId)
	{
		Bundle bundle = new Bundle();
		// A null id is left out, so getString returns null for it in onCreate.
		if(wkfTaskInstanceId != null)
		{
			bundle.putString(WKF_INSTANCE_ID_KEY, wkfTaskInstanceId);
		}
		if(processInstanceId != null)
		{
			bundle.putString(WKF_PROCESS_INSTANCE_ID_KEY,processInstanceId);
		}
		WorkflowQueriesFragment fragment = new WorkflowQueriesFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		wkfTaskInstanceId = getArguments().getString(WKF_INSTANCE_ID_KEY);
		processInstanceId = getArguments().getString(WKF_PROCESS_INSTANCE_ID_KEY);
		setTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// Any position other than 0 or 1 keeps the previous type but still reloads.
				switch (tab.getPosition())
				{
					case 0:
						queryType = WorkflowQueriesListPresenter.QueryType.ASSIGNED_TOME;
						break;
					case 1:
						queryType = WorkflowQueriesListPresenter.QueryType.INITIATED_BYME;
						break;
				}
				// This listener runs on tab selection and calls the presenter, so
				// initiatePresenter must already have assigned it by then. The search is cancelled
				// and an open search bar closed before the list for the new type is requested.
				presenter.searchCancelled();
				if(searchBar.getVisibility() == View.VISIBLE)
				{
					toggleSearchBar();
				}
				// Passes null as the category; the presenter receives queryType alongside it.
				populateList(null);
				getAdapter().notifyDataSetChanged();
				// The count shows 0 until the new results arrive.
				setCount(0);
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
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Each activity gets a view of its own, opened on the retained query type's tab.
		base = inflater.inflate(R.layout.fragment_workflow_query_list, container, false);
		((TabLayout) base.findViewById(R.id.wkf_tasks_tab_layout))
				.getTabAt(queryType == WorkflowQueriesListPresenter.QueryType.INITIATED_BYME ? 1 : 0).select();

		return base;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		if(wkfTaskInstanceId != null)
		{
			// The card's content padding is zeroed only when a task id was given.
			CardView listLayout = view.findViewById(R.id.query_list_base_lay);
			listLayout.setContentPadding(0,0,0,0);
		}

		// Fixed mode with fill gravity spreads the two tabs over the full width.
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
	}

	@Override
	public WorkflowListPresenter<WorkflowQueryInstance> initiatePresenter()
	{
		// Either id may be null, because newInstance stores them only when present.
		presenter = new WorkflowQueriesListPresenterImpl(this,wkfTaskInstanceId, processInstanceId);
		return presenter;
	}

	@Override
	public void populateList(WorkflowListPresenter.WorkflowCategory category)
	{
		presenter.getQueries(category, queryType);
	}

	@Override
	public String getCountString(WorkflowListPresenter.WorkflowCategory category, int count)
	{
		// The label follows queryType rather than the category. Example: INITIATED_BYME with a
		// count of 3 formats wkf_queries_initiated_by_me_count with 3. A detached fragment gets an
		// empty string, because getString needs it to be attached.
		if(isAdded())
		{
			switch(queryType)
			{
				case ASSIGNED_TOME:
					return getString(R.string.wkf_queries_assigned_to_me_count,count);
				case INITIATED_BYME:
					return getString(R.string.wkf_queries_initiated_by_me_count,count);
				default:
					return "";
			}
		}else
		{
			return "";
		}
	}
}
