/*
 * Lists the workflows the user observes by filling in the tabbed list base class's hooks: a
 * presenter, a loader per category and a count label per category. The adapter's item launches are
 * routed through this fragment's startActivity.
 */
package com.valbetec.dms.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.valbetec.dms.R;
import com.valbetec.dms.pojos.WorkflowObservingWorkflowInstance;
import com.valbetec.dms.presenter.WorkflowObservingWorkflowsListPresenterImpl;
import com.valbetec.dms.presenter.interfaces.WorkflowListPresenter;
import com.valbetec.dms.presenter.interfaces.WorkflowObservingWorkflowsListPresenter;
import com.valbetec.dms.view.interfaces.WorkflowListView;

public class WorkflowObservingWorkflowsFragment extends WorkflowTabbedListFragment<WorkflowObservingWorkflowInstance> implements WorkflowListView<WorkflowObservingWorkflowInstance>
{
	/**
	 * Assigned in initiatePresenter and null until that runs; populateList relies on it.
	 */
	WorkflowObservingWorkflowsListPresenter presenter;



	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Item launches from the adapter go through the fragment, so they need the fragment to be
		// attached.
		getAdapter().setActivityStarter(new ActivityStarter()
		{
			@Override
			public void startActivity(Intent intent)
			{
				// The qualified this is needed because the anonymous class's own startActivity has
				// the same signature, and an unqualified call would recurse into itself.
				WorkflowObservingWorkflowsFragment.this.startActivity(intent);
			}
		});
	}

	@Override
	public WorkflowListPresenter<WorkflowObservingWorkflowInstance> initiatePresenter()
	{
		presenter = new WorkflowObservingWorkflowsListPresenterImpl(this);
		return presenter;
	}

	@Override
	public void populateList(WorkflowListPresenter.WorkflowCategory category)
	{
		presenter.getObservingWorkflows(category);
	}

	@Override
	public String getCountString(WorkflowListPresenter.WorkflowCategory category, int count)
	{
		// getString needs an attached fragment; when detached, an empty label is returned.
		// Example: ALL with a count of 5 formats wkf_observing_all_count with 5.
		if(isAdded())
		{
			switch(category)
			{
				case ALL:
					return getString(R.string.wkf_observing_all_count,count);
				case IN_PROGRESS:
					return getString(R.string.wkf_observing_in_progress_count,count);
				case COMPLETED:
					return getString(R.string.wkf_observing_completed_count,count);
				case CANCELLED:
					return getString(R.string.wkf_observing_cancelled_count,count);
				case URGENT:
					return getString(R.string.wkf_observing_urgent_count,count);
				default:
					return "";
			}
		}else
		{
			return "";
		}
	}
}
