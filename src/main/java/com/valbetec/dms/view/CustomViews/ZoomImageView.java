/*
 * Keeps a ZoomEngine in step with the drawable. Every drawable change passes its intrinsic size to
 * the engine, touches go to the engine first, and each engine update is copied into the view's own
 * matrix and applied as the image matrix.
 */
package com.valbetec.dms.view.CustomViews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valbetec.dms.view.misc.ZoomEngine;

/**
 * ImageView that can be panned, pinch-zoomed and rotated. Its {@link ZoomEngine} works on the
 * drawable's size and the resulting matrix becomes the image matrix.
 */
public class ZoomImageView extends ImageView {

    private ZoomEngine engine;
    private final Matrix imageMatrix = new Matrix();

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        engine = new ZoomEngine(context, this, new ZoomEngine.Listener() {
            @Override
            public void onUpdate(ZoomEngine engine, Matrix matrix) {
                imageMatrix.set(matrix);
                setImageMatrix(imageMatrix);
            }

            @Override
            public void onIdle(ZoomEngine engine) {
            }
        });
        // With any other scale type the view ignores the matrix that setImageMatrix gives it.
        setScaleType(ScaleType.MATRIX);
        // A drawable from the layout was set by the super constructor, before the engine existed.
        updateContentSize(getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // setImageBitmap and setImageResource end up here too.
        super.setImageDrawable(drawable);
        updateContentSize(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base ImageView gets the event only when the engine does not consume it.
        return engine.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void updateContentSize(Drawable drawable) {
        // A drawable with no intrinsic size, such as a color that reports -1, leaves the engine's
        // earlier size in place. The engine null check covers the call made from the super
        // constructor.
        if (engine != null && drawable != null
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            engine.setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    public ZoomEngine getEngine() {
        return engine;
    }
}
