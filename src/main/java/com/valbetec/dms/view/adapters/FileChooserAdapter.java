/*
 * Lists files and folders for a file chooser in a RecyclerView, with an optional "..." row at the
 * top for going up a level. setItems stores the list and, when the up row is enabled, inserts a
 * null entry at index 0, so that adapter positions and list indices stay equal. getItemViewType
 * classifies each position, and onBindViewHolder draws the matching icon and name. Taps are
 * reported to the registered callback as adapter positions.
 */
package com.valbetec.dms.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.iconics.view.IconicsImageView;
import com.valbetec.dms.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooserAdapter extends RecyclerView.Adapter<FileChooserAdapter.Holder> {
    /**
     * View type ids compared in onBindViewHolder; only their being distinct matters.
     */
    private static int UP_BUTTON = -1;
    private static int FOLDER = 1;
    private static int FILE = 0;
    private Context context;
    private List<File> items = new ArrayList<>();
    private ItemClickCallback callback;
    private boolean upEnabled = false;

    public FileChooserAdapter(Context context) {
        this.context = context;
    }

    public interface ItemClickCallback {
        void onItemClick(int position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_file_chooser, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        if (getItemViewType(position) == UP_BUTTON) {
            holder.icon.setVisibility(View.GONE);
            holder.fileNameLabel.setText("...");
        } else if (getItemViewType(position) == FILE) {
            holder.icon.setIcon(new IconicsDrawable(context)
                    .icon(FontAwesome.Icon.faw_file)
                    .color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.primaryColorLight))));
            holder.fileNameLabel.setText(items.get(position).getName());
        } else if (getItemViewType(position) == FOLDER) {
            holder.icon.setIcon(new IconicsDrawable(context)
                    .icon(FontAwesome.Icon.faw_folder)
                    .color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.primaryColorLight))));
            holder.fileNameLabel.setText(items.get(position).getName());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // The position is read at tap time. With the up row enabled, position 0 is the
                    // up row and position 1 is the first real entry.
                    callback.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The up check comes first so that isDirectory() is never called on the null placeholder
        // at index 0.
        if (position == 0 && upEnabled) {
            return UP_BUTTON;
        } else {
            return items.get(position).isDirectory() ? FOLDER : FILE;
        }
    }


    public void setItems(List<File> items, boolean upEnabled) {
        // The caller's list is kept and changed in place: with upEnabled it gains a leading null.
        // For example, [a.txt, docs] becomes [null, a.txt, docs], giving three rows typed
        // UP_BUTTON, FILE and FOLDER.
        this.items = items;
        this.upEnabled = upEnabled;
        if (upEnabled) {
            items.add(0, null);
        }
        notifyDataSetChanged();
    }

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    class Holder extends RecyclerView.ViewHolder {

        IconicsImageView icon;
        TextView fileNameLabel;


        Holder(View view) {
            super(view);
            fileNameLabel = view.findViewById(R.id.file_chooser_label);
            icon = view.findViewById(R.id.file_chooser_icon);
        }

    }
}
