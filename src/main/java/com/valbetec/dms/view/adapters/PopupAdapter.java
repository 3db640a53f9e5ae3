/*
 * Fills a popup list with the given strings, one row each, by inflating the supplied layout and
 * writing the string into its popup_item_label text view.
 */
package com.valbetec.dms.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valbetec.dms.R;

public class PopupAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] objects;
    private int res;

    public PopupAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);

        this.context = context;
        this.res = resource;
        this.objects = objects;
    }

    /**
     * Inflates a new row on every call instead of reusing convertView. The layout passed as
     * resource must contain popup_item_label.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(res, null);

        TextView label = rowView.findViewById(R.id.popup_item_label);
        label.setText(objects[position]);

        return rowView;
    }

    @Override
    public int getCount() {
        return objects.length;
    }
}
