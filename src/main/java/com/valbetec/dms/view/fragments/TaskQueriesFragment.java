/*
 * Inflates the task-details queries layout and implements the queries view interface with
 * callbacks that do nothing, so only the static layout appears.
 */
package com.valbetec.dms.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valbetec.dms.R;
import com.valbetec.dms.view.interfaces.TaskDetailsQueriesView;

public class TaskQueriesFragment extends Fragment implements TaskDetailsQueriesView
{
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_wkf_task_details_queries, container, false);
	}

	@Override
	public void connectionFailed(boolean noInternet)
	{

	}

	@Override
	public void loadQueries()
	{

	}
}
