/*
 * Lets the user pinch-zoom and pan the children of a relative layout. A ZoomEngine built in the
 * constructor reports each new transform through its listener, which copies the transform into
 * this layout's matrix and requests a redraw. drawChild then draws every child under that matrix.
 * A global-layout listener passes the layout's current size to the engine as the content size, so
 * the engine's bounds follow each layout pass.
 */
package com.valbetec.dms.view.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.valbetec.dms.view.misc.ZoomEngine;

public class ZoomLayout extends RelativeLayout
{
    // matrix is updated by the engine and applied to the canvas in drawChild
    private ZoomEngine engine;
    private Matrix matrix = new Matrix();

    public ZoomLayout(Context context)
    {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ZoomLayout(final Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // init engine without over-scrolling or over-pinching
        engine = new ZoomEngine(context, this, new ZoomEngine.Listener()
        {
            // Runs on each engine change; copying the matrix and invalidating makes drawChild use
            // the new transform on the next frame.
            public void onUpdate(ZoomEngine engine, Matrix matrix)
            {
                ZoomLayout.this.setMatrix(matrix);
                ZoomLayout.this.invalidate();
            }

            public void onIdle(ZoomEngine engine)
            {
            }
        });
        engine.setOverScrollHorizontal(false);
        engine.setOverScrollVertical(false);
        engine.setOverPinchable(false);
        // Zoom is limited to the range 1 to 3.
        engine.setMinZoom(1, 0);
        engine.setMaxZoom(3, 0);

        // Keep the engine's content size in sync with this layout's size
        final RectF mChildRect = new RectF();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                mChildRect.set(0, 0, getWidth(), getHeight());
                engine.setContentSize(mChildRect);
            }
        });
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        int count = canvas.save();
        // Combined with the parents' transform, which setMatrix would throw away.
        canvas.concat(this.matrix);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);

        return result;
    }

    public void setMatrix(Matrix matrix)
    {
        // Copies the values instead of keeping the caller's object, so later changes to the
        // engine's matrix don't reach this layout until the next onUpdate.
        this.matrix.set(matrix);
    }

    public ZoomEngine getEngine()
    {
        return engine;
    }
}
