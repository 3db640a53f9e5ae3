/*
 * Hosts the workflow area: a bottom navigation swaps one of four child list fragments into a
 * single container, and a floating button, shown with the requests list, starts a new workflow.
 * Each child is created on first use and kept in a field, so switching back reuses the same
 * instance through a replace transaction. The fragment retains its instance, so these fields
 * outlive activity re-creation, while the views are looked up again for every new view. Activity
 * results that arrive here are routed by request and result code to either the requests child or
 * the tasks child.
 */
package com.valbetec.dms.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.valbetec.dms.R;
import com.valbetec.dms.view.AvailableWorkflowsActivity;
import com.valbetec.dms.view.TaskDetailsActivity;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

public class WorkflowHomeFragment extends Fragment
{
	enum Workflow
	{
		TASKS,
		QUERIES,
		REQUESTS,
		OBSERVING_WORKFLOWS
	}

	/**
	 * Kept as the view the clip-reveal animation starts from when the floating button opens the
	 * workflow list.
	 */
	private View base;
	private BottomNavigation bottomNavigation;
	private FloatingActionButton addRequestFab;

	private WorkflowTasksFragment tasksFragment;
	private WorkflowQueriesFragment queriesFragment;
	private WorkflowRequestsFragment requestsFragment;
	private WorkflowObservingWorkflowsFragment observingWorkflowsFragment;

	public WorkflowHomeFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the child fragment fields across activity re-creation.
		setRetainInstance(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Each activity gets a view of its own. Tasks are shown only the first time, so a
		// re-created view keeps the current child.
		base = inflater.inflate(R.layout.fragment_workflow_home, container, false);
		// tasksFragment is only null before the first view has been built, because showTasks
		// assigns it.
		if(tasksFragment == null)
		{
			showTasks();
		}

		return base;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

		// The FAB is visible only with Requests shown (index 1, which a new view's navigation
		// restores later). It is shown without animation because this restores existing state.
		if(requestsFragment != null && getChildFragmentManager().findFragmentById(R.id.workflow_home_base) == requestsFragment)
		{
			addRequestFab.show(false);
		}else
		{
			addRequestFab.hide(false);
		}

		bottomNavigation.setOnMenuItemClickListener(new BottomNavigation.OnMenuItemSelectionListener()
		{
			@Override
			public void onMenuItemSelect(int itemId, int position, boolean fromUser)
			{
				// position is the newly selected index: 0 is tasks, 1 is requests, 2 is observing
				// and 3 is queries.
				switch(position)
				{
					case 0:
						showTasks();
						addRequestFab.hide(true);
						break;
					// Only the requests list shows the floating button; the other three positions
					// hide it, with animation because the user made the change.
					case 1:
						showRequests();
						addRequestFab.show(true);
						break;
					case 2:
						showObservingWorkflows();
						addRequestFab.hide(true);
						break;
					case 3:
						showQueries();
						addRequestFab.hide(true);
						break;
				}
			}

			@Override
			public void onMenuItemReselect(int itemId, int position, boolean fromUser)
			{

			}
		});

		addRequestFab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(getActivity(), AvailableWorkflowsActivity.class);
				// The reveal grows from the button's own bounds. getX and getY are relative to the
				// button's parent.
				ActivityOptionsCompat options = ActivityOptionsCompat.makeClipRevealAnimation(base, (int) view.getX(), (int) view.getY(), view.getWidth(), view.getHeight());
				// onActivityResult matches WKF_START_WORKFLOW_REQUEST to pass the result to the
				// requests list.
				startActivityForResult(intent,AvailableWorkflowsActivity.WKF_START_WORKFLOW_REQUEST,options.toBundle());
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forward results to the child fragment that started the request
		if(requestCode == AvailableWorkflowsActivity.WKF_START_WORKFLOW_REQUEST && resultCode == AvailableWorkflowsActivity.WKF_STARTED_WORKFLOW)
		{
			// requestsFragment is null if the requests list was never shown, and then the result
			// is dropped.
			if(requestsFragment != null)
			{
				// The child's onActivityResult is called directly. Request and result codes must
				// both match, and any other pair is ignored.
				requestsFragment.onActivityResult(requestCode,resultCode,data);
			}
		}else if(requestCode == TaskDetailsActivity.WKF_COMPLETE_REQUEST_CODE && resultCode == TaskDetailsActivity.WKF_COMPLETE_RESULT_CODE)
		{
			if(tasksFragment != null)
			{
				tasksFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Each show method creates its child lazily and replaces the container's content. The field
	 * keeps the instance after it is removed, so later switches reuse it. commit() schedules the
	 * change rather than running it at once.
	 */
	private void showObservingWorkflows()
	{
		if(observingWorkflowsFragment == null)
		{
			observingWorkflowsFragment = new WorkflowObservingWorkflowsFragment();
		}
		getChildFragmentManager().beginTransaction().replace(R.id.workflow_home_base,observingWorkflowsFragment).commit();
	}

	private void showQueries()
	{
		if(queriesFragment == null)
		{
			 // Both ids are null, so the presenter gets no task or process id and the list keeps
			 // its card padding, which only a task id removes.
			 queriesFragment = WorkflowQueriesFragment.newInstance(null,null);
		}
		getChildFragmentManager().beginTransaction().replace(R.id.workflow_home_base,queriesFragment).commit();
	}

	private void showRequests()
	{
		if(requestsFragment == null)
		{
			requestsFragment = new WorkflowRequestsFragment();
		}
		getChildFragmentManager().beginTransaction().replace(R.id.workflow_home_base,requestsFragment).commit();
	}

	private void showTasks()
	{
		if(tasksFragment == null)
		{
			tasksFragment = new WorkflowTasksFragment();
		}
		getChildFragmentManager().beginTransaction().replace(R.id.workflow_home_base,tasksFragment).commit();
	}

	/**
	 * Must run before the listeners are attached in onViewCreated.
	 */
	private void initViews(View parent)
	{
		bottomNavigation = parent.findViewById(R.id.bottom_navigation_wkf);
		addRequestFab = parent.findViewById(R.id.add_request_fab);
	}
}
