/*
 * Reads previews that were saved on the device back from each OfflineFile's offline directory and
 * hands them to listener callbacks. Images and SVGs are both treated as page 0 of the paged-image
 * form. All three image methods therefore decode a bitmap, on a new thread, from a file named
 * after the file name with the page number appended. Text is read line by line and PDF bytes are
 * read whole, both on the calling thread. Their I/O errors go to onFailure with the exception
 * message.
 */
package com.valbetec.dms.model;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.valbetec.dms.listeners.FileListener;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.model.interfaces.OfflinePreviewModel;
import com.valbetec.dms.model.offline.OfflineFile;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class OfflinePreviewModelImpl implements OfflinePreviewModel {

    public static final String TAG = "OfflinePreviewModelImpl";

    @Override
    public void fetchImageOffline(OfflineFile file, ImageCallbackListener listener) {
        // Single images are stored under the page-0 name that fetchPageOffline builds.
        fetchPageOffline(0, file, listener);
    }

    @Override
    public void fetchSvgOffline(OfflineFile file, ImageCallbackListener listener) {
        // SVG previews are read through the same bitmap path as images, as page 0.
        fetchPageOffline(0, file, listener);
    }

    @Override
    public void fetchPageOffline(final int pageNum, final OfflineFile file, final ImageCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The page number is appended with no separator. For file name "doc" and page
                    // 3 the path is offlineDir/doc3.
                    File photoLocation = new File(file.getOfflineDir(), file.getFileName() + pageNum);
                    // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                    // decoded, and that null is passed to onSuccess. Only a thrown exception
                    // reaches onFailure.
                    listener.onSuccess(BitmapFactory.decodeFile(photoLocation.getPath()));
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    listener.onFailure(" Something Went Wrong");
                }
            }
        }).start();
    }

    @Override
    public void fetchTextOffline(OfflineFile file, SimpleCallbackListener listener) {
        // Text previews are stored under the plain file name, with no page suffix.
        File textFile = new File(file.getOfflineDir(), file.getFileName());

        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(textFile))) {
            String line;

            // readLine strips line endings, so '\n' is appended to every line. A non-empty file
            // therefore always comes back ending in a newline, and CRLF endings come back as LF.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            listener.onSuccess(text.toString());
        } catch (IOException e) {
            listener.onFailure(e.getMessage());
        }
    }

    @Override
    public void fetchPdfOffline(OfflineFile file, FileListener listener) {
        File pdfFile = new File(file.getOfflineDir(), file.getFileName());

        try (FileInputStream fis = new FileInputStream(pdfFile);
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Copies in 1 KB chunks. Only the first n bytes of each read are written, because a
            // read may fill the buffer only partly.
            byte[] buf = new byte[1024];
            int n = 0;
            while ((n = fis.read(buf)) != -1) {
                baos.write(buf, 0, n);
            }
            listener.onSuccess(baos.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onFailure(e.getMessage());

        } catch (IOException e) {
            e.printStackTrace();
            listener.onFailure(e.getMessage());
        }
    }
}
