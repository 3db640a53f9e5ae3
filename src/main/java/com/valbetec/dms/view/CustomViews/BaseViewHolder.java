/*
 * RecyclerView view holder that keeps its item view in the public baseView field, so subclasses
 * can look up children in it.
 */
package com.valbetec.dms.view.CustomViews;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public View baseView;

    public BaseViewHolder(View itemView) {
        super(itemView);

        this.baseView = itemView;
    }
}
