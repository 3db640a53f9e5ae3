/*
 * Builds callback objects that pass the result of a background load to a preview view. Each
 * factory captures the view and the PreviewInfo or page number it was given, so the callback can
 * hand them back when the result arrives. Failure messages are compared against exact strings: "No
 * Internet!" selects the no-internet form of connectionFailed, and for images "DECODING_ERROR" is
 * treated as an invalid image rather than a network problem.
 */
package com.valbetec.dms.presenter.misc;

import android.graphics.Bitmap;

import com.valbetec.dms.listeners.FileListener;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.view.interfaces.PreviewImageView;
import com.valbetec.dms.view.interfaces.PreviewPagesView;
import com.valbetec.dms.view.interfaces.PreviewPdfView;
import com.valbetec.dms.view.interfaces.PreviewTextView;

public class PresenterHelper {

    /**
     * This is a static method which generates a FileListener object from the
     * respective PreviewPdfView specified
     * @return FileListener instance
     */
    public static FileListener getPdfListenerInstance(final PreviewPdfView view, final PreviewInfo previewInfo){
        // Only success and failure are acted on; the prepare, progress and cancel callbacks are
        // empty, so no download progress reaches the PDF view through this listener.
        return new FileListener() {
            @Override
            public void onPrepare(long callTime) {

            }

            @Override
            public void progressUpdate(int percentageProgress) {

            }

            @Override
            public void onSuccess(byte[] byteArray) {
                view.loadPdf(previewInfo,byteArray);
            }

            @Override
            public void onFailure(String message) {
                // Any message other than exactly "No Internet!" is reported as a general
                // connection failure (false).
                view.connectionFailed(message.equals("No Internet!"));
            }

            @Override
            public void onCancelled(long callId) {

            }
        };
    }


    public static ImageCallbackListener getImageListenerInstance(final PreviewImageView
                                                                             previewImageView,
                                                                 final PreviewInfo info){
        return new ImageCallbackListener() {
            @Override
            public void onSuccess(Bitmap imageBitmap) {
                previewImageView.displayImage(info,imageBitmap);
            }

            @Override
            public void onFailure(String message) {
                // The decoding check comes first so a bad image is not reported as a network
                // error; every other message falls through to connectionFailed.
                if(message.equals("DECODING_ERROR"))
                    previewImageView.invalidImage();
                else
                    previewImageView.connectionFailed(message.equals("No Internet!"));
            }
        };
    }


    public static ImageCallbackListener getPageLoadListenerInstance(final PreviewPagesView view,
                                                                    final int pageNum){
        return new ImageCallbackListener() {
            @Override
            public void onSuccess(Bitmap imageBitmap) {
                view.loadPage(pageNum,imageBitmap);
            }

            @Override
            public void onFailure(String message) {
                // The failure message itself is dropped; the view only learns which page failed,
                // using the page number captured when this listener was made.
                view.loadingPageFailed(pageNum);
            }
        };
    }

    public static SimpleCallbackListener getTextListenerInstance(final PreviewTextView view,
                                                                 final PreviewInfo info){
        return new SimpleCallbackListener() {
            @Override
            public void onSuccess(String text) {
                // The isSdn flag comes from the same PreviewInfo given when the listener was
                // created.
                view.displayText(info,text,info.isSdn());
            }

            @Override
            public void onFailure(String message) {
                view.connectionFailed(message.equals("No Internet!"));
            }
        };
    }
}
