/*
 * Robolectric tests that drive the Mirror editor activity through EditorDriver taps, then check
 * which bitmap each pane shows, how panes follow a dragged pane, and how effects, stickers, text,
 * saving, sharing and the back key behave. Tests compare pane contents by identity with the static
 * BitmapHolder fields, so a field is read only after the step that fills it. Background work goes
 * through AsyncTask, so tests call settle after effect or save taps and before asserting. drag and
 * assertMirrored read the panes' image matrices, where index 0 is the scale, 2 is the x offset and
 * 5 is the y offset.
 */
package com.bridato.AnimalFaceApp;

import static com.bridato.AnimalFaceApp.EditorDriver.shown;
import static com.bridato.AnimalFaceApp.EditorDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bridato.AnimalFaceApp.Layview.EditableLayerView;
import com.bridato.AnimalFaceApp.Layview.TouchImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call makes a new uniquely named temp file, so one test can open several activities. The
     * 400x300 size is what the width and height assertions below expect.
     */
    Mirror open() throws Exception {
        return EditorDriver.open(Mirror.class, EditorDriver.picture(File.createTempFile("pic", ".jpg", folder.getRoot()), 400, 300));
    }

    /** Waits until every AsyncTask queued so far has run and delivered its result. */
    static void settle() throws Exception {
        // SERIAL_EXECUTOR runs its tasks one at a time in queue order, so this empty task can only
        // finish after every task queued before it.
        FutureTask<Void> mark = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(mark);
        // Throws TimeoutException if the queued work takes longer than 10 seconds, so a stuck task
        // fails the test instead of hanging it.
        mark.get(10, TimeUnit.SECONDS);
        // Results reach the UI through callbacks posted to the main looper, so the looper is idled
        // only after the mark has finished; idling first could run before those callbacks are
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares by identity, not by pixels. Passing fewer bitmaps than panes checks only the
     * leading panes, and a null entry asserts that pane shows nothing.
     */
    static void assertPanes(Mirror a, Bitmap... panes) {
        for (int i = 0; i < panes.length; i++) {
            assertSame("pane " + (i + 1), panes[i], shown(a, "imageView" + (i + 1)));
        }
    }

    /** One finger drags the pane by (dx, dy); the picture in it moves as far. */
    static void drag(ImageView v, float dx, float dy) {
        // m holds the matrix before the gesture and n holds it after; only the translation entries
        // 2 and 5 are compared.
        float[] m = new float[9], n = new float[9];
        v.getImageMatrix().getValues(m);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // The gesture starts at the pane's centre, makes one move of (dx, dy), and lifts at the
        // moved point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        v.getImageMatrix().getValues(n);
        // The offset must change by exactly dx and dy. Callers first raise the minimum zoom to 2,
        // which enlarges the picture before the drag.
        assertEquals(m[2] + dx, n[2], 0.01);
        assertEquals(m[5] + dy, n[5], 0.01);
    }

    /** Pane idB is zoomed like pane idA, its offset mirrored on the axes asked for. */
    static void assertMirrored(Mirror a, String idA, String idB, boolean acrossX, boolean acrossY) {
        ImageView va = (ImageView) EditorDriver.view(a, idA), vb = (ImageView) EditorDriver.view(a, idB);
        float[] m = new float[9], n = new float[9];
        va.getImageMatrix().getValues(m);
        vb.getImageMatrix().getValues(n);
        // Both panes must use the same scale.
        assertEquals(m[0], n[0], 1e-4);
        // w and h are the picture's drawn size in pane A; pane A's size also stands in for pane
        // B's, so the panes must be the same size.
        float w = m[0] * va.getDrawable().getIntrinsicWidth(), h = m[0] * va.getDrawable().getIntrinsicHeight();
        // Mirrored across X, the offset becomes the gap on the far side. For example, with a
        // 200-wide pane, a 400-wide picture and an x offset of -150, B's offset is 200 - 400 + 150
        // = -50.
        assertEquals(acrossX ? va.getWidth() - w - m[2] : m[2], n[2], 0.01);
        assertEquals(acrossY ? va.getHeight() - h - m[5] : m[5], n[5], 0.01);
    }

    @Test
    public void opensFromLauncherShowingThePictureAndItsMirror() throws Exception {
        File photo = EditorDriver.picture(folder.newFile("a.jpg"), 400, 300);
        Mirror a = EditorDriver.open(Mirror.class, photo);
        Bitmap original = shown(a, "imageView1");
        assertEquals(400, original.getWidth());
        // The first pane shows the very object cached as the original, not a copy.
        assertSame(original, BitmapHolder.original);
        Bitmap mirrored = shown(a, "imageView2");
        // The second pane shows the cached horizontal flip, which keeps the source height of 300.
        assertSame(mirrored, BitmapHolder.flippedHorizontal);
        assertNotSame(original, mirrored);
        assertEquals(300, mirrored.getHeight());
        assertEquals(View.VISIBLE, EditorDriver.view(a, "mainButton_sec").getVisibility());
        // rak2 stays hidden in the default two-pane view; the layout tests show it only after a
        // four-pane entry is chosen.
        assertEquals(View.GONE, EditorDriver.view(a, "rak2").getVisibility());
    }

    @Test
    public void opensASharedPictureAndClosesOnAFileThatIsNoPicture() throws Exception {
        // Opens the activity as a share target, with the picture passed as an EXTRA_STREAM file
        // URI instead of through EditorDriver.open.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(EditorDriver.picture(folder.newFile("s.jpg"), 200, 100)));
        Mirror a = Robolectric.buildActivity(Mirror.class, send).setup().get();
        // The shared picture only appears after later work, so the test idles until the second
        // pane has a bitmap.
        EditorDriver.idleUntil(() -> shown(a, "imageView2") != null);
        assertEquals(200, shown(a, "imageView1").getWidth());
        assertSame(BitmapHolder.flippedHorizontal, shown(a, "imageView2"));
        assertEquals(View.VISIBLE, EditorDriver.view(a, "mainButton_sec").getVisibility());

        // By default LEGACY decodes any bytes as a 100x100 picture; a device gives nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notes = folder.newFile("notes.txt");
        Files.write(notes.toPath(), "no picture".getBytes());
        // The text file cannot be decoded, so the activity must finish and show the error toast.
        Mirror b = EditorDriver.open(Mirror.class, notes);
        assertTrue(b.isFinishing());
        assertEquals("An unknown error occurred. Please try again or pick other image..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layoutListOffersSixAndFourPanesFollowTheMovedOneMirrored() throws Exception {
        Mirror a = open();
        EditorDriver.tap(a, "pip_b");
        // The layout list has six entries; entries 4 and 5 give four panes, and entries 0 to 3
        // give two.
        assertEquals(6, ((RecyclerView) EditorDriver.view(a, "recycler_mirror")).getAdapter().getItemCount());
        EditorDriver.tap(a, "recycler_mirror:4");
        assertEquals(View.VISIBLE, EditorDriver.view(a, "rak2").getVisibility());
        assertPanes(a, BitmapHolder.original, BitmapHolder.flippedHorizontal, BitmapHolder.flippedVertical, BitmapHolder.flippedBoth);
        TouchImageView fourth = (TouchImageView) EditorDriver.view(a, "imageView4");
        fourth.setMinZoom(2f);
        drag(fourth, 12, 8);
        // Pane 4 holds the double flip, so pane 3 (vertical flip) mirrors it across X, pane 2
        // (horizontal flip) across Y, and pane 1 across both axes.
        assertMirrored(a, "imageView4", "imageView3", true, false);
        assertMirrored(a, "imageView4", "imageView2", false, true);
        assertMirrored(a, "imageView4", "imageView1", true, true);
    }

    @Test
    public void twoPaneLayoutsPairTheFlipsAndReuseTheCachedOnes() throws Exception {
        Mirror a = open();
        // These three are read before any layout change; flippedVertical and flippedBoth are read
        // after entry 5, once that layout has put them in place.
        Bitmap o = BitmapHolder.original, h = BitmapHolder.flippedHorizontal, small = BitmapHolder.scaledDown;
        EditorDriver.tap(a, "pip_b");
        EditorDriver.tap(a, "recycler_mirror:5");
        Bitmap v = BitmapHolder.flippedVertical, both = BitmapHolder.flippedBoth;
        // Entry 5 shows the same four bitmaps as entry 4, but in the order h, o, both, v.
        assertPanes(a, h, o, both, v);
        // Expected panes for entries 0 to 3: two horizontal pairings, then two vertical ones. Each
        // is laid out in one row, horizontal for the first two and vertical for the last two.
        Bitmap[][] panes = {{o, h}, {h, o}, {o, v}, {v, o}};
        for (int i = 0; i < 4; i++) {
            EditorDriver.tap(a, "recycler_mirror:" + i);
            assertPanes(a, panes[i]);
            assertEquals(View.GONE, EditorDriver.view(a, "rak2").getVisibility());
            assertEquals(i < 2 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL,
                    ((LinearLayout) EditorDriver.view(a, "rak1")).getOrientation());
            // Pane 3's tag keeps the scaledDown bitmap read at the start through every two-pane
            // switch.
            assertSame(small, EditorDriver.view(a, "imageView3").getTag());
        }
        TouchImageView second = (TouchImageView) EditorDriver.view(a, "imageView2");
        second.setMinZoom(2f);
        drag(second, 6, -9);
        // Entry 3 pairs the vertical flip with the original, so pane 1 follows pane 2 mirrored
        // across Y only.
        assertMirrored(a, "imageView2", "imageView1", false, true);
        EditorDriver.tap(a, "recycler_mirror:4");
        // Going back to entry 4 reuses the flip objects read earlier instead of making new ones.
        assertPanes(a, o, h, v, both);
    }

    @Test
    public void effectFiltersBothPanesAndNoEffectRestoresThem() throws Exception {
        Mirror a = open();
        EditorDriver.tap(a, "effect_b");
        assertEquals(View.VISIBLE, EditorDriver.view(a, "effects_sec").getVisibility());
        EditorDriver.tap(a, "grayscale_b");
        settle();
        Bitmap grey = shown(a, "imageView1"), second = shown(a, "imageView2");
        // The grey result is a new bitmap in each pane, still at the source size of 400x300.
        assertNotSame(BitmapHolder.original, grey);
        assertNotSame(BitmapHolder.flippedHorizontal, second);
        assertEquals(400, second.getWidth());
        assertEquals(300, second.getHeight());
        int p = grey.getPixel(350, 250), q = BitmapHolder.original.getPixel(350, 250);
        // The sample pixel's red and blue differ in the original, so equal channels afterwards
        // show the filter ran.
        assertTrue(Color.red(q) != Color.blue(q));
        assertEquals(Color.red(p), Color.green(p));
        assertEquals(Color.red(p), Color.blue(p));
        // In the two-pane layout the third pane stays empty even after an effect.
        assertNull(shown(a, "imageView3"));
        EditorDriver.tap(a, "noeff_b");
        // No effect puts back the cached original and horizontal flip objects, and leaves the
        // lower panes empty.
        assertPanes(a, BitmapHolder.original, BitmapHolder.flippedHorizontal, null, null);
    }

    @Test
    public void effectsReachTheLowerPanesOnlyInFourPaneLayouts() throws Exception {
        Mirror a = open();
        EditorDriver.tap(a, "pip_b");
        EditorDriver.tap(a, "recycler_mirror:4");
        EditorDriver.tap(a, "effect_b");
        EditorDriver.tap(a, "nashville_b");
        settle();
        for (int i = 1; i <= 4; i++) {
            Bitmap b = shown(a, "imageView" + i);
            // Each pane's tag holds its unfiltered bitmap, so a shown bitmap that differs from the
            // tag is a filtered result.
            assertNotSame(EditorDriver.view(a, "imageView" + i).getTag(), b);
            assertEquals(300, b.getHeight());
        }
        EditorDriver.tap(a, "noeff_b");
        assertPanes(a, BitmapHolder.original, BitmapHolder.flippedHorizontal, BitmapHolder.flippedVertical, BitmapHolder.flippedBoth);
        EditorDriver.tap(a, "pip_b");
        // Entry 2 pairs the original with the vertical flip. Here the effect changes pane 2, while
        // panes 3 and 4 keep their unfiltered flips.
        EditorDriver.tap(a, "recycler_mirror:2");
        EditorDriver.tap(a, "effect_b");
        EditorDriver.tap(a, "nashville_b");
        settle();
        assertSame(BitmapHolder.flippedVertical, shown(a, "imageView3"));
        assertSame(BitmapHolder.flippedBoth, shown(a, "imageView4"));
        assertNotSame(BitmapHolder.flippedVertical, shown(a, "imageView2"));
    }

    @Test
    public void stickerFromACategoryBecomesTheSelectedLayer() throws Exception {
        Mirror a = open();
        ViewGroup frame = (ViewGroup) EditorDriver.view(a, "frame");
        int layers = frame.getChildCount();
        EditorDriver.tap(a, "sticker_b");
        RecyclerView icons = (RecyclerView) EditorDriver.view(a, "recycler_sticker_ic");
        assertEquals(View.VISIBLE, icons.getVisibility());
        // The icon list has one entry per sticker category icon; category 7 opens a grid sized to
        // emoStickers.
        assertEquals(CollageAssets.stickerIcons.length, icons.getAdapter().getItemCount());
        EditorDriver.tap(a, "recycler_sticker_ic:7");
        RecyclerView grid = (RecyclerView) EditorDriver.view(a, "recycler_sticker_all");
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(CollageAssets.emoStickers.length, grid.getAdapter().getItemCount());
        EditorDriver.tap(a, "recycler_sticker_all:1");
        assertEquals(layers + 1, frame.getChildCount());
        // The new sticker is added as the frame's last child, is also the first entry of the
        // activity's stickers list, and starts selected.
        EditableLayerView layer = (EditableLayerView) frame.getChildAt(layers);
        assertSame(layer, a.stickers.get(0));
        assertEquals(true, field(layer, "inEdit"));
        // Compared pixel by pixel with a fresh decode of the same resource, because the layer
        // holds its own bitmap object.
        assertTrue(((Bitmap) field(layer, "bitmap")).sameAs(
                BitmapFactory.decodeResource(a.getResources(), CollageAssets.emoStickers[1])));
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void styledTextBecomesALayerOnDoneAndCancelAddsNothing() throws Exception {
        Mirror a = open();
        ViewGroup frame = (ViewGroup) EditorDriver.view(a, "frame");
        int layers = frame.getChildCount();
        EditText text = (EditText) EditorDriver.view(a, "editText");
        Typeface face = text.getTypeface();
        for (String tap : new String[]{"text_b", "editText=Hello", "textFontb", "recycler_font_typeface:1",
                "textColB", "recycler_font_color:0", "textBubbleb", "recycler_font_bubble:1", "textsizeb"}) {
            EditorDriver.tap(a, tap);
        }
        assertEquals(View.VISIBLE, EditorDriver.view(a, "text_sec").getVisibility());
        assertNotSame(face, text.getTypeface());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertTrue(text.getBackground() instanceof BitmapDrawable);
        SeekBar size = (SeekBar) EditorDriver.view(a, "seekBarSize");
        assertEquals(View.VISIBLE, size.getVisibility());
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        size.setProgress(10);
        // Progress 10 gives 20 sp, so low progress values are raised, while progress 45 gives
        // exactly 45 sp.
        assertEquals(20 * sp, text.getTextSize(), 0.01);
        size.setProgress(45);
        assertEquals(45 * sp, text.getTextSize(), 0.01);
        EditorDriver.tap(a, "textSetb");
        EditorDriver.tap(a, "shadowC");
        assertEquals(5f, text.getShadowRadius(), 0);

        // Cancel closes the text panel and adds no layer. Done after a new text tap adds one layer
        // with a bitmap the size of the EditText.
        EditorDriver.tap(a, "textCancel");
        assertEquals(View.GONE, EditorDriver.view(a, "text_sec").getVisibility());
        assertEquals(layers, frame.getChildCount());
        EditorDriver.tap(a, "text_b");
        EditorDriver.tap(a, "textDone");
        assertEquals(View.GONE, EditorDriver.view(a, "text_sec").getVisibility());
        assertEquals(layers + 1, frame.getChildCount());
        EditableLayerView layer = (EditableLayerView) frame.getChildAt(layers);
        Bitmap b = (Bitmap) field(layer, "bitmap");
        assertEquals(text.getWidth(), b.getWidth());
        assertEquals(text.getHeight(), b.getHeight());
        assertEquals(true, field(layer, "inEdit"));
    }

    @Test
    public void saveAsksForThePermissionThenWritesTheFrameAndShowsTheDialog() throws Exception {
        Mirror a = open();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji");
        // Clears earlier saves from the public Pictures/SquareEmoji folder, so the count below
        // sees only this save.
        for (File old : dir.exists() ? dir.listFiles() : new File[0]) {
            old.delete();
        }
        EditorDriver.tap(a, "save");
        // The save tap asks for WRITE_EXTERNAL_STORAGE with request code 1.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        EditorDriver.tap(a, "grant");
        settle();
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The file name is SquareEmoji_ followed by an 8-digit group and a 6-digit group.
        assertTrue(saved[0].getName().matches("SquareEmoji_\\d{8}_\\d{6}\\.jpg"));
        View frame = EditorDriver.view(a, "frame");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decodes only the image bounds, which is enough to compare the saved size with the
        // frame's.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        assertEquals(frame.getWidth(), size.outWidth);
        assertEquals(frame.getHeight(), size.outHeight);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // 0xFFD8 is the JPEG start-of-image marker, so the file is written as JPEG.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveWithThePermissionHeldSavesAtOnceAndARefusalSaysItCannot() throws Exception {
        Mirror a = open();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The recorder is set up before the tap, so it sees every thread that draws the frame
        // during the save.
        Set<Thread> drawing = EditorDriver.drawingThreads(a, "frame");
        EditorDriver.tap(a, "save");
        // With the permission already granted, no request is made and the save goes ahead.
        assertNull(shadowOf(a).getLastRequestedPermission());
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The frame is captured on the UI thread, never by the background save.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), drawing);

        Mirror b = open();
        EditorDriver.tap(b, "save");
        // Delivers a denial for request code 1 directly, as if the user had refused.
        b.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No write storage permission! Cannot save the image.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWritesTheFrameAndOffersItToAllOrTheNamedApp() throws Exception {
        Mirror a = open();
        String[] buttons = {"shareToAll", "shareInstagram", "shareWhatapp"};
        // Share to all leaves the package unset; the other two buttons target the named apps.
        String[] apps = {null, "com.instagram.android", "com.whatsapp"};
        for (int i = 0; i < 3; i++) {
            EditorDriver.tap(a, buttons[i]);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            // Each share writes the frame to toShare.jpg in the external cache folder, and that
            // file is passed as the stream.
            assertEquals(new File(a.getExternalCacheDir(), "toShare.jpg"), file);
            assertEquals(EditorDriver.view(a, "frame").getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
        }
    }

    @Test
    public void backClosesTheOpenPanelFirstThenWarnsBeforeExit() throws Exception {
        Mirror a = open();
        String[][] panels = {{"pip_b", "recycler_mirror"}, {"sticker_b", "recycler_sticker_ic"},
                {"effect_b", "effects_sec"}, {"text_b", "text_sec"}};
        for (String[] panel : panels) {
            EditorDriver.tap(a, panel[0]);
            assertEquals(View.VISIBLE, EditorDriver.view(a, panel[1]).getVisibility());
            EditorDriver.tap(a, "back");
            assertEquals(View.GONE, EditorDriver.view(a, panel[1]).getVisibility());
        }
        // With two panels open, the first back closes only the text panel and the second closes
        // the effects panel.
        EditorDriver.tap(a, "text_b");
        EditorDriver.tap(a, "effect_b");
        EditorDriver.tap(a, "back");
        assertEquals(View.GONE, EditorDriver.view(a, "text_sec").getVisibility());
        assertEquals(View.VISIBLE, EditorDriver.view(a, "effects_sec").getVisibility());
        EditorDriver.tap(a, "back");
        assertEquals(View.GONE, EditorDriver.view(a, "effects_sec").getVisibility());
        // No exit warning appears while a panel is still being closed.
        assertNull(ShadowToast.getTextOfLatestToast());
        EditorDriver.tap(a, "back");
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        // The first back press with no panel open only warns; the activity keeps running.
        assertTrue(!a.isFinishing());
    }
}
