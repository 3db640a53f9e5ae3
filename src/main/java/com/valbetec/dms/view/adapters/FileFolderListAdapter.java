/*
 * Shows a paged list of files and folders in a RecyclerView and forwards taps to presenters. Each
 * FileFolder is bound to a folder or file row, and when more pages are expected a progress row is
 * appended after the last item. Folder taps go to the listing presenter's openFolder. File taps
 * show a blocking wait dialog and ask the listing presenter whether a preview exists, and the
 * options button hands the item to the operations presenter. In the recycle-bin category, rows
 * show deletion dates and folder and file taps do nothing.
 */
package com.valbetec.dms.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.IconicsColor;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.iconics.view.IconicsImageView;
import com.valbetec.dms.Constants;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.FileFolder;
import com.valbetec.dms.presenter.interfaces.FileFolderListingPresenter;
import com.valbetec.dms.presenter.interfaces.FileFolderOperationsPresenter;
import com.valbetec.dms.view.CustomViews.BaseViewHolder;
import com.valbetec.dms.view.CustomViews.ProgressViewHolder;
import com.valbetec.dms.view.misc.ViewHelper;

import java.io.Serializable;
import java.util.List;

public class FileFolderListAdapter extends RecyclerView.Adapter<BaseViewHolder> implements Serializable {
    /**
     * Distinct view type ids, returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_FILE = 12;
    private static final int TYPE_FOLDER = 11;
    private static final int TYPE_PROGRESS = 15;
    private List<FileFolder> items;
    /**
     * When true, getItemCount adds one footer row that shows a progress indicator.
     */
    private boolean hasMoreItems = false;
    private Context context;
    private FileFolderListingPresenter presenter;
    private Constants.FileFolderCategory category;
    private Constants.FileFolderType type;
    private FileFolderOperationsPresenter operationsPresenter;
    private LinearLayoutManager manager;
    /**
     * Built on the first file tap and reused afterwards; see showCheckingDialog.
     */
    private MaterialDialog checkingPreviewDialog;
    /**
     * Set only by the shared-folder constructor; it hides each row's options button.
     */
    private boolean sharedFolderMode = false;

    public FileFolderListAdapter(Context context,
                                 List<FileFolder> items,
                                 Constants.FileFolderType type,
                                 Constants.FileFolderCategory category,
                                 FileFolderListingPresenter presenter,
                                 FileFolderOperationsPresenter operationsPresenter,
                                 LinearLayoutManager manager) {
        this.items = items;
        this.context = context;
        this.type = type;
        this.category = category;
        this.presenter = presenter;
        this.operationsPresenter = operationsPresenter;
        this.manager = manager;
    }

