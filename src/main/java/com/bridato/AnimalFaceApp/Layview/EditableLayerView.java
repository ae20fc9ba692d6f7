package com.bridato.AnimalFaceApp.Layview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-frame layer holding one sticker or text bitmap. One finger moves the bitmap; the
 * bottom-right handle or two fingers scale and rotate it about its centre. In edit it draws a
 * border with three handles: delete (top-left), move-to-top (top-right) and rotate/scale
 * (bottom-right). Out of edit only the bitmap is drawn. Touches that start outside the bitmap (and
 * its handles) are not taken, so the views beneath still get them.
 */
public class EditableLayerView extends View {

    /** What the editor hears from a layer. */
    public interface LayerOperationListener {
        void onDelete();

        void onSelect(EditableLayerView layerView);

        void onMoveToTop(EditableLayerView layerView);
    }

    /** Handle radius in dp, for drawing and for touching. */
    private static final float HANDLE_RADIUS_DP = 15f;
    /** A newly placed bitmap's longer side is this part of the view's shorter side. */
    private static final float START_SIZE = 0.5f;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;
    private static final int MODE_PINCH = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private boolean placed;
    private boolean inEdit;
    private LayerOperationListener listener;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rotatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    /** Centre, distance and angle at the start of a handle or two-finger gesture. */
    private float centerX, centerY, startDistance, startAngle;

    public EditableLayerView(Context context) {
        this(context, null);
    }

    public EditableLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = HANDLE_RADIUS_DP * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        rotatePaint.setColor(Color.GREEN);
        topPaint.setColor(Color.BLUE);
    }

    public void setOperationListener(LayerOperationListener listener) {
        this.listener = listener;
    }

    /** Decodes the drawable resource (a bitmap image) and shows it. */
    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /** Shows the bitmap centred; if the view has no size yet, it is placed once it has one. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        if (getWidth() > 0 && getHeight() > 0) {
            place();
        }
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && bitmap != null && w > 0 && h > 0) {
            place();
        }
    }

    /** Scales the bitmap so its longer side is START_SIZE of the view's shorter side, centred. */
    private void place() {
        float scale = START_SIZE * Math.min(getWidth(), getHeight())
                / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        Path border = new Path();
        border.moveTo(c[0], c[1]);
        border.lineTo(c[2], c[3]);
        border.lineTo(c[4], c[5]);
        border.lineTo(c[6], c[7]);
        border.close();
        canvas.drawPath(border, borderPaint);
        canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
        canvas.drawCircle(c[2], c[3], handleRadius, topPaint);
        canvas.drawCircle(c[4], c[5], handleRadius, rotatePaint);
    }

    /** The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] c = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(c);
        return c;
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius;
    }

    /** Whether the view point lies on the transformed bitmap, tested through the inverse matrix. */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= bitmap.getWidth() && p[1] >= 0 && p[1] <= bitmap.getHeight();
    }

    /** Saves the matrix and the bitmap's centre that a scale/rotate gesture starts from. */
    private void startGesture() {
        float[] c = corners();
        centerX = (c[0] + c[4]) / 2f;
        centerY = (c[1] + c[5]) / 2f;
        startMatrix.set(matrix);
    }

    /** Sets the matrix to the saved one scaled and rotated about the bitmap's centre. */
    private void scaleRotate(float scale, float degrees) {
        matrix.set(startMatrix);
        matrix.postScale(scale, scale, centerX, centerY);
        matrix.postRotate(degrees, centerX, centerY);
        invalidate();
    }

    private float distance(float x, float y) {
        return (float) Math.hypot(x - centerX, y - centerY);
    }

    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    /**
     * Two fingers are measured as a vector from the first to the second: its length and angle
     * drive the scale and rotation, with the bitmap's centre fixed.
     */
    private float pinchDistance(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    private float pinchAngle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inEdit) {
                    float[] c = corners();
                    if (onHandle(x, y, c[0], c[1])) {
                        if (listener != null) {
                            listener.onDelete();
                        }
                        return true;
                    }
                    if (onHandle(x, y, c[2], c[3])) {
                        bringToFront();
                        if (listener != null) {
                            listener.onMoveToTop(this);
                        }
                        return true;
                    }
                    if (onHandle(x, y, c[4], c[5])) {
                        startGesture();
                        startDistance = distance(x, y);
                        startAngle = angle(x, y);
                        mode = MODE_HANDLE;
                        return true;
                    }
                }
                if (!onBitmap(x, y)) {
                    return false;
                }
                if (!inEdit && listener != null) {
                    listener.onSelect(this);
                }
                mode = MODE_DRAG;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == MODE_DRAG && event.getPointerCount() == 2) {
                    startGesture();
                    startDistance = pinchDistance(event);
                    startAngle = pinchAngle(event);
                    mode = MODE_PINCH;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_HANDLE) {
                    scaleRotate(distance(x, y) / startDistance, angle(x, y) - startAngle);
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    scaleRotate(pinchDistance(event) / startDistance, pinchAngle(event) - startAngle);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_PINCH) {
                    // The finger that stays goes on moving the bitmap.
                    int stay = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(stay);
                    lastY = event.getY(stay);
                    mode = MODE_DRAG;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return true;
    }
}
