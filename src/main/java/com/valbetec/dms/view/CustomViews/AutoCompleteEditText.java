/*
 * Autocomplete field whose suggestions ignore leading and trailing whitespace. performFiltering
 * trims the typed text before passing it to the standard filter, so " abc " matches the same
 * suggestions as "abc".
 */
package com.valbetec.dms.view.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AutoCompleteEditText extends AppCompatAutoCompleteTextView {


    public AutoCompleteEditText(Context context) {
        super(context);
    }

    public AutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Only the filter query is trimmed; the text shown in the field keeps its spaces.
        String filterText = text.toString().trim();
        super.performFiltering(filterText, keyCode);
    }
}
