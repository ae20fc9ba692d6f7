package com.bridato.AnimalFaceApp;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridato.AnimalFaceApp.Layview.EditableLayerView;
import com.bridato.AnimalFaceApp.Layview.TouchImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Finger gestures on the editors' photos and layers. The screen is large (default density) so the
 * frames are 800 px square: ScaleGestureDetector takes no finger span below about 200 px here, and
 * the first step past its slop only starts a pinch, so reaching a zoom limit takes two pinches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class GestureTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the editor on 400x300 photos and, when stickers > 0, picks that many stickers. */
    <T extends Activity> T open(Class<T> editor, int photos, int stickers) throws Exception {
        File[] files = new File[photos];
        for (int i = 0; i < photos; i++) {
            files[i] = EditorDriver.picture(folder.newFile(), 400, 300);
        }
        T a = EditorDriver.open(editor, files);
        if (stickers > 0) {
            EditorDriver.tap(a, "sticker_b");
        }
        for (int i = 0; i < stickers; i++) {
            EditorDriver.tap(a, "recycler_sticker_ic:0");
            EditorDriver.tap(a, "recycler_sticker_all:0");
        }
        return a;
    }

    /** Sends one event with pointers at x0, y0, x1, y1, ... to v; true when it was taken. */
    static boolean send(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        boolean taken = v.dispatchTouchEvent(e);
        e.recycle();
        return taken;
    }

    static void tapAt(View v, float x, float y) {
        send(v, ACTION_DOWN, x, y);
        send(v, ACTION_UP, x, y);
    }

    /** Whether the layer takes a touch at (x, y); the touch is cancelled at once. */
    static boolean hits(View layer, float x, float y) {
        boolean taken = send(layer, ACTION_DOWN, x, y);
        send(layer, ACTION_CANCEL, x, y);
        return taken;
    }

    /**
     * One finger (from = x0, y0) or two (x0, y0, x1, y1) go down, move in 10 steps to the points
     * in to, stepMs apart, and lift; then what the lift posted runs.
     */
    static void gesture(View v, long stepMs, float[] from, float[] to) {
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        send(v, ACTION_DOWN, from[0], from[1]);
        if (from.length > 2) {
            send(v, ACTION_POINTER_DOWN | second, from);
        }
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            float[] at = new float[from.length];
            for (int k = 0; k < at.length; k++) {
                at[k] = from[k] + (to[k] - from[k]) * i / 10;
            }
            send(v, ACTION_MOVE, at);
        }
        if (from.length > 2) {
            send(v, ACTION_POINTER_UP | second, to);
        }
        send(v, ACTION_UP, to[0], to[1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        gesture(v, 0, new float[] {x0, y0}, new float[] {x1, y1});
    }

    /** Two fingers on a level line centred on (cx, cy), their span going from one value to another. */
    static void pinch(View v, float cx, float cy, float from, float to) {
        gesture(v, 0, new float[] {cx - from / 2, cy, cx + from / 2, cy}, new float[] {cx - to / 2, cy, cx + to / 2, cy});
    }

    /** Zoom (1 = fitted) and focus (image point at the view's centre, 0..1) read from the matrix. */
    static float[] state(View view) {
        ImageView v = (ImageView) view;
        float[] f = new float[9];
        v.getImageMatrix().getValues(f);
        float iw = v.getDrawable().getIntrinsicWidth();
        float ih = v.getDrawable().getIntrinsicHeight();
        float fit = Math.min(v.getWidth() / iw, v.getHeight() / ih);
        return new float[] {f[Matrix.MSCALE_X] / fit,
                (v.getWidth() / 2f - f[Matrix.MTRANS_X]) / (iw * f[Matrix.MSCALE_X]),
                (v.getHeight() / 2f - f[Matrix.MTRANS_Y]) / (ih * f[Matrix.MSCALE_Y])};
    }

    @Test
    public void squarePhotoZoomsBetweenItsLimitsWithALayerAbove() throws Exception {
        Square a = open(Square.class, 1, 1);
        View frame = EditorDriver.view(a, "frame");
        final int[] moves = {0};
        a.mainImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                moves[0]++;
            }
        });
        // The sticker covers the frame's middle (200..600); the fingers stay above it.
        pinch(frame, 400, 100, 250, 780);
        pinch(frame, 400, 100, 250, 780);
        assertEquals(3f, state(a.mainImage)[0], 1e-4f);
        assertTrue(moves[0] > 0);
        pinch(frame, 400, 100, 780, 250);
        pinch(frame, 400, 100, 780, 250);
        assertEquals(0.5f, state(a.mainImage)[0], 1e-4f);
        // Ratio mode 1 resets the zoom and locks it at 1.
        EditorDriver.tap(a, "ratio_b");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, state(a.mainImage)[0], 1e-4f);
        pinch(frame, 400, 100, 250, 780);
        assertEquals(1f, state(a.mainImage)[0], 1e-4f);
    }

    @Test
    public void squarePhotoPansWithinTheImage() throws Exception {
        Square a = open(Square.class, 1, 0);
        View frame = EditorDriver.view(a, "frame");
        pinch(frame, 400, 400, 250, 780);
        pinch(frame, 400, 400, 250, 780);
        float[] zoomed = state(a.mainImage);
        // Fitted, the 400x300 photo is 800x600; at zoom 3 it is 2400 wide.
        drag(frame, 400, 400, 340, 370);
        float[] panned = state(a.mainImage);
        assertEquals(zoomed[1] + 60f / 2400, panned[1], 1e-4f);
        assertEquals(zoomed[2] + 30f / 1800, panned[2], 1e-4f);
        // Dragged far right, the image's left edge stops at the view's.
        drag(frame, 100, 400, 700, 400);
        drag(frame, 100, 400, 700, 400);
        float[] f = new float[9];
        a.mainImage.getImageMatrix().getValues(f);
        assertEquals(0f, f[Matrix.MTRANS_X], 1e-3f);
    }

    @Test
    public void mirrorPanesTakeTheZoomWithTheFocusMirrored() throws Exception {
        Mirror a = open(Mirror.class, 1, 0);
        EditorDriver.tap(a, "pip_b");
        EditorDriver.tap(a, "recycler_mirror:4");
        View[] panes = {a.firstImage, a.secondImage, a.thirdImage, a.fourthImage};
        pinch(panes[0], 100, 120, 250, 780);
        drag(panes[0], 200, 200, 220, 170);
        float[] s = state(panes[0]);
        assertTrue(s[0] > 2 && Math.abs(s[1] - 0.5f) > 0.05f && Math.abs(s[2] - 0.5f) > 0.05f);
        assertArrayEquals(new float[] {s[0], 1 - s[1], s[2]}, state(panes[1]), 1e-4f);
        assertArrayEquals(new float[] {s[0], s[1], 1 - s[2]}, state(panes[2]), 1e-4f);
        assertArrayEquals(new float[] {s[0], 1 - s[1], 1 - s[2]}, state(panes[3]), 1e-4f);
        // Choosing a layout resets every pane.
        EditorDriver.tap(a, "recycler_mirror:4");
        for (View pane : panes) {
            assertArrayEquals(new float[] {1, 0.5f, 0.5f}, state(pane), 1e-4f);
        }
    }

    @Test
    public void collagePhotoZoomsAndPansSlowlyYetALongPressStartsItsDrag() throws Exception {
        Collage a = open(Collage.class, 2, 0);
        BitmapHolder.draggedBitmap = null;
        // Fingers moving for a second zoom and pan the photo; they start no drag.
        gesture(a.photo2, 100, new float[] {75, 400, 325, 400}, new float[] {-100, 400, 500, 400});
        float[] zoomed = state(a.photo2);
        gesture(a.photo2, 100, new float[] {200, 400}, new float[] {100, 400});
        assertTrue(zoomed[0] > 1.5f);
        assertTrue(state(a.photo2)[1] > zoomed[1]);
        assertNull(a.activePhoto);
        // A finger held still does.
        send(a.photo2, ACTION_DOWN, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        send(a.photo2, ACTION_UP, 50, 50);
        assertSame(a.photo2, a.activePhoto);
        assertSame(BitmapHolder.bitmap2, BitmapHolder.draggedBitmap);
    }

    @Test
    public void layerMovesAndTurnsByItsHandleAndTwoFingers() throws Exception {
        Square a = open(Square.class, 1, 1);
        View frame = EditorDriver.view(a, "frame");
        View layer = a.layers.get(0);
        float[] photo = state(a.mainImage);
        // The 64 px sticker is placed 400 px wide in the middle of the 800 px frame.
        assertTrue(hits(layer, 400, 400));
        assertFalse(hits(layer, 620, 400));
        drag(frame, 400, 400, 500, 450);
        assertTrue(hits(layer, 620, 450));
        assertFalse(hits(layer, 250, 450));
        assertArrayEquals(photo, state(a.mainImage), 0);
        // The rotate/scale handle (bottom-right, 700,650) dragged to 250,700: 1.25 times, a quarter turn.
        drag(frame, 700, 650, 250, 700);
        assertTrue(hits(layer, 740, 450));
        // Two fingers, 400 apart level, end 320 apart upright: 0.8 times, another quarter turn.
        gesture(frame, 0, new float[] {300, 450, 700, 450}, new float[] {500, 290, 500, 610});
        assertFalse(hits(layer, 740, 450));
        // Turned half round, the delete handle sits at the bottom-right corner (700,650).
        tapAt(frame, 710, 660);
        assertEquals(0, a.layers.size());
        assertEquals(-1, ((ViewGroup) frame).indexOfChild(layer));
    }

    @Test
    public void layersAreSelectedBroughtToTopAndDeletedInEachEditor() throws Exception {
        for (Class<? extends Activity> editor : new Class[] {Square.class, Mirror.class, Collage.class}) {
            Activity a = open(editor, editor == Collage.class ? 2 : 1, 2);
            List<EditableLayerView> layers = a instanceof Square ? ((Square) a).layers
                    : a instanceof Mirror ? ((Mirror) a).stickers : ((Collage) a).layers;
            ViewGroup frame = (ViewGroup) EditorDriver.view(a, "frame");
            View first = layers.get(0);
            View second = layers.get(1);
            // The second, in edit, goes down-right to 400..800; a touch on the first selects it.
            drag(frame, 400, 400, 600, 600);
            tapAt(frame, 250, 250);
            // Out of edit, the second no longer deletes at its top-left handle.
            tapAt(frame, 390, 390);
            assertEquals(2, layers.size());
            // The first's move-to-top handle (600,200).
            tapAt(frame, 610, 190);
            assertSame(first, frame.getChildAt(frame.getChildCount() - 1));
            assertSame(first, layers.get(1));
            // The first's delete handle (200,200).
            tapAt(frame, 190, 190);
            assertEquals(-1, frame.indexOfChild(first));
            assertEquals(1, layers.size());
            assertSame(second, layers.get(0));
        }
    }
}