    /**
     * Shared-folder constructor: type, category and operationsPresenter stay null, so no row
     * matches RECYCLE_BIN and the options button is hidden in FileFolderViewHolder.
     */
    public FileFolderListAdapter(Context context,
                                 List<FileFolder> items,
                                 FileFolderListingPresenter presenter,
                                 LinearLayoutManager manager) {
        this.items = items;
        this.context = context;
        this.presenter = presenter;
        this.manager = manager;
        this.sharedFolderMode = true;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // getItemViewType returns only the three types handled here; folders and files share
        // FileFolderViewHolder but inflate different layouts.
        switch (viewType) {
            case TYPE_FOLDER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_folder, parent, false);
                return new FileFolderViewHolder(view);
            case TYPE_FILE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_file, parent, false);
                return new FileFolderViewHolder(view);
            case TYPE_PROGRESS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress, parent, false);
                return new ProgressViewHolder(view);
            default:
                return new BaseViewHolder(null);
        }
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // The footer row binds no data; it only starts its progress indicator.
        if (getItemViewType(position) == TYPE_PROGRESS) {
            ((ProgressViewHolder) holder).startProgress();
        } else {
            final FileFolderViewHolder fileFolderHolder = (FileFolderViewHolder) holder;
            fileFolderHolder.setName(items.get(position).getName());

            // Recycle-bin rows show the deletion date instead of the modified or created date and
            // have no favorite star; file rows there also hide their size.
            if (category == Constants.FileFolderCategory.RECYCLE_BIN) {
                if (getItemViewType(position) == TYPE_FILE) {
                    fileFolderHolder.hideSize();
                }
                fileFolderHolder.setDeletedDate(items.get(position).getDeletedDate());

                fileFolderHolder.hideFavoritesStar();
            } else {
                if (getItemViewType(position) == TYPE_FILE) {
                    fileFolderHolder.setSize(items.get(position).getSize());
                }
                // The modified date is preferred; the created date is shown only when no modified
                // date is set.
                if (items.get(position).getModifiedDate() != null) {
                    fileFolderHolder.setModifiedDate(items.get(position).getModifiedDate());
                } else {
                    fileFolderHolder.setCreatedDate(items.get(position).getCreatedDate());
                }
                fileFolderHolder.setFavorite(items.get(position).isFavorite());
            }

            fileFolderHolder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so the item matches the current list
                    // rather than the one bound earlier. It is -1 (NO_POSITION) while the row is
                    // being removed or laid out, and the tap is ignored then.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                        operationsPresenter.viewOptions(items.get(holder.getAdapterPosition()));
                }
            });

            fileFolderHolder.baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A rapid tap can arrive after the row has left the adapter, when
                    // getAdapterPosition() is -1 and items.get(-1) inside getItemViewType throws.
                    // The catch swallows that and any other exception from the presenters, so the
                    // tap then does nothing.
                    try {
                        if (getItemViewType(holder.getAdapterPosition()) == TYPE_FOLDER
                                && category != Constants.FileFolderCategory.RECYCLE_BIN) {
                            // The folder, the full current list and the index of the first visible
                            // row are handed over together.
                            presenter.openFolder(items.get(holder.getAdapterPosition()), items, manager.findFirstVisibleItemPosition());
                        } else if (getItemViewType(holder.getAdapterPosition()) == TYPE_FILE
                                && category != Constants.FileFolderCategory.RECYCLE_BIN) {
                            // The dialog is not cancelable, so it stays on screen until
                            // showCheckingDialog(false) is called.
                            showCheckingDialog(true);
                            presenter.checkPreviewAvailable(items.get(holder.getAdapterPosition()));
                        }
                    } catch (Exception e) {
                        //catch exception because of multiple tapping on item
                        Log.e("Multi Tap", "Exception");
                    }
                }
            });

            // Only file rows get a type icon; folder rows keep the icon from their layout.
            if (getItemViewType(position) == TYPE_FILE) {
                fileFolderHolder.fileIcon.setIcon(getIconOfType(items.get(position).getName()));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the position just past the last item. For example, with 20 items and
        // hasMoreItems set, getItemCount is 21 and position 20 is TYPE_PROGRESS.
        if (isPositionFooter(position) && hasMoreItems) {
            return TYPE_PROGRESS;
        }
        // Any non-footer position is a folder if isFolder() is true, otherwise a file.
        if (items.get(position).isFolder()) {
            return TYPE_FOLDER;
        }
        return TYPE_FILE;
    }

    @Override
    public int getItemCount() {
        if (hasMoreItems) {
            // An empty list gets no footer, so it shows no rows even while more items are
            // expected.
            return items.size() == 0 ? 0 : items.size() + 1;
        }

        return items.size();
    }


    /**
     * Display icons for different types of files
     *
     * @param file Pass file name which is to be displayed
     * @return icon matching the file extension
     */
    private IconicsDrawable getIconOfType(String file) {
        // Matching ignores case, and the first suffix that matches wins. For example, "Plan.DWG"
        // becomes "plan.dwg" and gets the image icon, and a name with none of the listed suffixes
        // falls through to the plain file icon.
        file = file.toLowerCase();
        if (file.endsWith(".jpg") || file.endsWith(".jpeg") || file.endsWith(".png") || file.endsWith(".bmp")
                || file.endsWith(".dxf") || file.endsWith(".dwg") || file.endsWith(".svg")) {

            return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_file_image).color(IconicsColor
                    .colorInt(ContextCompat.getColor(context, R.color.primaryColor)));
        } else if (file.endsWith(".pdf")) {
            return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_file_pdf).color(IconicsColor
                    .colorInt(ContextCompat.getColor(context, R.color.primaryColor)));
        } else if (file.endsWith(".xls") || file.endsWith(".xlsx")) {
            return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_file_excel).color(IconicsColor
                    .colorInt(ContextCompat.getColor(context, R.color.primaryColor)));
        } else if (file.endsWith(".ppt") || file.endsWith(".pptx")) {
            return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_file_powerpoint).color(IconicsColor
                    .colorInt(ContextCompat.getColor(context, R.color.primaryColor)));
        } else if (file.endsWith(".doc") || file.endsWith(".docx")) {
            return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_file_word).color(IconicsColor
                    .colorInt(ContextCompat.getColor(context, R.color.primaryColor)));
        } else if (file.endsWith(".mp3") || file.endsWith(".aac") || file.endsWith(".wav")) {
            return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_file_music).color(IconicsColor
                    .colorInt(ContextCompat.getColor(context, R.color.primaryColor)));
        } else if (file.endsWith(".xml") || file.endsWith(".java")
                || file.endsWith(".py") || file.endsWith(".json") || file.endsWith(".html") || file.endsWith(".ipynb")) {
            return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_file_code).color(IconicsColor
                    .colorInt(ContextCompat.getColor(context, R.color.primaryColor)));
        } else if (file.endsWith(".txt") || file.endsWith(".sdn")) {
            return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_file_document).color(IconicsColor
                    .colorInt(ContextCompat.getColor(context, R.color.primaryColor)));
        } else {
            return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_file).color(IconicsColor
                    .colorInt(ContextCompat.getColor(context, R.color.primaryColor)));
        }
    }


    /**
     * Replaces the list reference and redraws every row.
     */
    public void setItems(List<FileFolder> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView, so the footer appears or disappears only at the next
     * notify call, such as setItems.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    /**
     * True for any position at or beyond the list's end; given getItemCount, only items.size()
     * itself reaches this case.
     */
    private boolean isPositionFooter(int position) {
        return position >= items.size();
    }

    /**
     * true shows the shared dialog, building it on first use; false dismisses it only if it exists
     * and is showing, so repeated false calls do nothing.
     */
    public void showCheckingDialog(boolean showCheckingDialog) {
        if (showCheckingDialog) {
            if (checkingPreviewDialog == null) {
                checkingPreviewDialog = new MaterialDialog.Builder(context)
                        .progress(true, 100)
                        .widgetColor(ContextCompat.getColor(context, R.color.primaryColor))
                        .content(context.getString(R.string.pleaseWait))
                        .cancelable(false)
                        .build();
            }
            checkingPreviewDialog.show();
        } else {
            if (checkingPreviewDialog != null && checkingPreviewDialog.isShowing()) {
                checkingPreviewDialog.dismiss();
            }
        }
    }


    /**
     * Row holder for files and folders; it looks up its views once from baseView, which it
     * inherits from BaseViewHolder.
     */
    private class FileFolderViewHolder extends BaseViewHolder {
        private IconicsImageView fileIcon;
        private TextView name;
        private TextView size;
        private TextView date;
        private IconicsImageView favoriteStar;
        private CardView options;
        private boolean favorite;

        FileFolderViewHolder(final View view) {
            super(view);
            fileIcon = baseView.findViewById(R.id.file_folder_icon);
            name = baseView.findViewById(R.id.label_file_folder_name);
            size = baseView.findViewById(R.id.label_file_folder_size);
            date = baseView.findViewById(R.id.label_file_folder_date);
            favoriteStar = baseView.findViewById(R.id.file_folder_fav_star);
            options = baseView.findViewById(R.id.file_folder_options);
            // Names and dates stay on one line and are cut with an ellipsis at the end.
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            date.setSingleLine(true);
            date.setEllipsize(TextUtils.TruncateAt.END);

            // The options button is hidden for shared-folder lists, since that mode has no
            // operations presenter to handle its taps.
            if (sharedFolderMode) {
                options.setVisibility(View.GONE);
            }
        }

        void hideSize() {
            size.setVisibility(View.GONE);
        }

        void hideFavoritesStar() {
            favoriteStar.setVisibility(View.GONE);
        }

        public void setName(String name) {
            this.name.setText(name);
        }

        public void setSize(String size) {
            this.size.setText(size);
        }


        /**
         * Each date goes through ViewHelper.formatDate and is placed into the created, modified or
         * deleted format string.
         */
        void setCreatedDate(String date) {
            this.date.setText(context.getString(R.string.created_on_date, ViewHelper.formatDate(date)));
        }

        void setModifiedDate(String date) {
            this.date.setText(context.getString(R.string.modified_on_date, ViewHelper.formatDate(date)));
        }

        void setDeletedDate(String date) {
            this.date.setText(context.getString(R.string.deleted_on, ViewHelper.formatDate(date)));
        }

        /**
         * Stores the flag for isFavorite and picks one of two FontAwesome star icons, both in the
         * light primary color.
         */
        private void setFavorite(boolean favorite) {
            this.favorite = favorite;
            if (favorite) {
                favoriteStar.setIcon(new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_star1)
                        .color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.primaryColorLight))));
            } else {
                favoriteStar.setIcon(new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_star)
                        .color(IconicsColor.colorInt(ContextCompat.getColor(context, R.color.primaryColorLight))));
            }
        }

        private boolean isFavorite() {
            return favorite;
        }

    }
}
