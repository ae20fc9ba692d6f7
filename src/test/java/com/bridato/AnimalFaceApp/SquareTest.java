/*
 * Robolectric tests for the Square editor activity: opening, the toggle between a square frame and
 * one fitted to the picture, rotation, blurred or coloured backgrounds, sixteen effects, stickers,
 * text layers, saving, sharing and the back key. The last two tests call FilterEffects tasks and
 * BlurHelper directly on small bitmaps. Helpers wait in two ways: settle moves the main looper a
 * second on for animations and layout, and tapAndWait also waits while EditorDriver reports the
 * activity busy. imageBounds maps a view's bitmap through its image matrix, so placement can be
 * checked in view pixels. BitmapHolder's static fields link the views to the cached bitmaps.
 */
package com.bridato.AnimalFaceApp;

import static com.bridato.AnimalFaceApp.EditorDriver.shown;
import static com.bridato.AnimalFaceApp.EditorDriver.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bridato.AnimalFaceApp.Layview.EditableLayerView;
import com.bridato.AnimalFaceApp.blur.BlurHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SquareTest {
    /**
     * Button ids are these names plus _b. The order matches the tasks array in the filter test,
     * where index 5 is grayscale.
     */
    static final String[] EFFECTS = {"nashville", "amatorka", "miss", "tonecurve", "brannan", "grayscale", "gotham",
            "hefe", "country", "afterglow", "xpro2", "august", "aurora", "coldheart", "goldenhour", "lightparades"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Square open(int width, int height) throws Exception {
        // folder.newFile() gives each call a unique empty file, which the driver fills with a
        // picture of the given size.
        return EditorDriver.open(Square.class, EditorDriver.picture(folder.newFile(), width, height));
    }

    /** Runs the main looper one second on, so animations end and layouts settle. */
    static void settle() {
        // Runs every main-looper task due within the next second of looper time, so animated
        // changes finish before assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps and waits until a running filter or save is done. */
    static void tapAndWait(Square a, String tap) {
        EditorDriver.tap(a, tap);
        // The busy check covers work done off the UI thread; the settle after it lets the result's
        // follow-up layout finish.
        EditorDriver.idleUntil(() -> !EditorDriver.busy(a));
        settle();
    }

    static int[] pixels(Bitmap b) {
        // Row-major copy with a stride of the width, so pixel (x, y) is at index y * width + x.
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** Where the view's image matrix puts its whole bitmap, in view pixels. */
    static RectF imageBounds(Square a, String id) {
        Bitmap b = shown(a, id);
        // The rectangle starts as the bitmap's own bounds; mapRect turns it into where the matrix
        // draws it.
        RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
        ((ImageView) EditorDriver.view(a, id)).getImageMatrix().mapRect(r);
        return r;
    }

    /** The background layer's bitmap is drawn over the whole view (centre-cropped). */
    static void assertBackgroundCovers(Square a) {
        View v = EditorDriver.view(a, "imageView1");
        RectF r = imageBounds(a, "imageView1");
        // Allows 0.01 px of float error on each edge. The rectangle's text is the failure message.
        assertTrue(r.toString(), r.left <= 0.01f && r.top <= 0.01f && r.right >= v.getWidth() - 0.01f && r.bottom >= v.getHeight() - 0.01f);
    }

    static int visibility(Square a, String id) {
        return EditorDriver.view(a, id).getVisibility();
    }

    @Test
    public void opensFromLauncherShowingThePicture() throws Exception {
        File photo = EditorDriver.picture(folder.newFile("a.jpg"), 400, 300);
        Square a = EditorDriver.open(Square.class, photo);
        Bitmap bitmap = shown(a, "imageView");
        assertEquals(400, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        // The plain photo view and the background layer share one bitmap object, which is also
        // BitmapHolder.original.
        assertSame(bitmap, shown(a, "imageView1"));
        assertSame(bitmap, BitmapHolder.original);
        assertEquals(View.VISIBLE, EditorDriver.view(a, "mainButton_sec").getVisibility());
    }

    @Test
    public void opensASharedPictureAndClosesOnAFileThatIsNoPicture() throws Exception {
        File photo = EditorDriver.picture(folder.newFile("s.jpg"), 300, 400);
        // A portrait 300x400 picture arrives as a shared stream, and loading is waited out through
        // the busy flag.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        Square a = Robolectric.buildActivity(Square.class, send).setup().get();
        EditorDriver.idleUntil(() -> !EditorDriver.busy(a));
        assertEquals(300, shown(a, "imageView").getWidth());
        assertSame(shown(a, "imageView"), shown(a, "imageView1"));
        assertEquals(View.VISIBLE, visibility(a, "mainButton_sec"));

        // Legacy graphics decode any bytes to some bitmap, so the file that is no picture is a folder.
        Square b = EditorDriver.open(Square.class, folder.newFolder("t.jpg"));
        // A path that cannot be read as a picture makes the activity finish with the error toast.
        assertTrue(b.isFinishing());
        assertEquals("An unknown error occurred. Please try again or pick other image..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratioFitsTheFrameToThePictureThenMakesItSquareAgain() throws Exception {
        // A filter result left by an earlier session must not stand for the new picture.
        BitmapHolder.filtered = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
        Square a = open(400, 300);
        View frame = EditorDriver.view(a, "frame");
        int side = frame.getWidth();
        // The frame starts square, with a side equal to its width.
        assertEquals(side, frame.getHeight());
        EditorDriver.tap(a, "ratio_b");
        settle();
        assertEquals(side, frame.getWidth());
        // Fitted to a 400x300 picture, the frame keeps its width and takes three quarters of it as
        // height; for example, side 480 gives 360.
        assertEquals(side * 3 / 4, frame.getHeight());
        assertEquals(View.GONE, visibility(a, "background_b"));
        float[] m = new float[9];
        ((ImageView) EditorDriver.view(a, "imageView")).getImageMatrix().getValues(m);
        // The photo's scale is side / 400, so the 400-pixel-wide picture spans the frame width
        // exactly.
        assertEquals(side / 400f, m[0], 0.001f);
        EditorDriver.tap(a, "ratio_b");
        settle();
        assertEquals(side, frame.getHeight());
        // Back in the square frame, the background button comes back; it is hidden while the frame
        // is fitted.
        assertEquals(View.VISIBLE, visibility(a, "background_b"));
        EditorDriver.tap(a, "ratio_b");
        settle();
        // A third tap fits the frame again, so ratio_b toggles between the two forms.
        assertEquals(side * 3 / 4, frame.getHeight());
    }

    @Test
    public void rotateTurnsTheViewInASquareFrameAndTheBitmapInAFittedOne() throws Exception {
        Square a = open(400, 300);
        View frame = EditorDriver.view(a, "frame");
        int side = frame.getWidth();
        EditorDriver.tap(a, "rotate_b");
        settle();
        // In a square frame, rotation turns the view itself and keeps the original bitmap.
        assertEquals(90f, EditorDriver.view(a, "imageView").getRotation(), 0.01f);
        assertSame(BitmapHolder.original, shown(a, "imageView"));
        EditorDriver.tap(a, "ratio_b");
        settle();
        EditorDriver.tap(a, "rotate_b");
        settle();
        // In a fitted frame, rotation makes a new 300x400 bitmap and swaps the frame to side*3/4
        // wide by side high.
        assertEquals(300, shown(a, "imageView").getWidth());
        assertEquals(400, shown(a, "imageView").getHeight());
        assertEquals(side * 3 / 4, frame.getWidth());
        assertEquals(side, frame.getHeight());
        EditorDriver.tap(a, "rotate_b");
        settle();
        // The next turn goes back to a 400-wide bitmap and a landscape frame.
        assertEquals(400, shown(a, "imageView").getWidth());
        assertEquals(side, frame.getWidth());
        assertEquals(side * 3 / 4, frame.getHeight());
    }

    @Test
    public void backgroundBlursThePictureOrSetsAColourBehindIt() throws Exception {
        Square a = open(400, 300);
        ImageView overlay = (ImageView) EditorDriver.view(a, "imageView1");
        EditorDriver.tap(a, "background_b");
        assertEquals(View.VISIBLE, visibility(a, "recycler_background"));
        EditorDriver.tap(a, "recycler_background:0");
        Bitmap blurred = shown(a, "imageView1");
        // 133x100 is a third of 400x300 in each direction, with 400/3 rounded down.
        assertEquals(133, blurred.getWidth());
        assertEquals(100, blurred.getHeight());
        assertBackgroundCovers(a);
        // The photo above it stays fitted: full width, centred, bands above and below.
        View photo = EditorDriver.view(a, "imageView");
        RectF fitted = imageBounds(a, "imageView");
        assertEquals(photo.getWidth(), fitted.width(), 0.01f);
        // A 400x300 picture fitted to the view's full width is 0.75 of that width tall, centred
        // vertically.
        assertEquals(photo.getWidth() * 0.75f, fitted.height(), 0.01f);
        assertEquals(photo.getHeight() / 2f, fitted.centerY(), 0.01f);
        assertEquals(View.VISIBLE, visibility(a, "seekBarBlur"));
        ((SeekBar) EditorDriver.view(a, "seekBarBlur")).setProgress(25);
        // Moving the blur bar rebuilds the background, so its first pixel changes.
        assertNotEquals(pixels(blurred)[0], pixels(shown(a, "imageView1"))[0]);

        EditorDriver.tap(a, "recycler_background:2");
        // Entry 2 puts a white colour behind the overlay, which goes back to showing the original
        // picture, drawn at image alpha 100.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) overlay.getBackground()).getColor());
        assertSame(BitmapHolder.original, shown(a, "imageView1"));
        assertBackgroundCovers(a);
        assertEquals(View.VISIBLE, visibility(a, "seekBarOverlay"));
        assertEquals(100, overlay.getImageAlpha());
        ((SeekBar) EditorDriver.view(a, "seekBarOverlay")).setProgress(200);
        // The overlay bar's progress is used as the image alpha directly.
        assertEquals(200, overlay.getImageAlpha());
    }

    @Test
    public void eachEffectChangesThePhotoFromTheOriginalAndRotationKeepsIt() throws Exception {
        Square a = open(400, 300);
        Bitmap original = BitmapHolder.original;
        View image = EditorDriver.view(a, "imageView");
        EditorDriver.tap(a, "rotate_b");
        EditorDriver.tap(a, "effect_b");
        assertEquals(View.VISIBLE, visibility(a, "effects_sec"));
        List<Integer> results = new ArrayList<>();
        // The first hash is the unfiltered original; each effect's hash follows.
        results.add(Arrays.hashCode(pixels(original)));
        for (String effect : EFFECTS) {
            tapAndWait(a, effect + "_b");
            // Each effect result is stored as BitmapHolder.filtered and shown in the photo view.
            assertSame(shown(a, "imageView"), BitmapHolder.filtered);
            results.add(Arrays.hashCode(pixels(shown(a, "imageView"))));
        }
        // 17 distinct hashes: the original plus sixteen effects that each give a different
        // picture.
        assertEquals(17, new HashSet<>(results).size());
        // Effects replace each other: the first one again, after the others, gives the same picture.
        tapAndWait(a, "nashville_b");
        // Nashville after fifteen other effects matches its first result, so each effect works
        // from the original, not from the last result.
        assertEquals(results.get(1).intValue(), Arrays.hashCode(pixels(shown(a, "imageView"))));
        // An effect clears the rotation, so the next press turns the picture to 90 degrees.
        assertEquals(0f, image.getRotation(), 0.01f);
        Bitmap filtered = shown(a, "imageView");
        EditorDriver.tap(a, "rotate_b");
        settle();
        assertEquals(90f, image.getRotation(), 0.01f);
        // In the square frame, rotation turns the view and keeps the filtered bitmap.
        assertSame(filtered, shown(a, "imageView"));
        EditorDriver.tap(a, "ratio_b");
        settle();
        EditorDriver.tap(a, "rotate_b");
        assertEquals(300, shown(a, "imageView").getWidth());
        // In the fitted frame, the rotated bitmap is created from the filtered one, not from the
        // original.
        assertSame(filtered, shadowOf(shown(a, "imageView")).getCreatedFromBitmap());
        EditorDriver.tap(a, "effect_b");
        tapAndWait(a, "noeff_b");
        // No effect shows the original object again.
        assertSame(original, shown(a, "imageView"));
    }

    @Test
    public void aStickerBecomesASelectedLayerOverThePhoto() throws Exception {
        Square a = open(400, 300);
        ViewGroup frame = (ViewGroup) EditorDriver.view(a, "frame");
        int children = frame.getChildCount();
        EditorDriver.tap(a, "sticker_b");
        assertEquals(View.VISIBLE, visibility(a, "recycler_sticker_ic"));
        EditorDriver.tap(a, "recycler_sticker_ic:0");
        RecyclerView grid = (RecyclerView) EditorDriver.view(a, "recycler_sticker_all");
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Category 0 opens a grid sized to aniStickers.
        assertEquals(CollageAssets.aniStickers.length, grid.getAdapter().getItemCount());
        EditorDriver.tap(a, "recycler_sticker_all:1");
        assertEquals(children + 1, frame.getChildCount());
        EditableLayerView first = (EditableLayerView) frame.getChildAt(children);
        assertEquals(true, field(first, "inEdit"));
        assertEquals(View.GONE, grid.getVisibility());
        EditorDriver.tap(a, "recycler_sticker_ic:1");
        EditorDriver.tap(a, "recycler_sticker_all:0");
        assertEquals(children + 2, frame.getChildCount());
        // Adding a second sticker deselects the first and selects the new one.
        assertEquals(false, field(first, "inEdit"));
        assertEquals(true, field(frame.getChildAt(children + 1), "inEdit"));
    }

    @Test
    public void textWithItsStyleBecomesALayerOnDoneAndNothingOnCancel() throws Exception {
        Square a = open(400, 300);
        ViewGroup frame = (ViewGroup) EditorDriver.view(a, "frame");
        int children = frame.getChildCount();
        EditText text = (EditText) EditorDriver.view(a, "editText");
        EditorDriver.tap(a, "text_b");
        assertEquals(View.VISIBLE, visibility(a, "text_sec"));
        EditorDriver.tap(a, "editText=Hello");
        android.graphics.Typeface before = text.getTypeface();
        EditorDriver.tap(a, "textFontb");
        EditorDriver.tap(a, "recycler_font_typeface:1");
        assertNotSame(before, text.getTypeface());
        EditorDriver.tap(a, "textColB");
        EditorDriver.tap(a, "recycler_font_color:9");
        // Colour entry 9 sets the text colour to 0xFFFF5722.
        assertEquals(0xFFFF5722, text.getCurrentTextColor());
        EditorDriver.tap(a, "textBubbleb");
        EditorDriver.tap(a, "recycler_font_bubble:1");
        // Bubble entry 1 sets the EditText background from the bubble_01 drawable.
        assertEquals(R.drawable.bubble_01, shadowOf(text.getBackground()).getCreatedFromResId());
        EditorDriver.tap(a, "textsizeb");
        ((SeekBar) EditorDriver.view(a, "seekBarSize")).setProgress(60);
        // Progress 60 gives exactly 60 sp.
        assertEquals(60 * a.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
        EditorDriver.tap(a, "textSetb");
        EditorDriver.tap(a, "shadowC");
        assertEquals(5f, text.getShadowRadius(), 0.01f);
        settle();
        EditorDriver.tap(a, "textDone");
        assertEquals(View.GONE, visibility(a, "text_sec"));
        assertEquals(children + 1, frame.getChildCount());
        Bitmap layer = (Bitmap) field(frame.getChildAt(children), "bitmap");
        // The text layer's bitmap is the size of the EditText.
        assertEquals(text.getWidth(), layer.getWidth());
        assertEquals(text.getHeight(), layer.getHeight());
        EditorDriver.tap(a, "text_b");
        EditorDriver.tap(a, "textCancel");
        assertEquals(View.GONE, visibility(a, "text_sec"));
        // Cancel after a new text tap leaves the layer count as Done left it.
        assertEquals(children + 1, frame.getChildCount());
    }

    @Test
    public void saveAsksForStorageThenWritesTheFrameAsAJpeg() throws Exception {
        Square a = open(400, 300);
        EditorDriver.tap(a, "save");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // A denial for request code 1 gives the error toast and shows no save dialog.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No write storage permission! Cannot save the image.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        EditorDriver.tap(a, "save");
        EditorDriver.tap(a, "grant");
        // The save finishes off the UI thread, so the test idles until its dialog appears.
        EditorDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("SquareEmoji_\\d{8}_\\d{6}\\.jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), o);
        assertEquals(EditorDriver.view(a, "frame").getWidth(), o.outWidth);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(saved[0])) {
            in.read(head);
        }
        // FF D8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        // With the permission held, the save goes straight on, and the frame is drawn on the UI
        // thread only.
        Set<Thread> drawing = EditorDriver.drawingThreads(a, "frame");
        EditorDriver.tap(a, "save");
        // With the permission held, the second save needs no grant tap and shows a second dialog.
        EditorDriver.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), drawing);

        // A write that fails (a file stands where the folder should be) says so, with no dialog.
        File dir = saved[0].getParentFile();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // Replaces the SquareEmoji folder with a plain file of the same name, so writing into it
        // fails.
        assertTrue(dir.delete() && dir.createNewFile());
        tapAndWait(a, "save");
        assertEquals("Cannot save the image.", ShadowToast.getTextOfLatestToast());
        // A failed write shows a toast, and the dialog count stays at two.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareWritesTheFrameAndStartsAChooserForIt() throws Exception {
        Square a = open(400, 300);
        String[] buttons = {"shareToAll", "shareInstagram", "shareWhatapp"};
        String[] packages = {null, "com.instagram.android", "com.whatsapp"};
        for (int i = 0; i < buttons.length; i++) {
            EditorDriver.tap(a, buttons[i]);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(packages[i], share.getPackage());
            File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertEquals("toShare.jpg", file.getName());
            // The shared file is decoded at the frame's width, so the whole frame is written.
            assertEquals(EditorDriver.view(a, "frame").getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
        }
    }

    @Test
    public void backClosesTheOpenPanelsInOrderThenAsksToPressAgain() throws Exception {
        Square a = open(400, 300);
        EditorDriver.tap(a, "text_b");
        EditorDriver.tap(a, "background_b");
        // The text panel was opened first, yet the first back closes it and leaves the background
        // list open.
        EditorDriver.tap(a, "back");
        assertEquals(View.GONE, visibility(a, "text_sec"));
        assertEquals(View.VISIBLE, visibility(a, "recycler_background"));
        EditorDriver.tap(a, "back");
        assertEquals(View.GONE, visibility(a, "recycler_background"));
        EditorDriver.tap(a, "sticker_b");
        EditorDriver.tap(a, "back");
        assertEquals(View.GONE, visibility(a, "recycler_sticker_ic"));
        EditorDriver.tap(a, "effect_b");
        EditorDriver.tap(a, "back");
        assertEquals(View.GONE, visibility(a, "effects_sec"));
        // Clears toasts from earlier steps so the check below sees only the exit warning.
        ShadowToast.reset();
        EditorDriver.tap(a, "back");
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void theBlurRadiusNeverGoesBelowFive() throws Exception {
        // A small 120x90 picture keeps the pixel comparisons cheap.
        Square a = open(120, 90);
        EditorDriver.tap(a, "background_b");
        EditorDriver.tap(a, "recycler_background:0");
        SeekBar blur = (SeekBar) EditorDriver.view(a, "seekBarBlur");
        blur.setProgress(0);
        int[] at0 = pixels(shown(a, "imageView1"));
        blur.setProgress(5);
        // Progress 0 and 5 give the same pixels, so progress values below 5 are raised to 5.
        assertArrayEquals(at0, pixels(shown(a, "imageView1")));
        blur.setProgress(6);
        // Progress 6 is the first value that changes the blur.
        assertFalse(Arrays.equals(at0, pixels(shown(a, "imageView1"))));
    }

    @Test
    public void rotationWrapsAfterFourPressesTurningForward() throws Exception {
        Square a = open(400, 300);
        View image = EditorDriver.view(a, "imageView");
        for (int degrees : new int[]{90, 180, 270}) {
            EditorDriver.tap(a, "rotate_b");
            settle();
            assertEquals(degrees, image.getRotation(), 0.01f);
        }
        EditorDriver.tap(a, "rotate_b");
        settle();
        // The fourth press wraps from 270 back to 0 instead of going to 360.
        assertEquals(0f, image.getRotation(), 0.01f);
        EditorDriver.tap(a, "rotate_b");
        settle();
        assertEquals(90f, image.getRotation(), 0.01f);
    }

    @Test
    public void filterEffectsGiveSixteenDifferentResultsLeavingTheirInput() {
        // Six colours for a 3x2 bitmap; the second is half transparent (alpha 0x80), so alpha
        // handling can be checked.
        int[] colours = {0xFF102030, 0x80C08040, 0xFFFFFFFF, 0xFF000000, 0xFF3070E0, 0xFFE0D020};
        Bitmap input = Bitmap.createBitmap(colours, 3, 2, Bitmap.Config.ARGB_8888);
        FilterEffects f = new FilterEffects();
        // The tasks are built with null arguments, and doInBackground is called directly on the
        // test thread, with no AsyncTask run.
        FilterEffects.FilterTask[] tasks = {
                f.new NashvilleFilter(null, null, null), f.new AmatorkaFilter(null, null, null),
                f.new MissFilter(null, null, null), f.new ToneCurveFilter(null, null, null),
                f.new BrannanFilter(null, null, null), f.new GrayscaleFilter(null, null, null),
                f.new GothamFilter(null, null, null), f.new HefeFilter(null, null, null),
                f.new CountryFilter(null, null, null), f.new AfterglowFilter(null, null, null),
                f.new Xpro2Filter(null, null, null), f.new AugustFilter(null, null, null),
                f.new AuroraFilter(null, null, null), f.new ColdHeartFilter(null, null, null),
                f.new GoldenHourFilter(null, null, null), f.new LightParadesFilter(null, null, null)};
        List<String> results = new ArrayList<>();
        for (FilterEffects.FilterTask task : tasks) {
            int[] out = pixels(task.doInBackground(input));
            // The half-transparent pixel keeps alpha 0x80 through every effect.
            assertEquals(0x80, out[1] >>> 24);
            results.add(Arrays.toString(out));
            // The input bitmap must be unchanged after every task, so each result is a separate
            // bitmap.
            assertArrayEquals(colours, pixels(input));
        }
        assertEquals(16, new HashSet<>(results).size());
        // Pixel 4 is 0xFF3070E0 at (1, 1). After grayscale, its red equals its blue.
        int grey = pixels(tasks[5].doInBackground(input))[4];
        assertEquals(grey & 0xff, (grey >> 16) & 0xff);
    }

    @Test
    public void blurHelperSpreadsEachPixelOverItsRadiusLeavingTheInput() {
        int[] colours = new int[25];
        Arrays.fill(colours, 0xFF000000);
        // Index 12 is the centre of the 5x5 grid, at row 2 and column 2.
        colours[12] = 0xFFFFFFFF;
        Bitmap input = Bitmap.createBitmap(colours, 5, 5, Bitmap.Config.ARGB_8888);
        int[] out = pixels(BlurHelper.blur(null, input, 1));
        // 255 / 3 across the row, then / 3 down the column.
        assertEquals(0xFF1C1C1C, out[6]);
        assertEquals(0xFF1C1C1C, out[12]);
        // The corner lies beyond radius 1 of the centre and stays black.
        assertEquals(0xFF000000, out[0]);
        assertArrayEquals(colours, pixels(input));
        // Radius 0 gives the same output as radius 1.
        assertArrayEquals(out, pixels(BlurHelper.blur(null, input, 0)));
    }
}
