/*
 * Token input for lookup items, where each chosen item is drawn as an inflated token view showing
 * its display value. setEditable controls whether typing can start suggestion filtering at all,
 * because enoughToFilter returns that flag no matter how much text has been typed.
 */
package com.valbetec.dms.view.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbetec.dms.R;
import com.valbetec.dms.pojos.LookUpItem;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * Auto complete text view with autocomplete suggestions that shows
 * selected lookup items as tokens.
 */
public class LookUpTextView extends TokenCompleteTextView<LookUpItem> {
    private boolean editable = true;

    public LookUpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(LookUpItem lookUpItem) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the view takes layout params from the parent but is returned
        // unattached.
        TextView view = (TextView)inflater.inflate(R.layout.wkf_lookup_token_layout, (ViewGroup) getParent(), false);
        view.setText(lookUpItem.getDisplayValue());
        return view;
    }

    @Override
    protected LookUpItem defaultObject(String s) {
        return null;
    }

    @Override
    public boolean enoughToFilter() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
