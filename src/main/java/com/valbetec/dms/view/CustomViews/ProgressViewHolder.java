/*
 * List row holding a pagination progress indicator; startProgress looks the indicator up in the
 * item view on every call and starts it.
 */
package com.valbetec.dms.view.CustomViews;

import android.view.View;

import com.rey.material.widget.ProgressView;
import com.valbetec.dms.R;

public class ProgressViewHolder extends BaseViewHolder {

    public ProgressViewHolder(View itemView) {
        super(itemView);
    }


    public void startProgress() {

        ProgressView progressView = baseView.findViewById(R.id.list_pagination_progress);

        progressView.start();
    }
}
