/*
 * Dialog that lets the user browse the file system one folder at a time and pick a single file. A
 * Builder holds the start path, the cancel text and the callback, and is stored in the fragment
 * arguments. onCreateDialog reads it back, lists the start folder and fills the adapter. Each row
 * click comes back through onItemClick, which steps up, opens a folder, or hands the picked file
 * to the callback and closes the dialog. The current folder is written back to the arguments under
 * "current_path", so a recreated dialog reopens at the folder the user had reached.
 */
package com.valbetec.dms.view.CustomViews;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valbetec.dms.R;
import com.valbetec.dms.view.adapters.FileChooserAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A convenient way for callers to create and show a new file chooser dialog.
 *
 * @see Builder
 */
public class FileChooserDialog extends DialogFragment implements
        FileChooserAdapter.ItemClickCallback {

    private static final String TAG = "FileChooserDialog";

    private FileChooserAdapter adapter;
    private LinearLayoutManager manager;
    private File parentFolder;
    private List<File> parentContents;
    private boolean canGoUp = false;
    private FileCallback mCallback;

    /**
     * Builds the row labels for parentContents. With canGoUp, a "..." entry takes index 0 and
     * every name moves to index + 1, so [a, b] becomes ["...", "a", "b"]; a folder that was never
     * listed gives an empty list.
     */
    List<String> getContentsList() {
        if (parentContents == null) return new ArrayList<>();
        List<String> results = new ArrayList<>();
        if (canGoUp)
            results.add(0, "...");
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < parentContents.size(); i++) {
            results.add(canGoUp ? i + 1 : i, parentContents.get(i).getName());
        }
        return results;
    }

    /**
     * Reads the entries of parentFolder, folders first, then by lower-cased name. When listFiles
     * returns null (the path is not a directory or cannot be read), the result is an empty list
     * rather than null.
     */
    private List<File> listFiles() {
        File[] files = parentFolder.listFiles();
        List<File> results = new ArrayList<>();
        if (files != null) {
            Collections.addAll(results, files);
            Collections.sort(results, new FolderSorter());
        }
        return results;
    }

    private void setCanGoUp(boolean canGoUp) {
        this.canGoUp = canGoUp;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On API 23 and above without read storage permission, an error dialog is returned in
        // place of the chooser, and none of the fields below are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return new MaterialDialog.Builder(getActivity())
                        .title(R.string.md_error_label)
                        .content(R.string.md_storage_perm_error)
                        .positiveText(android.R.string.ok)
                        .build();
            }
        }
        // The Builder must be in the arguments; a dialog created with a bare new
        // FileChooserDialog() fails here.
        if (getArguments() == null || !getArguments().containsKey("builder"))
            throw new IllegalStateException("You must create a FolderChooserDialog using the Builder.");
        // current_path is taken from the Builder only the first time; after that it holds the
        // folder the user navigated to.
        if (!getArguments().containsKey("current_path"))
            getArguments().putString("current_path", getBuilder().mInitialPath);

        parentFolder = new File(getArguments().getString("current_path"));
        parentContents = listFiles();
        mCallback = getBuilder().mFileCallback;

        adapter = new FileChooserAdapter(getContext());
        manager = new LinearLayoutManager(getContext());
        adapter.setCallback(this);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(parentFolder.getAbsolutePath())
                .adapter(adapter, manager)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }

                })
                .autoDismiss(false)
                .negativeText(getBuilder().mCancelButton)
                .negativeColor(Color.GRAY);
        // canGoUp starts false, so the opening folder shows no "..." row.
        adapter.setItems(listFiles(), canGoUp);
        return builder.build();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // mCallback stays null when the permission dialog was shown, no callback was given or the
        // dialog was recreated from saved state.
        if (mCallback != null) {
            mCallback.onDismiss();
        }
    }

    @Override
    public void onItemClick(int index) {
        // Negative indexes are ignored. With canGoUp, adapter index 0 is the up row and index i
        // maps to parentContents[i - 1].
        if (index > -1) {

            if (canGoUp && index == 0) {
                parentFolder = parentFolder.getParentFile();
                // Going up into /storage/emulated skips that folder and lands one level higher, on
                // /storage.
                if (parentFolder.getAbsolutePath().equals("/storage/emulated")) {
                    parentFolder = parentFolder.getParentFile();
                }
                // The up row stays available until the file system root or the external storage
                // directory is reached.
                setCanGoUp(parentFolder.getParent() != null && !parentFolder.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()));
            }
            else if (!parentContents.get(canGoUp ? index - 1
                            : index).isDirectory()) {
                // Picking a file hands it to the callback, if there is one, and closes the dialog;
                // the listing is not refreshed.
                if (mCallback != null)
                    mCallback.onFileSelection(parentContents.get(canGoUp ? index - 1
                            : index));
                this.dismiss();
                return;
            }
            else {
                parentFolder = parentContents.get(canGoUp ? index - 1
                        : index);
                setCanGoUp(true);
                // Opening /storage/emulated itself jumps straight to the external storage
                // directory.
                if (parentFolder.getAbsolutePath().equals("/storage/emulated")) {
                    parentFolder = Environment.getExternalStorageDirectory();
                }
            }
            // Refreshes the listing, the title, the saved path and the adapter for the new folder,
            // then scrolls back to the top.
            parentContents = listFiles();

            ((MaterialDialog) getDialog()).setTitle(parentFolder.getAbsolutePath());
            getArguments().putString("current_path", parentFolder.getAbsolutePath());
            adapter.setItems(listFiles(), canGoUp);
            manager.scrollToPosition(0);
        }
    }

    /**
     * Orders folders before files, and otherwise by lower-cased name; if A and c are folders,
     * [b.txt, A, c] sorts to [A, c, b.txt].
     */
    private static class FolderSorter implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            if (lhs.isDirectory() && !rhs.isDirectory()) {
                return -1;
            } else if (!lhs.isDirectory() && rhs.isDirectory()) {
                return 1;
            }
            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }
    }

    /**
     * Receives the picked file, and a notice each time the dialog is dismissed, including the
     * dismissal that follows a file pick.
     */
    public interface FileCallback {
        void onFileSelection(@NonNull File file);

        void onDismiss();
    }

    /**
     * Shows the newly created {@link FileChooserDialog} in a {@link DialogFragment}.
     *
     * @param context the context to create the dialog with
     */
    public void show(AppCompatActivity context) {
        // An earlier chooser under the same tag is dismissed and removed before this one is shown.
        Fragment frag = context.getSupportFragmentManager().findFragmentByTag("FileChooserDialog");
        if (frag != null) {
            ((DialogFragment) frag).dismiss();
            context.getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
        show(context.getSupportFragmentManager(), "FileChooserDialog");
    }

    public Builder getBuilder() {
        return ((Builder) getArguments().getSerializable("builder"));
    }

    public static class Builder implements Serializable {

        /**
         * Transient, so a Builder read back from serialized form has no activity.
         */
        final transient AppCompatActivity mContext;
        String mInitialPath;
        @StringRes
        int mNewFolderButton;
        String mNewFolderDialogContent;
        private int mCancelButton;
        /**
         * transient as well: callers pass activities and anonymous classes that cannot be
         * serialized, so a dialog recreated from saved state has no callback.
         */
        transient FileCallback mFileCallback;

        /**
         * Defaults: the system cancel text, the external storage root as the start path, and the
         * activity itself as the callback when it implements FileCallback.
         */
        public <ActivityType extends AppCompatActivity> Builder(@NonNull ActivityType context) {
            mContext = context;
            mCancelButton = android.R.string.cancel;
            mNewFolderButton = -1;
            mNewFolderDialogContent = null;
            mFileCallback = null;
            if (context instanceof FileCallback)
                mFileCallback = (FileCallback) context;
            mInitialPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        public Builder cancelButton(@StringRes int text) {
            mCancelButton = text;
            return this;
        }

        public Builder initialPath(@Nullable String value) {
            // A null path falls back to the file system root, File.separator.
            mInitialPath = value == null ? File.separator : value;
            return this;
        }

        public Builder fileCallback(FileCallback callback) {
            mFileCallback = callback;
            return this;
        }


        @SuppressWarnings("WeakerAccess")
        public FileChooserDialog build() {
            FileChooserDialog dialog = new FileChooserDialog();
            Bundle args = new Bundle();
            // getBuilder reads the Builder back under this same "builder" key when the dialog is
            // created.
            args.putSerializable("builder", this);
            dialog.setArguments(args);
            return dialog;
        }

        @SuppressWarnings("WeakerAccess")
        public FileChooserDialog show() {
            FileChooserDialog dialog = build();
            dialog.show(mContext);
            return dialog;
        }
    }
}
