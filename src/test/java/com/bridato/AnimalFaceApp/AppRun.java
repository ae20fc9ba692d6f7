/*
 * Drives one editor headlessly, with system properties choosing the screen, the pictures it opens
 * with and the taps to make. After each tap it waits until the activity is finishing or idle. It
 * then builds a composite screenshot view by view and prints what the run left behind: the shown
 * images, toasts, dialogs, the last permission asked, files in the save and cache folders, and the
 * activities started in order. Nothing is asserted; the output is for reading.
 */
package com.bridato.AnimalFaceApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The start: one editor run in Robolectric, e.g.
 * mvn -q test -Dtest=AppRun -Dscreen=Mirror -Dimages=photo.jpg -Dtaps=effect_b,grayscale_b,save,grant
 * (not named *Test, so the plain test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        // The value is a simple class name in this package, for example "Mirror" for
        // com.bridato.AnimalFaceApp.Mirror.
        String screen = System.getProperty("screen", "Square");
        List<File> images = new ArrayList<>();
        for (String path : System.getProperty("images", "").split(",")) {
            if (!path.trim().isEmpty()) {
                images.add(new File(path.trim()).getAbsoluteFile());
            }
        }
        if (images.isEmpty()) {
            // With no images given, sample pictures are made under target: one at 400 x 300, plus
            // a 300 x 400 one for Collage, which CollageTest shows closes when given a single
            // picture.
            images.add(EditorDriver.picture(new File("target/sample1.jpg").getAbsoluteFile(), 400, 300));
            if (screen.equals("Collage")) {
                images.add(EditorDriver.picture(new File("target/sample2.jpg").getAbsoluteFile(), 300, 400));
            }
        }
        // An unknown name makes forName throw ClassNotFoundException, and a class that is not an
        // Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> editor = Class.forName(getClass().getPackage().getName() + "." + screen).asSubclass(Activity.class);
        Activity a = EditorDriver.open(editor, images.toArray(new File[0]));
        System.out.println("opened " + screen + " with " + images);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                EditorDriver.tap(a, tap.trim());
                // done is false when idleUntil gives up, and the printed note gives that limit as
                // 10 s.
                boolean done = EditorDriver.idleUntil(() -> a.isFinishing() || !EditorDriver.busy(a));
                System.out.println("tap " + tap.trim() + (done ? "" : " (still busy after 10 s)"));
            }
        }

        // Each view is drawn on its own and placed where it is on screen: Robolectric's legacy
        // canvas does not move children when a whole tree is drawn at once. Text is not drawn.
        View decor = a.getWindow().getDecorView();
        // Parts of the screen that no view covers stay white.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFFFFFFFF);
        paint(decor, shot);
        File png = new File("target/AppRun.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : "") + ", drawn to " + png);
        printImages(a, decor);
        System.out.println("toasts: " + ShadowToast.shownToastCount()
                + (ShadowToast.shownToastCount() > 0 ? ", latest: " + ShadowToast.getTextOfLatestToast() : ""));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog" + (d.isShowing() ? ": " : " (closed): ")
                    + text(d.findViewById(android.support.v7.appcompat.R.id.alertTitle)) + " / " + text(d.findViewById(android.R.id.message)));
        }
        // Only the most recent request is shown; earlier ones in the run are not listed.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("permission asked: " + String.join(",", asked.requestedPermissions) + " (tap grant answers it)");
        }
        // These are the saves folder under public Pictures that CollageTest checks, and the
        // external cache, which holds the share file.
        printFiles(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji"));
        printFiles(a.getExternalCacheDir());
        LinkedList<Intent> started = new LinkedList<>();
        // The shadow hands out intents newest first, so addFirst puts them back in the order they
        // were started.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            started.addFirst(i); // handed out newest first
        }
        for (Intent i : started) {
            // For a chooser, the type, package and stream are read from the wrapped intent,
            // because the chooser itself carries none of them.
            Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
            Intent shown = inner != null ? inner : i;
            System.out.println("activity started: " + i.getAction() + (inner != null ? " of " + inner.getAction() : "")
                    + " package=" + shown.getPackage() + " type=" + shown.getType() + " stream=" + shown.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    /** Draws v into its own bitmap and lays that over the screen where v is, blending by alpha. */
    private static void paint(View v, Bitmap screen) {
        // A turned view is drawn unturned, where it stands before the turn (the run ends after this).
        v.setRotation(0);
        Rect shown = new Rect();
        // A hidden view, or one with no visible part in the window, is skipped together with its
        // whole subtree, since the recursion below is never reached.
        if (!v.isShown() || !v.getGlobalVisibleRect(shown)) {
            return;
        }
        Bitmap part = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // A group draws only its background here. Its children are painted by the recursion at the
        // end, each at its own screen position.
        if (!(v instanceof ViewGroup)) {
            v.draw(new Canvas(part));
        } else if (v.getBackground() != null) {
            v.getBackground().setBounds(0, 0, v.getWidth(), v.getHeight());
            v.getBackground().draw(new Canvas(part));
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int w = shown.width(), h = shown.height();
        int[] src = new int[w * h], dst = new int[w * h];
        // shown is in window coordinates, so subtracting the view's own location gives the clipped
        // part's offset inside part. For example, a view at x = -20 whose visible left edge is 0
        // is read from x = 20.
        part.getPixels(src, 0, w, shown.left - at[0], shown.top - at[1], w, h);
        screen.getPixels(dst, 0, w, shown.left, shown.top, w, h);
        for (int i = 0; i < src.length; i++) {
            // Each channel is computed as (src * alpha + dst * (255 - alpha)) / 255, and the
            // result is opaque. For example, red 200 at alpha 128 over white gives (25600 + 32385)
            // / 255 = 227.
            int alpha = src[i] >>> 24, rgb = 0xFF000000;
            for (int shift = 0; shift < 24; shift += 8) {
                rgb |= (((src[i] >> shift) & 255) * alpha + ((dst[i] >> shift) & 255) * (255 - alpha)) / 255 << shift;
            }
            dst[i] = rgb;
        }
        screen.setPixels(dst, 0, w, shown.left, shown.top, w, h);
        // Children are painted after their parent and in child order, so a later child covers an
        // earlier one where they overlap.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            paint(((ViewGroup) v).getChildAt(i), screen);
        }
    }

    private static void printImages(Activity a, View v) {
        // Only visible ImageViews that have an id and hold a BitmapDrawable are reported, by their
        // resource entry name.
        if (v instanceof ImageView && v.isShown() && v.getId() != View.NO_ID && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            System.out.println("image " + a.getResources().getResourceEntryName(v.getId()) + ": " + b.getWidth() + " x " + b.getHeight()
                    + " in a " + v.getWidth() + " x " + v.getHeight() + " view");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            printImages(a, ((ViewGroup) v).getChildAt(i));
        }
    }

    private static void printFiles(File dir) {
        // A missing folder, or one listFiles cannot read, prints nothing.
        for (File f : dir == null || dir.listFiles() == null ? new File[0] : dir.listFiles()) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only the header is decoded, which is enough to get the width and height without
            // loading the pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), o);
            System.out.println("file written: " + f + " (" + f.length() + " bytes, " + o.outWidth + " x " + o.outHeight + ")");
        }
    }

    private static String text(View v) {
        // A missing view, or one that is not a TextView, prints as "-".
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "-";
    }
}
