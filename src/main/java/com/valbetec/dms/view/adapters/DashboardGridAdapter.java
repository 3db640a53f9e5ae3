/*
 * Builds the dashboard grid tiles: each label in the given list becomes a tile with an icon, and
 * tapping it makes the hosting HomeScreenActivity switch to the container tied to that label. The
 * list is held by the adapter itself rather than passed to ArrayAdapter, which is why getCount is
 * overridden to report its size.
 */
package com.valbetec.dms.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbetec.dms.R;
import com.valbetec.dms.view.HomeScreenActivity;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.List;

public class DashboardGridAdapter extends ArrayAdapter<String> {
    private Context context;
    private int resource;
    private List<String> list;

    public DashboardGridAdapter(Context context, int resource, List<String> items) {
        // The items are not handed to the superclass; this adapter's count and views come only
        // from list.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.list = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(resource, null);
        // Final so the click listener below can capture the container chosen for this label.
        final int containerId;
        String label = list.get(position);
        ImageView icon = view.findViewById(R.id.iv_dashboard_grid);
        TextView textView = view.findViewById(R.id.label_dashboard_grid);
        textView.setText(label);

        // Labels are matched against string resources, so the list must be built from the same
        // strings. The container ids are what switchToContainer receives.
        if (label.equals(context.getString(R.string.app_myfiles))) {
            icon.setImageResource(R.drawable.ic_my_files);
            containerId = HomeScreenActivity.MY_FILES;

        } else if (label.equals(context.getString(R.string.app_department))) {
            icon.setImageResource(R.drawable.ic_department);
            containerId = HomeScreenActivity.DEPARTMENT;
        } else if (label.equals(context.getString(R.string.app_projects))) {
            icon.setImageResource(R.drawable.ic_project);
            containerId = HomeScreenActivity.PROJECT;
        } else if (label.equals(context.getString(R.string.app_partnerspace))) {
            icon.setImageResource(R.drawable.ic_partner_space);
            containerId = HomeScreenActivity.PARTNER_SPACE;
        } else if (label.equals(context.getString(R.string.app_sharecenter))) {
            icon.setImageResource(R.drawable.ic_share);
            containerId = HomeScreenActivity.SHARE_SPACE;
        } else if (label.equals(context.getString(R.string.app_workflow))) {
            icon.setImageResource(R.drawable.ic_workflow);
            containerId = HomeScreenActivity.WORKFLOW;
        } else {
            // An unmatched label keeps the layout's own icon and opens the home container.
            containerId = HomeScreenActivity.HOME;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // STACK is set to 1 before every switch from a tile. The cast requires the
                // adapter's context to be a HomeScreenActivity, or the tap throws a
                // ClassCastException.
                ViewHelper.STACK = 1;
                ((HomeScreenActivity) context)
                        .switchToContainer(containerId, true, false);
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        // Counts the list given to the constructor, not ArrayAdapter's own storage, which the
        // constructor left empty.
        return list.size();
    }


}
