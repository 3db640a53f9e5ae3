/*
 * Lists share links in a RecyclerView that loads page by page: while hasMoreItems is true, a
 * progress row is appended after the last link. getItemCount and getItemViewType agree that any
 * position at or past items.size() is that progress row, and onBindViewHolder fills only link
 * rows, through SharedItemHolder.populate. The subtitle depends on currentType, and a tap hands
 * the link to the listener. Callers add pages with addItems or reset with clearList and setItems,
 * and must notify the adapter themselves.
 */
package com.valbetec.dms.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.dms.Constants;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.ShareLink;
import com.valbetec.dms.view.CustomViews.BaseViewHolder;
import com.valbetec.dms.view.CustomViews.ProgressViewHolder;
import com.valbetec.dms.view.interfaces.SharedLinksView;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class SharedItemsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type of the progress row; link rows use the default type 0 from the superclass.
     */
    private static final int TYPE_PROGRESS = 157;

    /**
     * setItems keeps the caller's list, so addItems and clearList change that same list.
     */
    private List<ShareLink> items = new ArrayList<>();
    Context context;

    private boolean hasMoreItems = true;

    private SharedLinksView.OpenShareLinkListener listener;
    private Constants.SharedLinkType currentType;

    public SharedItemsAdapter(Context context, SharedLinksView.OpenShareLinkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PROGRESS) {
            return new ProgressViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_progress, parent, false));
        } else {
            return new SharedItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_shared_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_PROGRESS) {
            SharedItemHolder sharedItemHolder = (SharedItemHolder) holder;

            sharedItemHolder.populate(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (hasMoreItems) {
            // An empty list shows no progress row at all. Example: 10 links with more pages to
            // load give 11 rows, the last one being the progress row.
            return items.size() == 0 ? 0 : items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position) && hasMoreItems) {
            return TYPE_PROGRESS;
        } else {
            return super.getItemViewType(position);
        }
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    public void setCurrentType(Constants.SharedLinkType currentType) {
        this.currentType = currentType;
    }

    private boolean isPositionFooter(int position) {
        return position >= items.size();
    }

    public void setItems(List<ShareLink> items) {
        this.items = items;
    }

    public void addItems(List<ShareLink> list) {
        items.addAll(list);
    }

    public void clearList() {
        items.clear();
    }


    class SharedItemHolder extends BaseViewHolder {

        TextView linkName;
        TextView sharedOn;
        ImageView icon;

        SharedItemHolder(View itemView) {
            super(itemView);

            linkName = itemView.findViewById(R.id.shared_item_name);
            sharedOn = itemView.findViewById(R.id.shared_item_date);
            icon = itemView.findViewById(R.id.shared_item_icon);
        }

        void populate(final ShareLink shareLink) {

            linkName.setText(shareLink.getResourceName());

            // Links shared by the user show only the date. Any other type, including a null
            // currentType, also names who created the link, in the order nameRevert selects.
            if (currentType == Constants.SharedLinkType.SHARED_BY_ME) {
                sharedOn.setText(context.getString(R.string.shared_on_date, ViewHelper.formatDate(shareLink.getSharedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR)));
            } else {
                sharedOn.setText(context.getString(R.string.shared_on_and_by,
                        ViewHelper.formatDate(shareLink.getSharedDate(), ViewHelper.DateFormat.DATE_MONTH_YEAR),
                        ViewHelper.nameRevert(context) ? String.format("%s %s", shareLink.createdByLastName, shareLink.createdByFirstName) : String.format("%s %s", shareLink.createdByFirstName, shareLink.createdByLastName)
                ));
            }

            // getResourceType must not return null, since a switch on a null enum throws
            // NullPointerException. A type not listed here leaves the icon as it was.
            switch (shareLink.getResourceType()) {
                case FOLDER:
                    icon.setImageResource(R.drawable.ic_folder_link);
                    break;
                case FILE:
                    icon.setImageResource(R.drawable.ic_file_link);
                    break;
                case WORKFLOW:
                    icon.setImageResource(R.drawable.ic_workflow_link);
                    break;
            }

            // The listener captures the link from this bind, and each bind replaces the listener,
            // so a recycled row opens its current link.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openLink(shareLink);
                }
            });
        }
    }
}
