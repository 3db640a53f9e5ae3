/*
 * Lets zoomed content also be turned. Each rotation step turns the content around its centre and
 * shifts the turned bounds back to the origin. The size of those bounds goes to the base engine as
 * the content size. Both base-engine updates and rotation steps go through dispatchUpdate. It puts
 * the rotation in front of the base matrix, hands the result to the Listener, and reports zoom
 * changes larger than a small tolerance to the ZoomListener. Until setImageSize is called, the
 * content is an empty rectangle, so a rotation gives the base engine a size of zero.
 */
package com.valbetec.dms.view.misc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * Pan and pinch-zoom engine of {@link com.valbetec.dms.view.CustomViews.ZoomLayout} and
 * {@link com.valbetec.dms.view.CustomViews.ZoomImageView}. Touches, bounds and zoom limits are
 * handled by the otaliastudios ZoomLayout engine this class extends; on top of it the content can
 * be turned ({@link #animateRotation(float)}) and a {@link ZoomListener} hears zoom changes.
 * <p>
 * A rotated content is handed to the base engine as its rotated bounding box, so panning and the
 * zoom limits follow the turned image. The matrix given to {@link Listener#onUpdate} is the base
 * engine's matrix applied after that rotation.
 */
public class ZoomEngine extends com.otaliastudios.zoom.ZoomEngine {

    /**
     * Required; the base-engine listener set up in the constructor forwards every update and idle
     * to it.
     */
    private final Listener listener;
    private ZoomListener zoomListener;
    /**
     * Zoom last reported to zoomListener. Because it starts at 1, a first update at zoom 1 reports
     * nothing.
     */
    private float lastZoom = 1F;
    /**
     * Smallest change that counts: going from 1.0 to 1.0005 is not reported, but going to 1.002
     * is.
     */
    private static final float ZOOM_TOLERANCE = 0.001F;

    // Size of the content before rotation; only set through setImageSize.
    private final RectF content = new RectF();
    // Current rotation in degrees, and where the running animation ends.
    private float rotation;
    /**
     * Adds up over calls, so two quick calls of 90 end at 180 even when the first animation is
     * cancelled halfway.
     */
    private float targetRotation;
    /**
     * Kept so that a new call can cancel the running turn; it stays set after the animation ends.
     */
    private ValueAnimator rotationAnimator;
    // Turns the content and moves its rotated bounds back to the origin.
    private final Matrix rotationMatrix = new Matrix();
    /**
     * Scratch matrix filled on every dispatch; listeners receive this same instance each time.
     */
    private final Matrix updateMatrix = new Matrix();
    /**
     * The turned content's bounds, reused on each step; their width and height are the size the
     * base engine works with.
     */
    private final RectF rotatedBounds = new RectF();

    /**
     * @param container the view whose size bounds the content; touches are passed in through
     *                  {@link #onTouchEvent(android.view.MotionEvent)}
     * @param listener  told of every new matrix and when gestures and animations end
     */
    public ZoomEngine(Context context, View container, Listener listener) {
        super(context, container);
        // Assigned before the base-engine listener is added, since that listener calls it.
        this.listener = listener;
        addListener(new com.otaliastudios.zoom.ZoomEngine.Listener() {
            @Override
            public void onUpdate(com.otaliastudios.zoom.ZoomEngine engine, Matrix matrix) {
                // Every base-engine matrix gets the current rotation put in front of it before the
                // outer listener sees it.
                dispatchUpdate(matrix);
            }

            @Override
            public void onIdle(com.otaliastudios.zoom.ZoomEngine engine) {
                // Passes this wrapper, not the base engine it was given, so listeners always see
                // the rotating engine.
                ZoomEngine.this.listener.onIdle(ZoomEngine.this);
            }
        });
    }

    /**
     * Sets the size of content that may be rotated (an image). The current rotation is kept and
     * the content is fitted into the container again.
     */
    public void setImageSize(float width, float height) {
        // The content always starts at the origin, which is what the rotation and the later shift
        // rely on.
        content.set(0, 0, width, height);
        // Re-applying the kept angle re-fits the new size; at 0 degrees the turned bounds equal
        // the content.
        applyRotation(rotation);
    }

    /**
     * Turns the content by the given degrees (negative is counter-clockwise) with an animation,
     * fitting it into the container again. A call during a running animation adds to its end.
     */
    public void animateRotation(float degrees) {
        targetRotation += degrees;
        if (rotationAnimator != null) {
            // Cancelling leaves rotation wherever the old animation stopped, and the new animation
            // starts from there, so the turn goes on without a jump.
            rotationAnimator.cancel();
        }
        // Example: halfway through a turn toward 90, at rotation 30, a further call of +90
        // animates from 30 to 180.
        rotationAnimator = ValueAnimator.ofFloat(rotation, targetRotation);
        // Uses the base engine's animation length, so turns and zoom animations take the same
        // time.
        rotationAnimator.setDuration(DEFAULT_ANIMATION_DURATION);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame applies its in-between angle, so the content is re-fitted at every
                // step, not only at the end.
                applyRotation((Float) animation.getAnimatedValue());
            }
        });
        rotationAnimator.start();
    }

    /**
     * Registers the one listener told when the zoom level changes.
     */
    public void setZoomListener(ZoomListener zoomListener) {
        // Replaces any earlier listener; passing null stops the reports.
        this.zoomListener = zoomListener;
    }

    private void applyRotation(float degrees) {
        rotation = degrees;
        // Turning around the centre keeps the content in place while it turns; the shift below
        // then moves it to the origin.
        rotationMatrix.setRotate(degrees, content.centerX(), content.centerY());
        // Example: content of 200 by 100 turned 90 degrees about (100, 50) maps to bounds from
        // (50, -50) to (150, 150), that is 100 wide and 200 high.
        rotationMatrix.mapRect(rotatedBounds, content);
        // In that example this shifts by (-50, 50), so the turned content starts at the origin
        // like unturned content does.
        rotationMatrix.postTranslate(-rotatedBounds.left, -rotatedBounds.top);
        // The base engine re-fits the rotated bounds; the matrix is sent again in case the bounds
        // kept their size (half turns), when the base engine has nothing new to report.
        setContentSize(rotatedBounds.width(), rotatedBounds.height(), true);
        dispatchUpdate(getMatrix());
    }

    private void dispatchUpdate(Matrix matrix) {
        // Copied into the scratch matrix, so the base engine's own matrix is left untouched.
        updateMatrix.set(matrix);
        // preConcat makes the rotation act on content points first; the base engine's pan and zoom
        // then act on the turned result.
        updateMatrix.preConcat(rotationMatrix);
        listener.onUpdate(this, updateMatrix);

        // Rounding makes the zoom wobble in its last digits while the matrix is rebuilt, so only
        // real changes are reported.
        float zoom = getZoom();
        // Compares against the last reported zoom, not the last one seen. Steps of 0.0006
        // therefore report at 1.0012 instead of never.
        if (Math.abs(zoom - lastZoom) > ZOOM_TOLERANCE) {
            lastZoom = zoom;
            if (zoomListener != null) {
                zoomListener.onZoomChanged(zoom);
            }
        }
    }

    /**
     * Receives the engine's transformation.
     */
    public interface Listener {
        /**
         * @param matrix the content-to-container matrix; it is reused, so copy it to keep it
         */
        void onUpdate(ZoomEngine engine, Matrix matrix);

        /**
         * No gesture or animation is running any more.
         */
        void onIdle(ZoomEngine engine);
    }

    /**
     * Hears changes of the zoom level, for example to keep a pager from swiping while zoomed in.
     */
    public interface ZoomListener {
        /**
         * @param zoom the new zoom, 1 when the content just fits the container
         */
        void onZoomChanged(float zoom);
    }
}
