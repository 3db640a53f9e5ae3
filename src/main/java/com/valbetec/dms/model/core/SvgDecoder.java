/*
 * Turns an SVG stream fetched by Universal Image Loader into a bitmap sized for the request's
 * target size. decode reads the stream, parses it with AndroidSVG and closes the stream. It then
 * works out the document's size through a chain of fallbacks, scales that down to fit the target
 * and renders the drawing into a new ARGB bitmap. A missing stream or a parse error returns null
 * instead of throwing.
 */
package com.valbetec.dms.model.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder of SvgImageLoader: parses the downloaded stream as an SVG document (AndroidSVG) and
 * renders it onto a bitmap through a Canvas. A stream that is not a valid SVG gives null, which
 * the loader reports as FailType.DECODING_ERROR.
 */
public class SvgDecoder extends BaseImageDecoder {

    /**
     * Debug format: the document width and height as floats with no decimals, then the bitmap
     * width and height as ints, then the image key.
     */
    private static final String LOG_RENDER_SVG = "Render SVG document (%1$.0fx%2$.0f) to %3$dx%4$d [%5$s]";

    /**
     * @param loggingEnabled Whether debug logs are written while decoding
     */
    public SvgDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        InputStream imageStream = getImageStream(decodingInfo);
        // getImageStream comes from BaseImageDecoder; a null stream is logged with the base
        // class's message and yields no bitmap.
        if (imageStream == null) {
            L.e(ERROR_NO_IMAGE_STREAM, decodingInfo.getImageKey());
            return null;
        }

        SVG svg;
        try {
            svg = SVG.getFromInputStream(imageStream);
        } catch (SVGParseException e) {
            L.e(e, ERROR_CANT_DECODE_IMAGE, decodingInfo.getImageKey());
            return null;
        } finally {
            // Closed in finally, so the stream is released whether parsing succeeded or threw.
            IoUtils.closeSilently(imageStream);
        }

        // The document's own size comes first. Without an absolute width and height (missing or
        // given in percent) the viewBox size is used, and without a viewBox the target size.
        ImageSize targetSize = decodingInfo.getTargetSize();
        RectF viewBox = svg.getDocumentViewBox();
        float documentWidth = svg.getDocumentWidth();
        float documentHeight = svg.getDocumentHeight();
        if ((documentWidth <= 0 || documentHeight <= 0) && viewBox != null) {
            documentWidth = viewBox.width();
            documentHeight = viewBox.height();
        }
        if (documentWidth <= 0 || documentHeight <= 0) {
            documentWidth = targetSize.getWidth();
            documentHeight = targetSize.getHeight();
        }
        // Without a viewBox the document would be drawn at its natural size, whatever the bitmap
        // size. A viewBox over the whole document makes it scale into the bitmap.
        if (viewBox == null) {
            svg.setDocumentViewBox(0, 0, documentWidth, documentHeight);
        }

        // Scaled down, never up, to fit inside the target size, keeping the aspect ratio.
        float scale = Math.min(1f, Math.min(targetSize.getWidth() / documentWidth,
                targetSize.getHeight() / documentHeight));
        // Example: a 2000x1000 document and a 500x500 target give scale min(1, 0.25, 0.5) = 0.25
        // and a 500x250 bitmap, while a 100x50 document keeps scale 1 and stays 100x50. Math.max
        // keeps each side at least 1 pixel, because createBitmap rejects a zero size.
        int width = Math.max(1, Math.round(documentWidth * scale));
        int height = Math.max(1, Math.round(documentHeight * scale));
        if (loggingEnabled) {
            L.d(LOG_RENDER_SVG, documentWidth, documentHeight, width, height, decodingInfo.getImageKey());
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The viewport covers the whole bitmap, whose aspect ratio matches the document's up to
        // rounding, so the drawing fills it.
        svg.renderToCanvas(canvas, new RectF(0, 0, width, height));
        return bitmap;
    }
}
