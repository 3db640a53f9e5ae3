/*
 * Lets subclasses obtain an image file from the camera or the gallery and receive it through a
 * FileReceivingInterface callback. Both start methods store the callback in a field before
 * launching another activity, and onActivityResult reads it back when the result arrives. The
 * camera path creates an empty file in the cache, remembers its path and has the camera app write
 * there; on return it shows a thumbnail in a dialog where the user names the picture, then renames
 * and delivers the file. The gallery path resolves the picked URI to a file and delivers it
 * directly.
 */
package com.valbetec.dms.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valbetec.dms.Constants;
import com.valbetec.dms.R;
import com.valbetec.dms.view.misc.ViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class FormDisplayingActivity extends BaseActivity {

    /**
     * REQUEST_IMAGE_CAPTURE is also used as the request code of the camera permission prompt.
     */
    protected static final int REQUEST_IMAGE_CAPTURE = 1;
    protected static final int REQUEST_SELECT_IMAGE = 2;

    /**
     * Path of the empty file the camera app was told to write into; set just before the capture
     * intent starts and read back in onActivityResult.
     */
    private String captureTargetPath;
    /**
     * Each start method overwrites this, so only the most recently started request receives a
     * file.
     */
    private FileReceivingInterface currentFri;

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE: {
                if (resultCode == RESULT_OK) {
                    try {
                        Log.e("Captured target path", getCaptureTargetPath());
                        try {
                            final File file = new File(getCaptureTargetPath());
                            // decodeFile reads the content's real format despite the .png suffix.
                            // If decoding returns null, the next line throws and the catch only
                            // logs, so no dialog appears.
                            Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
                            int thumbHeight = 256;
                            // Keeps the aspect ratio at a fixed height of 256: a 4000x3000 photo
                            // gives (4000/3000)*256 = 341.33, truncated to 341, so the thumbnail
                            // is 341x256.
                            int thumbWidth = (int) (((float) photo.getWidth() / (float) photo.getHeight()) * (float) thumbHeight);
                            Bitmap thumbnail = Bitmap.createScaledBitmap(photo, thumbWidth, thumbHeight, false);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                            // autoDismiss(false) keeps the dialog open after a button press, so
                            // the validation returns below let the user correct the name; each
                            // button dismisses explicitly.
                            MaterialDialog dialog = new MaterialDialog.Builder(FormDisplayingActivity.this)
                                    .title(R.string.upload_image)
                                    .negativeText(getString(R.string.cancel))
                                    .negativeColor(Color.BLACK)
                                    .positiveText(getString(R.string.upload))
                                    .positiveColor(ContextCompat.getColor(FormDisplayingActivity.this, R.color.primaryColor))
                                    .customView(R.layout.dialog_enter_picture_name, true)
                                    .autoDismiss(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            View customView = dialog.getCustomView();
                                            final TextInputLayout til = customView.findViewById(R.id.picture_name_til);
                                            final TextInputEditText tiet = customView.findViewById(R.id.picture_name_tiet);
                                            final String picName = tiet.getText().toString();

                                            if (picName.isEmpty()) {
                                                Toast.makeText(getApplicationContext(), R.string.file_folder_name_empty, Toast.LENGTH_SHORT).show();
                                                YoYo.with(Techniques.Shake)
                                                        .duration(300)
                                                        .playOn(til);
                                                return;
                                            }

                                            // A name containing any character of
                                            // Constants.ILLEGAL_CHARACTERS is refused the same way
                                            // as an empty one, and the dialog stays open.
                                            for (char c : Constants.ILLEGAL_CHARACTERS) {
                                                if (picName.contains(String.valueOf(c))) {
                                                    Toast.makeText(getApplicationContext(), R.string.invalid_file_name, Toast.LENGTH_SHORT).show();
                                                    YoYo.with(Techniques.Shake)
                                                            .duration(300)
                                                            .playOn(til);
                                                    return;
                                                }
                                            }

                                            // Strips the file name from the absolute path and
                                            // appends the typed name as given, with no extension
                                            // added: /x/captures/IMG_a.png with the name shelf.png
                                            // becomes /x/captures/shelf.png.
                                            final String targetPath = file.getAbsolutePath().replace(file.getName(), "") + picName;
                                            // A name left as pre-filled gives the same path, so
                                            // the file is delivered without renaming. If renameTo
                                            // fails, a toast reports it, nothing is delivered and
                                            // the dialog still closes.
                                            if (!file.getAbsolutePath().equals(targetPath)) {
                                                if (file.renameTo(new File(targetPath))) {
                                                    getFileReceivingInterface().onTargetFileSelected(new File(targetPath));
                                                } else {
                                                    Toast.makeText(getApplicationContext(), getString(R.string.uploading_file_failed, file.getName()), Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                getFileReceivingInterface().onTargetFileSelected(file);
                                            }

                                            dialog.dismiss();

                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .build();

                            View customView = dialog.getCustomView();
                            ImageView thumbnailImageView = customView.findViewById(R.id.thumbnail_iv);
                            thumbnailImageView.setImageBitmap(thumbnail);
                            TextInputEditText pictureNameTiet = customView.findViewById(R.id.picture_name_tiet);
                            pictureNameTiet.setText(file.getName());
                            // Pre-fills the current name, extension included, and selects all of
                            // it so typing replaces the whole name.
                            pictureNameTiet.setSelection(0, file.getName().length());
                            dialog.show();

                        } catch (Exception e) {
                            Log.e("formDisp ActivityResult", e.getMessage() + "");
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage() + "");
                        e.printStackTrace();
                    }
                }
                break;
            }
            case REQUEST_SELECT_IMAGE: {
                // The picked content URI is turned into a filesystem path through the MediaStore
                // DATA column; only the first row is read. A provider with no path there gets its
                // picture copied into the cache under its display name.
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(selectedImage,
                                    filePathColumn, null, null, null);
                            if (cursor != null) {
                                try {
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    // A missing DATA column (index -1) is handled like a null
                                    // value and takes the fallback.
                                    String picturePath = columnIndex == -1 ? null : cursor.getString(columnIndex);
                                    if (picturePath == null)
                                        picturePath = ViewHelper.resolveUriToFile(this, selectedImage).getAbsolutePath();
                                    Log.e("Selected Image Path", picturePath);
                                    getFileReceivingInterface().onTargetFileSelected(new File(picturePath));
                                } finally {
                                    // Closing in finally releases the cursor even when the path
                                    // lookup or the callback throws.
                                    cursor.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage() + "");
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * The callback is stored before launching so onActivityResult can find it; the chooser lets
     * the user choose which app picks an image.
     */
    public void startGalleryActivity(FileReceivingInterface fri) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        setFileReceivingInterface(fri);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), REQUEST_SELECT_IMAGE);
    }

    public void startCameraActivity(FileReceivingInterface fri) {
        // Without permission the runtime prompt is shown and this call ends; granting it does not
        // launch the camera, so the caller must call this method again. If no app handles image
        // capture, nothing happens and no message is shown.
        if (checkCameraPermission()) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                try {
                    File imageFile = createImageFile();
                    if (imageFile != null) {
                        // Callback and target path are saved before the intent starts because
                        // onActivityResult reads both. getUriForFile throws if no FileProvider is
                        // configured for this authority and path, and the catch below then shows
                        // the unable-to-start toast.
                        setFileReceivingInterface(fri);
                        setCaptureTargetPath(imageFile.getAbsolutePath());
                        Uri imageUri = FileProvider.getUriForFile(this,
                                "com.valbetec.dms.fileprovider",
                                imageFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    } else
                        Toast.makeText(getApplicationContext(), R.string.unable_to_start_camera, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("Unable to start camera", String.format("Reason - %s", e.getMessage()));
                    Toast.makeText(getApplicationContext(), R.string.unable_to_start_camera, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Timestamp at second resolution in an English locale; two captures in the same second get
        // the same name, and since createNewFile's result is ignored the existing file is reused.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = String.format("IMG_%s", timeStamp);
        File caches = new File(getCacheDir(), "captures");
        if (!caches.exists()) {
            caches.mkdirs();
        }
        File file = new File(caches, imageFileName + ".png");
        file.createNewFile();
        return file;
    }

    /**
     * On API 23 and later a missing CAMERA permission is requested at runtime and false is
     * returned; earlier versions grant it at install time, so true is returned.
     */
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_IMAGE_CAPTURE);
                return false;
            }
        return true;
    }

    private String getCaptureTargetPath() {
        return captureTargetPath;
    }

    private void setCaptureTargetPath(String captureTargetPath) {
        this.captureTargetPath = captureTargetPath;
    }

    private FileReceivingInterface getFileReceivingInterface() {
        return currentFri;
    }

    private void setFileReceivingInterface(FileReceivingInterface fri) {
        currentFri = fri;
    }

    /**
     * Called on the main thread from onActivityResult or the naming dialog's upload button; never
     * called when the user cancels or an exception is caught.
     */
    public interface FileReceivingInterface {
        void onTargetFileSelected(File file);
    }

}
