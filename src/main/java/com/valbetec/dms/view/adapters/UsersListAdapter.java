/*
 * Pages a list of users into a RecyclerView and shows a progress row after the last user while
 * more pages may still come. Callers replace or extend the data with loadItems, loadMore and
 * clearList, and setEndOfList removes the footer; none of these notifies the RecyclerView, so the
 * caller must. Each user row shows the name in the order ViewHelper.nameRevert chooses, asks the
 * presenter for the avatar, and reports a tap to the delegation listener.
 */
package com.valbetec.dms.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.valbetec.dms.R;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.pojos.User;
import com.valbetec.dms.presenter.interfaces.UserListingPresenter;
import com.valbetec.dms.view.CustomViews.BaseViewHolder;
import com.valbetec.dms.view.CustomViews.ProgressViewHolder;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class UsersListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * View type codes; they only need to differ from each other, as they are compared only inside
     * this adapter.
     */
    private static final int TYPE_PROGRESS = 700;
    private static final int TYPE_USER = 701;
    private final Context context;
    private UserListingPresenter presenter;
    /**
     * Once setEndOfList sets it, it stays true, since nothing here clears it, and the progress row
     * is not shown again.
     */
    private boolean endOfList = false;
    /**
     * Holds the rows in display order. After loadItems it is the caller's own list, which loadMore
     * and clearList then change in place.
     */
    private List<User> users = new ArrayList<>();
    private DelegationListener delegationListener;

    public interface DelegationListener {
        void onAssigneeSelected(User user);
    }

    public UsersListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PROGRESS) {
            return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress, parent, false));
        } else {
            return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // Only user rows are filled in; the progress row has no data to bind.
        if (getItemViewType(position) == TYPE_USER || holder instanceof UserHolder) {
            ((UserHolder) holder).populate(users.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // With 20 users and more to come there are 21 rows, the last being the progress row. An
        // empty list gives 0 rows, so no lone spinner shows, and after setEndOfList 20 users give
        // 20 rows.
        return (endOfList || users.isEmpty()) ? users.size() : users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 20 of a 20-user list is the footer and gets TYPE_PROGRESS; every position below
        // 20 is a user row.
        return isPositionFooter(position) && !endOfList ? TYPE_PROGRESS : TYPE_USER;
    }

    private boolean isPositionFooter(int position) {
        return position >= users.size();
    }

    public void loadItems(List<User> items) {
        this.users = items;
    }

    public void loadMore(List<User> items) {
        this.users.addAll(items);
    }


    public void setEndOfList() {
        this.endOfList = true;
    }

    public void setPresenter(UserListingPresenter presenter) {
        this.presenter = presenter;
    }

    public void clearList() {
        this.users.clear();
    }

    public void setDelegationListener(DelegationListener delegationListener) {
        this.delegationListener = delegationListener;
    }

    class UserHolder extends BaseViewHolder {
        TextView userName;
        CircularImageView userAvatar;

        UserHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.user_name);
            userAvatar = itemView.findViewById(R.id.user_avatar);
        }

        void populate(final User user) {
            // ViewHelper.nameRevert decides whether the last name comes first, e.g. "Doe Jane"
            // instead of "Jane Doe".
            userName.setText(ViewHelper.nameRevert(context) ? String.format("%s %s", user.getLastName(), user.getFirstName()) :
                    String.format("%s %s", user.getFirstName(), user.getLastName()));

            // The avatar is only requested when a presenter has been set. A recycled holder drops
            // the last user's picture, and a late answer for that user is ignored: the tag names
            // the user the holder shows now.
            userAvatar.setImageDrawable(null);
            userAvatar.setTag(user);
            if (presenter != null) {
                presenter.getUserAvatar(user.getLoginName(), new ImageCallbackListener() {
                    @Override
                    public void onSuccess(Bitmap image) {
                        // Compares by identity, so only the same User object bound now accepts the
                        // picture, not an equal copy.
                        if (userAvatar.getTag() == user)
                            userAvatar.setImageBitmap(image);
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });
            }

            // Replaced on each bind so a tap reports the user shown now; taps are dropped while no
            // delegation listener is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delegationListener != null) {
                        delegationListener.onAssigneeSelected(user);
                    }
                }
            });
        }
    }
}
