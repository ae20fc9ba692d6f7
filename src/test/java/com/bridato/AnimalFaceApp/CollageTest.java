/*
 * Checks the collage editor under Robolectric. Each test opens it through EditorDriver with
 * generated pictures of known sizes, so a photo's bitmap width shows which picture it holds.
 * Collage state is checked in three ways: the static BitmapHolder slots, the photo views, and
 * shape, which encodes the visible nesting inside frame1 as a string such as V[H[1,2],3].
 * assertStarts and assertMargins are reused after every layout change. BitmapHolder is static, so
 * its values carry over between tests unless a test resets them.
 */
package com.bridato.AnimalFaceApp;

import static com.bridato.AnimalFaceApp.EditorDriver.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridato.AnimalFaceApp.Layview.EditableLayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * n is 1 to 4 and picks the view with id imageView + n.
     */
    static Bitmap shown(Collage a, int n) {
        return EditorDriver.shown(a, "imageView" + n);
    }

    File[] pictures(int count) throws Exception {
        // Picture i gets size i, so the widths 400, 300, 200 and 320 tell the pictures apart;
        // count may be at most 4.
        int[][] sizes = {{400, 300}, {300, 400}, {200, 200}, {320, 160}};
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = EditorDriver.picture(folder.newFile(i + ".jpg"), sizes[i][0], sizes[i][1]);
        }
        return files;
    }

    static View v(Collage a, String id) {
        return EditorDriver.view(a, id);
    }

    /** The shown arrangement: a photo is its number, a row or column of two or more H[..] or V[..]. */
    static String shape(View v) {
        if (!(v instanceof LinearLayout)) {
            // A leaf is named by its id with the "imageView" prefix cut off, so imageView3 becomes
            // "3".
            return v.getResources().getResourceEntryName(v.getId()).substring("imageView".length());
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < ((LinearLayout) v).getChildCount(); i++) {
            // GONE children are left out, so a row whose only visible child is photo 3 reduces to
            // "3".
            if (((LinearLayout) v).getChildAt(i).getVisibility() != View.GONE) {
                parts.add(shape(((LinearLayout) v).getChildAt(i)));
            }
        }
        // For example, a vertical layout holding two horizontal rows of two photos reads
        // V[H[1,2],H[3,4]].
        return parts.size() == 1 ? parts.get(0)
                : (((LinearLayout) v).getOrientation() == LinearLayout.VERTICAL ? "V[" : "H[") + String.join(",", parts) + "]";
    }

    /** Every shown photo has the collage margin where it meets another photo and none at the frame's edge. */
    static void assertMargins(Collage a) {
        View frame = v(a, "frame1");
        // The dimension is truncated to whole pixels and compared exactly.
        int space = (int) a.getResources().getDimension(R.dimen.collage_margin);
        int[] f = new int[2], p = new int[2];
        frame.getLocationInWindow(f);
        for (View photo : new View[]{a.photo1, a.photo2, a.photo3, a.photo4}) {
            if (photo.isShown()) {
                photo.getLocationInWindow(p);
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) photo.getLayoutParams();
                // left and top measure from the frame's corner to the photo's outer margin edge; a
                // value above 0 means another photo lies before it on that side.
                int left = p[0] - f[0] - m.leftMargin, top = p[1] - f[1] - m.topMargin;
                String at = shape(photo) + " in " + shape(frame);
                assertEquals(at, left > 0 ? space : 0, m.leftMargin);
                assertEquals(at, top > 0 ? space : 0, m.topMargin);
                // If the outer edge stops short of the frame's width, another photo follows on the
                // right, so the right margin must be the collage margin.
                assertEquals(at, left + m.leftMargin + photo.getWidth() + m.rightMargin < frame.getWidth() ? space : 0, m.rightMargin);
                assertEquals(at, top + m.topMargin + photo.getHeight() + m.bottomMargin < frame.getHeight() ? space : 0, m.bottomMargin);
            }
        }
    }

    static Bitmap slot(int n) {
        // Index 0 is null so that n lines up with slots 1 to 4.
        return new Bitmap[]{null, BitmapHolder.bitmap1, BitmapHolder.bitmap2, BitmapHolder.bitmap3, BitmapHolder.bitmap4}[n];
    }

    /** The first count photos show their slots' pictures in the given arrangement. */
    static void assertStarts(Collage a, int count, String arrangement) {
        for (int n = 1; n <= count; n++) {
            assertSame(slot(n), shown(a, n));
        }
        // BitmapHolder.photoCount must match the number of pictures opened.
        assertEquals(count, BitmapHolder.photoCount);
        assertEquals(arrangement, shape(v(a, "frame1")));
        assertMargins(a);
    }

    /** Long-presses photo from and drops it on photo to, as the system's drag delivers it. */
    static void drag(Collage a, int from, int to) {
        View dragged = v(a, "imageView" + from);
        // The long press must be consumed. The drop then carries the pressed view as its local
        // state, as a system drag started from it would.
        assertTrue(dragged.performLongClick());
        v(a, "imageView" + to).dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setLocalState(dragged).build());
    }

    static void tapAndWait(Collage a, String... taps) {
        for (String tap : taps) {
            EditorDriver.tap(a, tap);
            // A wait that times out is not reported here; the assertions that follow catch the
            // failure.
            EditorDriver.idleUntil(() -> !EditorDriver.busy(a));
        }
    }

    @Test
    public void opensFromLauncherWithFourPictures() throws Exception {
        Collage a = EditorDriver.open(Collage.class, pictures(4));
        // Each picture is shown at its own size, so photo n holds picture n.
        int[] widths = {400, 300, 200, 320};
        for (int n = 1; n <= 4; n++) {
            assertEquals(widths[n - 1], shown(a, n).getWidth());
        }
        // Four pictures start as two rows of two.
        assertStarts(a, 4, "V[H[1,2],H[3,4]]");
    }

    @Test
    public void opensTwoOrThreePicturesInTheirStartingLayout() throws Exception {
        File[] files = pictures(3);
        // The first two files alone start side by side in one row.
        assertStarts(EditorDriver.open(Collage.class, Arrays.copyOf(files, 2)), 2, "H[1,2]");
        Collage three = EditorDriver.open(Collage.class, files);
        assertStarts(three, 3, "V[H[1,2],3]");
        // The third photo holds the third picture, which is 200 wide.
        assertEquals(200, shown(three, 3).getWidth());
    }

    @Test
    public void closesOnASinglePictureOrOnAFileThatIsNoPicture() throws Exception {
        File[] files = pictures(1);
        // A single picture closes the editor without a toast.
        assertTrue(EditorDriver.open(Collage.class, files).isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        // With this set, BitmapFactory refuses bytes it cannot decode instead of returning a
        // placeholder, so the text file counts as no picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notes = folder.newFile("notes.jpg");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes());
        }
        assertTrue(EditorDriver.open(Collage.class, files[0], notes).isFinishing());
        // The message is matched exactly, including its double period.
        assertEquals("An unknown error occurred. Please try again or pick other image..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layoutListOffersTheThreePhotoLayoutsAndRearrangesThePhotos() throws Exception {
        Collage a = EditorDriver.open(Collage.class, pictures(3));
        EditorDriver.tap(a, "collage_b");
        RecyclerView list = (RecyclerView) v(a, "recycler_collage");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Three photos offer six layouts.
        assertEquals(6, list.getAdapter().getItemCount());
        // Layout 2 for three photos puts photo 1 on its own and stacks 2 over 3 beside it.
        EditorDriver.tap(a, "recycler_collage:2");
        assertEquals("H[1,V[2,3]]", shape(v(a, "frame1")));
        assertMargins(a);
        assertSame(BitmapHolder.bitmap3, shown(a, 3));
    }

    @Test
    public void layoutListFollowsThePhotoCountAndEachLayoutArrangesAsDescribed() throws Exception {
        // Row count - 2 holds the layouts for count photos: two for 2 photos, six for 3, five for
        // 4.
        String[][] shapes = {
                {"H[1,2]", "V[1,2]"},
                {"V[H[1,2],3]", "V[1,H[2,3]]", "H[1,V[2,3]]", "H[V[1,2],3]", "V[1,2,3]", "H[1,2,3]"},
                {"V[H[1,2],H[3,4]]", "V[1,H[2,3,4]]", "V[H[1,2,3],4]", "H[1,V[2,3,4]]", "H[V[1,2,3],4]"}};
        File[] files = pictures(4);
        for (int count = 2; count <= 4; count++) {
            Collage a = EditorDriver.open(Collage.class, Arrays.copyOf(files, count));
            EditorDriver.tap(a, "collage_b");
            String[] expected = shapes[count - 2];
            assertEquals(expected.length, ((RecyclerView) v(a, "recycler_collage")).getAdapter().getItemCount());
            // Each layout after the one before, then back to the first.
            for (int i = 0; i <= expected.length; i++) {
                // i runs one past the end, so i % length wraps to 0 and checks that going back to
                // the first layout restores it.
                EditorDriver.tap(a, "recycler_collage:" + i % expected.length);
                assertEquals(count + " photos, layout " + i, expected[i % expected.length], shape(v(a, "frame1")));
                assertMargins(a);
            }
        }
    }

    @Test
    public void longPressAndDropSwapsTwoPhotos() throws Exception {
        Collage a = EditorDriver.open(Collage.class, pictures(2));
        Bitmap first = shown(a, 1), second = shown(a, 2);
        drag(a, 2, 1);
        assertSame(second, shown(a, 1));
        assertSame(first, shown(a, 2));
        assertSame(second, BitmapHolder.bitmap1);
        assertSame(first, BitmapHolder.bitmap2);
    }

    @Test
    public void everyPairSwapsPicturesAndSlotsAndTheDraggedPictureFollowsTheDraggedPhoto() throws Exception {
        Collage a = EditorDriver.open(Collage.class, pictures(4));
        for (int from = 1; from <= 4; from++) {
            for (int to = 1; to <= 4; to++) {
                // before[0] is unused, so before[n] is photo n's picture.
                Bitmap[] before = {null, shown(a, 1), shown(a, 2), shown(a, 3), shown(a, 4)};
                drag(a, from, to);
                for (int n = 1; n <= 4; n++) {
                    // from and to exchange pictures and the rest keep theirs. For example, 2 on 4
                    // gives photo 2 before[4] and photo 4 before[2]; dropping a photo on itself
                    // changes nothing.
                    Bitmap expected = before[n == from ? to : n == to ? from : n];
                    assertSame(from + " on " + to + ": photo " + n, expected, shown(a, n));
                    assertSame(from + " on " + to + ": slot " + n, expected, slot(n));
                }
                // The pressed photo stays the active one, and draggedBitmap is what it shows after
                // the swap, which is the target's old picture.
                assertSame(shown(a, from), BitmapHolder.draggedBitmap);
                assertSame(v(a, "imageView" + from), a.activePhoto);
            }
        }
    }

    @Test
    public void effectChangesTheLongPressedPhotoAlwaysFromItsSlotPicture() throws Exception {
        // The static value may be left over from an earlier test; clearing it means no photo
        // counts as long-pressed.
        BitmapHolder.draggedBitmap = null;
        Collage a = EditorDriver.open(Collage.class, pictures(2));
        EditorDriver.tap(a, "effect_b");
        assertEquals(View.VISIBLE, v(a, "effects_sec").getVisibility());
        tapAndWait(a, "grayscale_b");
        // With no long-pressed photo, an effect only shows this toast and photo 1 keeps its slot
        // picture.
        assertEquals("Long Touch Image for effect or swap", ShadowToast.getTextOfLatestToast());
        assertSame(BitmapHolder.bitmap1, shown(a, 1));

        assertTrue(v(a, "imageView2").performLongClick());
        Bitmap slot = BitmapHolder.bitmap2;
        // Nashville runs before grayscale. The gray check below uses the slot pixel, so each
        // effect starts from the slot picture rather than from the last result.
        tapAndWait(a, "nashville_b", "grayscale_b");
        Bitmap grey = shown(a, 2);
        assertNotSame(slot, grey);
        assertSame(slot, BitmapHolder.bitmap2);
        assertSame(BitmapHolder.bitmap1, shown(a, 1));
        // (150, 200) lies inside picture 2, which is 300 x 400.
        int p = slot.getPixel(150, 200), g = grey.getPixel(150, 200);
        // The gray level must equal the luminance 0.299 R + 0.587 G + 0.114 B of the slot pixel,
        // within 0.5.
        assertEquals(0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p), Color.red(g), 0.5f);
        assertEquals(Color.red(g), Color.blue(g));
        tapAndWait(a, "noeff_b");
        // No effect puts back the slot bitmap itself, not a copy.
        assertSame(slot, shown(a, 2));
    }

    @Test
    public void ratioPressesCycleTheFrameThroughTenTenTwelveTenAndTenTwelve() throws Exception {
        Collage a = EditorDriver.open(Collage.class, pictures(2));
        View frame = v(a, "frame");
        int width = frame.getWidth();
        // The frame starts square.
        assertEquals(width, frame.getHeight());
        // Each press moves to the next ratio while the width stays fixed and the height becomes
        // width * second / first. A 480 wide frame goes 480, 400, 576, 480.
        for (int[] ratio : new int[][]{{10, 10}, {12, 10}, {10, 12}, {10, 10}}) {
            EditorDriver.tap(a, "ratio_b");
            assertEquals(width, frame.getWidth());
            assertEquals(Math.round(width * ratio[1] / (float) ratio[0]), frame.getHeight());
        }
    }

    @Test
    public void stickerFromACategoryBecomesTheSelectedLayerAndTheGridCloses() throws Exception {
        Collage a = EditorDriver.open(Collage.class, pictures(2));
        EditorDriver.tap(a, "sticker_b");
        assertEquals(View.VISIBLE, v(a, "recycler_sticker_ic").getVisibility());
        RecyclerView grid = (RecyclerView) v(a, "recycler_sticker_all");
        // Category 0 opens its sticker grid, and picking a sticker closes the grid again.
        EditorDriver.tap(a, "recycler_sticker_ic:0");
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertArrayEquals(CollageAssets.aniStickers, (int[]) field(grid.getAdapter(), "drawableIds"));
        EditorDriver.tap(a, "recycler_sticker_all:1");
        assertEquals(View.GONE, grid.getVisibility());
        // Category 8 uses memeStickers, and its first sticker is meme_01.
        EditorDriver.tap(a, "recycler_sticker_ic:8");
        EditorDriver.tap(a, "recycler_sticker_all:0");
        assertEquals(2, a.layers.size());
        EditableLayerView first = a.layers.get(0), second = a.layers.get(1);
        assertSame(v(a, "frame"), second.getParent());
        // Only the newest layer is in edit, and it is placed in the frame view.
        assertFalse((Boolean) field(first, "inEdit"));
        assertTrue((Boolean) field(second, "inEdit"));
        // Item 1 of category 0 must have made a layer whose bitmap matches ani_02 pixel for pixel.
        assertTrue(BitmapFactory.decodeResource(a.getResources(), R.drawable.ani_02).sameAs((Bitmap) field(first, "bitmap")));
        assertTrue(BitmapFactory.decodeResource(a.getResources(), R.drawable.meme_01).sameAs((Bitmap) field(second, "bitmap")));
    }

    @Test
    public void eachCategoryIconOpensItsOwnStickersAndStaysTheOnlySelectedIcon() throws Exception {
        int[][] lists = {CollageAssets.aniStickers, CollageAssets.binaStickers, CollageAssets.comicStickers,
                CollageAssets.cloudStickers, CollageAssets.cuteStickers, CollageAssets.notiStickers,
                CollageAssets.loveStickers, CollageAssets.emoStickers, CollageAssets.memeStickers};
        Collage a = EditorDriver.open(Collage.class, pictures(2));
        EditorDriver.tap(a, "sticker_b");
        RecyclerView icons = (RecyclerView) v(a, "recycler_sticker_ic");
        for (int i = 0; i < lists.length; i++) {
            EditorDriver.tap(a, "recycler_sticker_ic:" + i);
            assertArrayEquals(lists[i], (int[]) field(((RecyclerView) v(a, "recycler_sticker_all")).getAdapter(), "drawableIds"));
            // Only icons currently laid out are checked; exactly the one tapped last must be
            // selected.
            for (int j = 0; j < icons.getChildCount(); j++) {
                View icon = icons.getChildAt(j);
                assertEquals(icons.getChildAdapterPosition(icon) == i, icon.isSelected());
            }
        }
    }

    @Test
    public void textWithItsSettingsBecomesALayerOnDoneAndCancelAddsNothing() throws Exception {
        Collage a = EditorDriver.open(Collage.class, pictures(2));
        EditorDriver.tap(a, "text_b");
        assertEquals(View.VISIBLE, v(a, "text_sec").getVisibility());
        EditorDriver.tap(a, "textCancel");
        assertEquals(View.GONE, v(a, "text_sec").getVisibility());
        assertEquals(0, a.layers.size());

        EditorDriver.tap(a, "text_b");
        EditText text = (EditText) v(a, "editText");
        // Sets the text, then opens the font, color and bubble panels in turn and picks one entry
        // from each, ending in the size panel.
        for (String tap : new String[]{"editText=Hello", "textFontb", "recycler_font_typeface:0", "textColB",
                "recycler_font_color:3", "textBubbleb", "recycler_font_bubble:1", "textsizeb"}) {
            EditorDriver.tap(a, tap);
        }
        SeekBar size = (SeekBar) v(a, "seekBarSize");
        // Progress 5 gives a 20 sp size and progress 45 gives 45 sp; both are checked in pixels
        // through scaledDensity.
        size.setProgress(5);
        assertEquals(20 * a.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
        size.setProgress(45);
        assertEquals(45 * a.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
        EditorDriver.tap(a, "textSetb");
        // The shadow option gives the text a shadow radius of 5.
        EditorDriver.tap(a, "shadowC");
        assertEquals(5, text.getShadowRadius(), 0f);
        assertEquals(Color.parseColor("#607d8b"), text.getCurrentTextColor());
        assertEquals(R.drawable.bubble_01, shadowOf(text.getBackground()).getCreatedFromResId());
        // Typeface item 0 loads this font file from the assets.
        assertEquals("fonts/Allrightsreserved.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());

        EditorDriver.tap(a, "textDone");
        assertEquals(View.GONE, v(a, "text_sec").getVisibility());
        assertEquals(1, a.layers.size());
        Bitmap layer = (Bitmap) field(a.layers.get(0), "bitmap");
        // The layer's bitmap has the EditText's exact size.
        assertEquals(text.getWidth(), layer.getWidth());
        assertEquals(text.getHeight(), layer.getHeight());
        assertTrue((Boolean) field(a.layers.get(0), "inEdit"));
    }

    @Test
    public void saveAsksForStorageAndWritesTheFrameAsJpegWithTheSavedDialogOrToastsWhenRefused() throws Exception {
        Collage a = EditorDriver.open(Collage.class, pictures(2));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji");
        EditorDriver.tap(a, "save");
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // A denied answer gives this toast and writes no file.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No write storage permission! Cannot save the image.", ShadowToast.getTextOfLatestToast());
        assertTrue(dir.list() == null || dir.list().length == 0);

        // grant answers the pending request as granted, which lets the save go ahead.
        tapAndWait(a, "save", "grant");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The name is the prefix, an 8-digit part, an underscore, a 6-digit part and .jpg.
        assertTrue(saved[0].getName().matches("SquareEmoji_\\d{8}_\\d{6}\\.jpg"));
        byte[] start = new byte[2];
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(2, in.read(start));
        }
        // FF D8 opens every JPEG file.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, start);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), o);
        // The saved image has the frame view's size.
        assertEquals(v(a, "frame").getWidth(), o.outWidth);
        assertEquals(v(a, "frame").getHeight(), o.outHeight);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Saved", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        dialog.dismiss();
        // Once permission is held, save does not ask again, but it still shows a new dialog.
        asked = shadowOf(a).getLastRequestedPermission();
        tapAndWait(a, "save");
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareWritesToShareJpgAndStartsAChooserForAllOrForTheNamedApp() throws Exception {
        Collage a = EditorDriver.open(Collage.class, pictures(2));
        File file = new File(a.getExternalCacheDir(), "toShare.jpg");
        // Each row is a share button and the package its send intent must name; null means no app
        // is named.
        String[][] shares = {{"shareToAll", null}, {"shareInstagram", "com.instagram.android"}, {"shareWhatapp", "com.whatsapp"}};
        for (String[] share : shares) {
            file.delete();
            EditorDriver.tap(a, share[0]);
            assertTrue(share[0], file.length() > 0);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            // The stream is a file Uri for the cache file.
            assertEquals("file://" + file, String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
            assertEquals(share[1], send.getPackage());
        }
    }

    @Test
    public void backClosesTheOpenPanelTextFirstThenAsksForASecondPress() throws Exception {
        Collage a = EditorDriver.open(Collage.class, pictures(2));
        // Each panel its button opens closes on a single back press.
        String[][] panels = {{"text_b", "text_sec"}, {"collage_b", "recycler_collage"}, {"sticker_b", "recycler_sticker_ic"}, {"effect_b", "effects_sec"}};
        for (String[] panel : panels) {
            EditorDriver.tap(a, panel[0]);
            assertEquals(panel[1], View.VISIBLE, v(a, panel[1]).getVisibility());
            EditorDriver.tap(a, "back");
            assertEquals(panel[1], View.GONE, v(a, panel[1]).getVisibility());
        }
        // The sticker grid is closed as well after back.
        assertEquals(View.GONE, v(a, "recycler_sticker_all").getVisibility());
        EditorDriver.tap(a, "text_b");
        // With both panels open, the first back closes only the text panel.
        EditorDriver.tap(a, "effect_b");
        EditorDriver.tap(a, "back");
        assertEquals(View.GONE, v(a, "text_sec").getVisibility());
        assertEquals(View.VISIBLE, v(a, "effects_sec").getVisibility());
        EditorDriver.tap(a, "back");
        assertEquals(View.GONE, v(a, "effects_sec").getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
        // With nothing open, back only shows the toast and the activity keeps running.
        EditorDriver.tap(a, "back");
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
