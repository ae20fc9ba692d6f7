package com.bridato.AnimalFaceApp.Layview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred, zooms with two fingers and pans with one.
 * With android:scaleType="centerCrop" in its layout, the image covers the view instead of fitting it.
 * The state is the zoom (1 = fitted) and the focus: the point of the image, as 0..1 of its width
 * and height, that sits at the view's centre. The image matrix is always derived from that state.
 */
public class TouchImageView extends ImageView {

    /** Reports each zoom or pan made by the user's fingers. */
    public interface OnTouchImageViewListener {
        void onMove();
    }

    private final Matrix matrix = new Matrix();
    private boolean cover;
    private float zoom = 1f;
    private float minZoom = 1f;
    private float maxZoom = 3f;
    private float focusX = 0.5f;
    private float focusY = 0.5f;
    private float lastX, lastY;
    private float downX, downY;
    private int touchSlop;
    private ScaleGestureDetector scaleDetector;
    private OnTouchImageViewListener listener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        cover = getScaleType() == ScaleType.CENTER_CROP;
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                fireMove();
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    /** Shows the bitmap, keeping the current zoom and focus as far as the new image allows. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyState();
    }

    /** Back to zoom 1 with the image centred. */
    public void resetZoom() {
        zoom = 1f;
        focusX = 0.5f;
        focusY = 0.5f;
        applyState();
    }

    public void setMinZoom(float min) {
        minZoom = min;
        zoom = clampZoom(zoom);
        applyState();
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
        zoom = clampZoom(zoom);
        applyState();
    }

    /** Puts the point (focusX, focusY), 0..1 of the image, at the view's centre as far as it can go. */
    public void setScrollPosition(float focusX, float focusY) {
        this.focusX = focusX;
        this.focusY = focusY;
        applyState();
    }

    /** Refits the image to the view's current size. */
    public void refresh() {
        applyState();
    }

    /** Takes other's zoom with its focus mirrored left to right. Does not fire onMove. */
    public void setZoomSide(TouchImageView other) {
        zoom = other.zoom;
        focusX = 1f - other.focusX;
        focusY = other.focusY;
        applyState();
    }

    /** Takes other's zoom with its focus mirrored top to bottom. Does not fire onMove. */
    public void setZoomUp(TouchImageView other) {
        zoom = other.zoom;
        focusX = other.focusX;
        focusY = 1f - other.focusY;
        applyState();
    }

    /** Takes other's zoom with its focus mirrored both ways. Does not fire onMove. */
    public void setZoomSa(TouchImageView other) {
        zoom = other.zoom;
        focusX = 1f - other.focusX;
        focusY = 1f - other.focusY;
        applyState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyState();
    }

    /**
     * Two fingers zoom, one finger pans. Events also go to super.onTouchEvent so that a long
     * click listener (Collage's drag and drop) still works; a second finger or a pan past the
     * touch slop cancels the pending long press, so a slow zoom or pan does not start it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                downX = lastX;
                downY = lastY;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                cancelLongPress();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays becomes the pan finger, so the image does not jump.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    pan(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    if (Math.hypot(lastX - downX, lastY - downY) > touchSlop) {
                        cancelLongPress();
                    }
                    fireMove();
                }
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    private void fireMove() {
        if (listener != null) {
            listener.onMove();
        }
    }

    private float clampZoom(float z) {
        return Math.max(minZoom, Math.min(maxZoom, z));
    }

    /** Scale that makes the whole image fit (or cover) the view, or 0 when there is no image or size yet. */
    private float fitScale() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return 0;
        }
        float scaleX = (float) getWidth() / d.getIntrinsicWidth();
        float scaleY = (float) getHeight() / d.getIntrinsicHeight();
        return cover ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
    }

    /** Moves the image by (dx, dy) view pixels. */
    private void pan(float dx, float dy) {
        float scale = fitScale() * zoom;
        if (scale == 0) {
            return;
        }
        focusX -= dx / (getDrawable().getIntrinsicWidth() * scale);
        focusY -= dy / (getDrawable().getIntrinsicHeight() * scale);
        applyState();
    }

    /** Changes the zoom to newZoom (clamped) keeping the image point under (px, py) in place. */
    private void zoomAround(float newZoom, float px, float py) {
        float oldScale = fitScale() * zoom;
        if (oldScale == 0) {
            return;
        }
        float oldW = getDrawable().getIntrinsicWidth() * oldScale;
        float oldH = getDrawable().getIntrinsicHeight() * oldScale;
        // Image fractions under the gesture point before the zoom.
        float u = focusX + (px - getWidth() / 2f) / oldW;
        float v = focusY + (py - getHeight() / 2f) / oldH;
        zoom = clampZoom(newZoom);
        float ratio = zoom * fitScale() / oldScale;
        focusX = u - (px - getWidth() / 2f) / (oldW * ratio);
        focusY = v - (py - getHeight() / 2f) / (oldH * ratio);
        applyState();
    }

    /**
     * Builds the matrix from zoom and focus. An image wider (taller) than the view is kept from
     * leaving a gap at the sides (top and bottom); a narrower (shorter) one is centred. The focus
     * is then read back from the clamped matrix.
     */
    private void applyState() {
        float scale = fitScale() * zoom;
        if (scale == 0) {
            return;
        }
        float imageW = getDrawable().getIntrinsicWidth() * scale;
        float imageH = getDrawable().getIntrinsicHeight() * scale;
        float tx = clampTranslation(getWidth() / 2f - focusX * imageW, getWidth(), imageW);
        float ty = clampTranslation(getHeight() / 2f - focusY * imageH, getHeight(), imageH);
        focusX = (getWidth() / 2f - tx) / imageW;
        focusY = (getHeight() / 2f - ty) / imageH;
        matrix.setScale(scale, scale);
        matrix.postTranslate(tx, ty);
        setImageMatrix(matrix);
    }

    private static float clampTranslation(float t, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f;
        }
        return Math.max(viewSize - imageSize, Math.min(0, t));
    }
}
