/*
 * Bottom sheet that lists file and folder actions and reports the one the user chooses.
 * newInstance packs the title, the option array and a serializable listener into the arguments.
 * setupDialog inflates the layout, builds one row per option, and once layout has run sets the
 * sheet's peek height to the full content height. A row click calls the listener with that option
 * and dismisses the sheet.
 */
package com.valbetec.dms.view.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.valbetec.dms.R;
import com.valbetec.dms.view.interfaces.FileFolderOperationsView;

import java.io.Serializable;

public class OptionSheet extends BottomSheetDialogFragment {

    private static final String TITLE_KEY = "TITLE";
    private static final String OPTIONS_KEY = "OPTIONS";
    private static final String LISTENER_KEY = "LISTENER";

    private TextView titleLabel;
    private LinearLayout baseLay;

    /**
     * Root of the inflated sheet layout; setupDialog needs it later for its parent's layout params
     * and for the height measured after layout.
     */
    private View contentView;
    /**
     * Captured in setupDialog; setOptions uses it to inflate rows and to resolve colors.
     */
    private Context context;

    /**
     * Extends Serializable because newInstance stores the listener in the arguments with
     * putSerializable.
     */
    public interface OptionClickListener extends Serializable {

        void onOptionClick(FileFolderOperationsView.FileFolderOption option);
    }

    /**
     * options must not be null, since setOptions loops over it directly; NONE entries in it are
     * skipped when rows are built.
     */
    public static OptionSheet newInstance(String title, FileFolderOperationsView.FileFolderOption[] options, OptionClickListener optionClickListener) {
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putSerializable(OPTIONS_KEY, options);
        args.putSerializable(LISTENER_KEY, optionClickListener);

        OptionSheet optionSheet = new OptionSheet();
        optionSheet.setArguments(args);
        return optionSheet;
    }

    /**
     * Defers entirely to the superclass; the sheet content is built in setupDialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The arguments from newInstance must already be set, because all three keys are read
        // below.
        super.setupDialog(dialog, style);

        context = getContext();

        // Inflated without a parent; its layout params come from the dialog's sheet container once
        // setContentView has run.
        contentView = View.inflate(context, R.layout.bottom_sheet_layout_options, null);

        baseLay = contentView.findViewById(R.id.options_base_lay);
        titleLabel = contentView.findViewById(R.id.tv_options_title);


        // setTitle and setOptions need titleLabel and baseLay, so they run only after the lookups
        // above.
        setTitle(getArguments().getString(TITLE_KEY));

        setOptions((FileFolderOperationsView.FileFolderOption[]) getArguments().getSerializable(OPTIONS_KEY),
                (OptionClickListener) getArguments().getSerializable(LISTENER_KEY));

        // After setContentView the content has a parent inside the dialog's CoordinatorLayout, and
        // that parent's layout params carry the sheet behavior; before this call getParent would
        // be null.
        dialog.setContentView(contentView);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        // The peek height is set only when the parent's behavior is a BottomSheetBehavior;
        // otherwise the sheet keeps its default peek.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            final BottomSheetBehavior mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself first, so the peek height is set once, from the first layout
                    // pass, and not again on later layouts.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height = contentView.getMeasuredHeight();
                    // Content measuring 600 px gives a 600 px peek, so the whole option list is
                    // visible even in the collapsed state.
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            });
        }
    }

    /**
     * Needs titleLabel, so it works only after setupDialog has inflated the layout.
     */
    void setTitle(String title) {

        titleLabel.setText(title);
    }

    /**
     * Adds one row to baseLay per option, in array order, skipping NONE; a duplicate option gives
     * a duplicate row.
     */
    private void setOptions(FileFolderOperationsView.FileFolderOption[] options, final OptionClickListener listener) {


        for (final FileFolderOperationsView.FileFolderOption option : options) {

            // NONE gives no row at all, so an array holding only NONE leaves just the title.
            if (option == FileFolderOperationsView.FileFolderOption.NONE) {
                continue;
            }

            // Each row is inflated without a parent and added to baseLay at the end of its pass.
            View optionLayout = View.inflate(context, R.layout.list_item_options, null);

            TextView optionNameLabel = optionLayout.findViewById(R.id.tv_option_name);
            IconicsImageView optionIcon = optionLayout.findViewById(R.id.options_icon);

            // Sets the label and icon for each option; an option with no case keeps whatever the
            // row layout defines, but still gets the click listener below.
            switch (option) {

                // The two favorites rows use the light primary color; most other actions use
                // colorPrimary.
                case ADD_TO_FAVORITES:

                    optionNameLabel.setText(getString(R.string.AddToFavorites));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_star1).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.primaryColorLight))));
                    break;

                case REMOVE_FROM_FAVORITES:

                    optionNameLabel.setText(getString(R.string.RemoveFromFavorites));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_star).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.primaryColorLight))));
                    break;

                case DELETE:
                    optionNameLabel.setText(context.getString(R.string.delete));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_delete).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.colorPrimary))));
                    break;

                case RENAME:
                    optionNameLabel.setText(context.getString(R.string.rename));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_pencil_alt).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.colorPrimary))));
                    break;

                case PROPERTIES:
                    optionNameLabel.setText(context.getString(R.string.properties));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_info).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.colorPrimary))));
                    break;

                // Uses the same info icon as PROPERTIES; only the label differs.
                case META_PROPERTIES:
                    optionNameLabel.setText(context.getString(R.string.metaproperties));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_info).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.colorPrimary))));
                    break;

                case ADD_TO_OFFLINE:
                    optionNameLabel.setText(context.getString(R.string.AddToOffline));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_turned_in).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.colorPrimary))));
                    break;

                case REMOVE_FROM_OFFLINE:
                    optionNameLabel.setText(context.getString(R.string.RemoveFromOffline));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_turned_in_not).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.colorPrimary))));
                    break;

                // Label and icon are both drawn in the secondary text color, yet the row still
                // gets the click listener and reports this option like any other.
                case BEING_ADDED_TO_OFFLINE:
                    optionNameLabel.setText(context.getString(R.string.being_added_to_offline));
                    optionNameLabel.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_turned_in_not).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.secondaryTextColor))));
                    break;

                case RESTORE:
                    optionNameLabel.setText(context.getString(R.string.restore));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_restore_page).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.colorPrimary))));
                    break;

                case DELETE_PERMANENTLY:
                    optionNameLabel.setText(context.getString(R.string.DeletePermanently));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_delete_forever).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.colorPrimary))));
                    break;

                case PUBLIC_LINK:
                    optionNameLabel.setText(context.getString(R.string.GeneratePublicLink));
                    optionIcon.setIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_link).
                            color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.colorPrimary))));
                    break;

            }

            // option is final for each pass of the loop, so each row reports its own option; the
            // sheet closes after the listener returns.
            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    listener.onOptionClick(option);
                    OptionSheet.this.dismiss();
                }
            });

            baseLay.addView(optionLayout);
        }
    }
}
