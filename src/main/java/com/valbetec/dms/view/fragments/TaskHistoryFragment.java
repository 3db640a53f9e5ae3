/*
 * Shows the history of one workflow process instance as a list. newInstance packs the process
 * instance id, a mode flag and an optional task instance into the arguments, and onCreate reads
 * them back. onViewCreated wires up the presenter and adapter and requests the history for the id
 * once. When the presenter delivers a non-empty list, the optional instance is put at its head and
 * the adapter gets the mode together with the items.
 */
package com.valbetec.dms.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.dms.R;
import com.valbetec.dms.pojos.WorkflowTaskInstance;
import com.valbetec.dms.presenter.TaskHistoryPresenterImpl;
import com.valbetec.dms.presenter.interfaces.TaskHistoryPresenter;
import com.valbetec.dms.view.adapters.WorkflowHistoryAdapter;
import com.valbetec.dms.view.interfaces.TaskDetailsHistoryView;

import java.util.List;

public class TaskHistoryFragment extends Fragment implements TaskDetailsHistoryView
{
	/**
	 * Each key is written by newInstance and read by onCreate under the same name.
	 */
	private static final String INSTANCE_ID_KEY = "instanceIdKey";
	private static final String IS_TASK_HISTORY_KEY = "isTaskHistory";
	private static final String INSTANCE_KEY = "instanceKey";

	private TextView noItemLabel;
	private RecyclerView list;

	private boolean isTaskHistory;
	private String processInstanceId;
	/**
	 * Null when newInstance received no instance; in that case nothing is put at the head of the
	 * history.
	 */
	private WorkflowTaskInstance instance;

	private TaskHistoryPresenter presenter;
	private WorkflowHistoryAdapter adapter;

	public static TaskHistoryFragment newInstance(String processInstanceId, boolean isTaskHistory, WorkflowTaskInstance inst)
	{
		Bundle bundle = new Bundle();
		bundle.putString(INSTANCE_ID_KEY,processInstanceId);
		bundle.putBoolean(IS_TASK_HISTORY_KEY,isTaskHistory);
		// Leaving the key out has the same effect as storing null: the lookup in onCreate returns
		// null.
		if(inst != null)
		{
			bundle.putSerializable(INSTANCE_KEY,inst);
		}
		TaskHistoryFragment fragment = new TaskHistoryFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Bundle.get returns Object, so a cast is needed. An absent key yields null.
		instance = (WorkflowTaskInstance) getArguments().get(INSTANCE_KEY);
		// Defaults to false when the key is absent.
		isTaskHistory = getArguments().getBoolean(IS_TASK_HISTORY_KEY);
		processInstanceId = getArguments().getString(INSTANCE_ID_KEY);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_wkf_task_details_history, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

		presenter = new TaskHistoryPresenterImpl(this);
		adapter = new WorkflowHistoryAdapter(getActivity(),presenter);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		list.setAdapter(adapter);

		// History is fetched once each time the view is created; there is no refresh control here.
		presenter.getHistory(processInstanceId);
	}

	@Override
	public void connectionFailed(boolean noInternet)
	{
	}

	@Override
	public void loadTaskHistory(List<WorkflowTaskInstance> history)
	{
		// A null or empty result only shows the label. The adapter keeps whatever it already held,
		// which is nothing on the first load.
		if(history == null || history.isEmpty())
		{
			noItemLabel.setVisibility(View.VISIBLE);
		}else
		{
			if(instance != null)
			{
				// Inserts into the very list the presenter passed, so that list must be
				// modifiable. For example, 3 history items plus an instance gives the adapter 4
				// items, with the instance first.
				history.add(0,instance);
			}
			// The mode and the items are both set before notifyDataSetChanged, so the single
			// redraw uses both.
			adapter.setTaskHistoryMode(isTaskHistory);
			adapter.setItems(history);
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews(View parent)
	{
		list = parent.findViewById(R.id.wkf_details_history_list);
		noItemLabel = parent.findViewById(R.id.tv_no_item_available);
	}
}
