/*
 * Shows an image that pinch-zooms between 1x and a set maximum and can be dragged while zoomed in.
 * Every change goes into one Matrix that only accumulates steps. zoom tracks the total scale so
 * that each pinch step can be clamped against the limits.
 */
package com.elvanix.shreemahavirexpress;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/*
* Description: An image view that zooms with a pinch, up to the maximum zoom, and drags the
* zoomed image with one finger
*/
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    private float zoom = 1f;

    public TouchImageView(Context context) {
        super(context);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so zoom stays between 1 and maxZoom. At zoom 2.5 with maxZoom
                // 3, a pinch factor of 1.5 becomes 1.2 and zoom ends at 3. At zoom 2, a factor of
                // 0.2 becomes 0.5 and zoom ends at 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Affects only later pinch steps; the current zoom is left unchanged.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can track pinches. The drag below is skipped
        // while a pinch is in progress.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && zoom > 1f) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                // Updated on every move, even when not dragging, so the next drag step is measured
                // from the latest finger point.
                last.set(event.getX(), event.getY());
                break;
        }
        return true;
    }
}
