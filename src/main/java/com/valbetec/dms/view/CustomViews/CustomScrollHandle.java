/*
 * Scroll handle for a PDF view that labels the visible pages. setupLayout must run before
 * setPageNum, because it stores the PDF view, the screen height and the page spacing that the
 * label math uses. While every page seen so far has the same height, the label is worked out from
 * the scroll offset and zoom as a range such as "3 - 4". The first page of a different height
 * switches the handle for good to the default single page number, since nothing sets the flag
 * back.
 */
package com.valbetec.dms.view.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.util.Locale;

public class CustomScrollHandle extends DefaultScrollHandle {
    private PDFView pdfView;
    private int screenHeight;
    private int spacing;
    private boolean allPagesSameHeight = true;
    /**
     * Height of the first page seen, in getPageSize units; 0 means no height has been recorded
     * yet.
     */
    float pageHeight = 0.0F;

    public CustomScrollHandle(Context context) {
        super(context);
    }

    public void setupLayout(PDFView pdfView) {
        super.setupLayout(pdfView);
        this.pdfView = pdfView;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.spacing = pdfView.getSpacingPx();
    }

    public void setPageNum(int pageNum) {
        // Clamps to the last page index, so with a page count of 10 a request for 12 becomes 9.
        int correctPageNum = Math.min(pageNum, this.pdfView.getPageCount() - 1);
        int pageHeight = (int) this.pdfView.getPageSize(correctPageNum).getHeight();
        if (this.pageHeight == 0.0F) {
            this.pageHeight = (float) pageHeight;
        }

        if (this.pageHeight != (float) pageHeight) {
            this.disableCustomPageCalculation();
        }

        if (!this.allPagesSameHeight) {
            super.setPageNum(correctPageNum + 1);
        } else {
            // Example: a 1920 px screen and 800 px pages at zoom 1.2 give 2.0 pages per screen.
            // With topPage 2 the label reads "3 - 4"; it never passes the last page.
            float pagesPerScreen = (float) this.screenHeight / ((float) pageHeight * this.pdfView.getZoom());
            int topPage = (int) (-this.pdfView.getCurrentYOffset() / ((float) (pageHeight + this.spacing) * this.pdfView.getZoom()));
            if (pagesPerScreen > 1.0F) {
                this.textView.setText(String.format(Locale.getDefault(), "%d - %d", topPage + 1, Math.min(topPage + (int) Math.ceil(pagesPerScreen), this.pdfView.getPageCount())));
            } else {
                this.textView.setText(String.format(Locale.getDefault(), "%d", topPage + 1));
            }

        }
    }

    public void disableCustomPageCalculation() {
        this.allPagesSameHeight = false;
    }
}
